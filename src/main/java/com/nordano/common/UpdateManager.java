/*
 * showDownloadDialog shows a non-cancelable progress dialog and starts a worker thread that
 * streams apkUrl into cardata.apk on external storage. The worker touches the dialog only through
 * a main-looper handler. It posts each progress step, then a final runnable that dismisses the
 * dialog and, if the download ended without cancellation or error, opens the file with the package
 * installer. The 取消 button only sets cancelled, which the read loop checks before each read.
 */
package com.nordano.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version with a progress dialog and then hands the file to the installer.
 */
public class UpdateManager {

    private Context context;
    private String apkUrl;
    private String title;
    private ProgressDialog dialog;
    /**
     * volatile because it is set on the main thread and read on the download thread.
     */
    private volatile boolean cancelled;
    /**
     * Bound to the main looper, so runnables posted from the worker run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String apkUrl, String title) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.title = title;
    }

    public void showDownloadDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key and outside touches cannot dismiss it, so only the 取消 button or the final
        // post closes it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                cancelled = true;
            }
        });
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    private void download() {
        final File apk = new File(Environment.getExternalStorageDirectory(), "cardata.apk");
        boolean done = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // -1 when the server sends no length, and progress then stays at 0.
            final int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int count = 0;
            int n;
            while (!cancelled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                count += n;
                // count * 100L keeps the product in long, so files past about 21 MB do not
                // overflow int. For example, 30,000,000 bytes of 60,000,000 gives 50.
                final int progress = length > 0 ? (int) (count * 100L / length) : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(progress);
                    }
                });
            }
            out.close();
            in.close();
            // A cancelled download keeps the partial file but is not installed.
            done = !cancelled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean install = done;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (install) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // Needed because context need not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }
}
