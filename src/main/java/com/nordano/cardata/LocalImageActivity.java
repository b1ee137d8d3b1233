/*
 * Image picker screen. It scans the device media store on a background thread for JPEG, PNG and
 * GIF paths, then posts to a main-thread Handler, which builds a four-column grid whose first cell
 * is a camera entry. The "chooseImgList" extra from the caller seeds which images start checked.
 * Tapping a photo or the preview button opens ImageLookActivity with request code 100, and its
 * results either update the checked set or end the pick. Every exit that returns a selection uses
 * result code 1 with the list under "chooseImgList".
 */
package com.nordano.cardata;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.adapter.LocalImgAdapter;
import com.nordano.common.BaseActivity;
import com.nordano.interfaces.RecyclerViewItemListener;
import com.nordano.utils.CaptureUtils;
import com.nordano.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 选择图片
 */

public class LocalImageActivity extends BaseActivity {
    private Context mContext;
    private Activity mActivity;
    private LocalImgAdapter mAdapter;
    /**
     * Grid data: media paths, newest first, with a placeholder at index 0 for the camera cell.
     * Adapter position p is therefore index p here.
     */
    private List<String> imaPathList = new ArrayList<>();
    /**
     * Paths that start out checked. They are handed to the adapter and replaced when
     * ImageLookActivity returns code 1.
     */
    private List<String> mSaveImaList=new ArrayList<>();
    private RelativeLayout mPreviousBtn;
    private TextView mTitleName;
    private RecyclerView mRecyclerView;
    private LinearLayout mOkLL;
    private TextView mPreLookTV, mCommitTV;

    private static final int PHOTO_REQUEST_CAMERA = 1;
    private Uri imageUri;
    private File fileUri;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leftLayout:
                    finish();
                    break;
                case R.id.localImg_prelook_TV://预览
                    List<String> imgList=new ArrayList<>();
                    for(int i=0;i<imaPathList.size();i++){
                        if(i!=0){
                            imgList.add(imaPathList.get(i));
                        }
                    }
                    // Preview sends only the chosen paths, as both the browse list and the chosen
                    // list, starting at the first one.
                    List<String> chooseList=mAdapter.getChooseList();
                    Intent intent1=new Intent();
                    intent1.setClass(mActivity,ImageLookActivity.class);
                    intent1.putExtra("key_list", (Serializable) chooseList);
                    intent1.putExtra("chooseImgPosition",0);
                    intent1.putStringArrayListExtra("chooseImgList",(ArrayList<String>) chooseList);
                    startActivityForResult(intent1,100);
                    break;
                case R.id.localImg_ok_LL://完成
                    ArrayList<String> checkList = (ArrayList<String>) mAdapter.getChooseList();
                    // An empty selection does nothing. More than nine shows a toast and keeps the
                    // screen open.
                    if(checkList.isEmpty()){
                        return;
                    }
                    if (checkList.size()>9){
                        ToastUtil.showShort(mActivity,"最多可以选择9张图片");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("chooseImgList", checkList);
                    // Same result code and key as the camera path and the viewer's finish path, so
                    // the caller reads one format.
                    setResult(1, intent);
                    finish();
                    break;

            }
        }
    };

    private void initData() {

    }

    /**
     * Built without a Looper during activity construction, so it is bound to the main thread. The
     * scan thread's message 1 is therefore handled where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Placeholder at position 0 is the camera cell, which is why click handlers treat
                // position 0 as "take a photo".
                imaPathList.add(0, "zhaopian");
                mAdapter = new LocalImgAdapter(mContext, R.layout.item_local_image, imaPathList,mSaveImaList);
                mAdapter.setViewItemListener(mRecyclerViewListener);
                mRecyclerView.setAdapter(mAdapter);
                // Same enable/disable styling as setBottomBtn, applied once the adapter exists.
                if(mSaveImaList.size()>0){
                    mPreLookTV.setClickable(true);
                    mOkLL.setClickable(true);
                    mPreLookTV.setTextColor(getResources().getColor(R.color.white));
                    mCommitTV.setBackgroundResource(R.drawable.corners_blue);
                    // The count comes from the adapter, e.g. three chosen paths show "完成(3)".
                    int chooseCount=mAdapter.getChooseList().size();
                    mCommitTV.setText("完成("+chooseCount+")");
                }else{
                    mPreLookTV.setClickable(false);
                    mOkLL.setClickable(false);
                    mPreLookTV.setTextColor(getResources().getColor(R.color.white));
                    mCommitTV.setBackgroundResource(R.drawable.corners_gray);
                    mCommitTV.setText("完成");
                }
            }
        }
    };

    /**
     * Set on the adapter in the handler. The adapter reports grid positions that include the
     * camera cell.
     */
    private RecyclerViewItemListener mRecyclerViewListener = new RecyclerViewItemListener() {
        @Override
        public void onItemClick(int position) {
            if (position == 0) {
                gratedCamarePermission();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(mContext,ImageLookActivity.class);
            List<String> imgList=new ArrayList<>();
            // Drops the placeholder, so grid position p maps to index p-1. Tapping position 3
            // opens the viewer at index 2.
            for(int i=0;i<imaPathList.size();i++){
                if(i!=0){
                    imgList.add(imaPathList.get(i));
                }
            }
            List<String> chooseList=mAdapter.getChooseList();
            intent.putExtra("chooseImgPosition",position-1);
            intent.putExtra("key_list", (Serializable) imgList);
            intent.putExtra("chooseImgList", (Serializable) chooseList);
            startActivityForResult(intent,100);
        }

        @Override
        public void onItemLongClick(int position) {

        }

        @Override
        public void onChildViewListener(int position) {

        }
    };

    private MultiItemTypeAdapter.OnItemClickListener mOnItemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                gratedCamarePermission();
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_img);
        // Lets onEventMainThread receive strings. This is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mContext = this;
        mActivity = this;

        initView();
        initData();
        setListener();
        // Runs last, because the handler it triggers uses the recycler view and the buttons that
        // initView and setListener prepare.
        getImages();
    }

    private void initView() {
        mPreviousBtn = (RelativeLayout) findViewById(R.id.leftLayout);
        mTitleName = (TextView) findViewById(R.id.local_titleName);
        mTitleName.setText("相册");
        mRecyclerView = (RecyclerView) findViewById(R.id.localImg_recyclerView);
        // Four images per row; the camera cell takes the first slot.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 4));
        mPreLookTV = (TextView) findViewById(R.id.localImg_prelook_TV);
        mPreLookTV.bringToFront();
        mCommitTV = (TextView) findViewById(R.id.localImg_ok_TV);
        mOkLL = (LinearLayout) findViewById(R.id.localImg_ok_LL);
        mOkLL.bringToFront();
    }

    private void setListener() {
        mPreviousBtn.setOnClickListener(mOnClickListener);
        mPreLookTV.setOnClickListener(mOnClickListener);
        mOkLL.setOnClickListener(mOnClickListener);
        // Setting a listener makes a view clickable: preview and done stay off until the images
        // have loaded and the handler sets them.
        mPreLookTV.setClickable(false);
        mOkLL.setClickable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getImages() {
        // The caller must pass this extra as a non-null list, since addAll rejects null. It is
        // copied before the storage check, so the preselection is kept either way.
        List<String> saveImgList=(List<String>) getIntent().getSerializableExtra("chooseImgList");
        mSaveImaList.clear();
        mSaveImaList.addAll(saveImgList);
        // Without mounted storage no scan runs and the handler never fires. The adapter then stays
        // unset and preview and done stay unclickable.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared on the main thread before the worker starts appending, so a repeat call does not
        // duplicate entries.
        imaPathList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext.getContentResolver();

                // A null projection returns all columns. Rows whose MIME type is one of the three
                // are sorted by DATE_MODIFIED ascending.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/gif"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                Log.e("TAG", mCursor.getCount() + "");
                while (mCursor.moveToNext()) {
                    //获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    //跳过文件名中含有多个"."的图片
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    // Text after the first dot in the file name. "a.jpg" gives "jpg" and is kept;
                    // "a.b.jpg" gives "b.jpg", which still has a dot, so it is skipped. A name
                    // with no dot yields the whole name and is kept.
                    String str = name.substring(name.indexOf(".") + 1, name.length());
                    if (str.indexOf(".") == -1) {
                        imaPathList.add(path);
                    }
                }

                // Ascending sort reversed, so the most recently modified image comes first.
                Collections.reverse(imaPathList);
                mCursor.close();
                // Hands the filled list to the main thread, where the placeholder is added and the
                // adapter built.
                mHandler.sendEmptyMessage(1);

            }
        }).start();
    }

    /**
     * Asks for CAMERA at runtime. Only a grant leads to capture; a denial leaves the screen
     * unchanged.
     */
    private void gratedCamarePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            capture();
                        }
                    }
                });
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void capture() {
        // At nine chosen the photo would make ten, so it is refused before the camera opens.
        if (mAdapter.getChooseList().size() >=9) {
            ToastUtil.showLong(mContext,"最多只能选择9张照片");
            return;
        }
        fileUri = new File(CaptureUtils.getPhotoFileName());
        // File URI passed as EXTRA_OUTPUT, so the camera app writes the full image to fileUri.
        imageUri = Uri.fromFile(fileUri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful capture, the media scan broadcast adds the new file to the gallery.
        // The photo's path is appended to the chosen list and the pick ends at once.
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // With storage not mounted the captured result is ignored and the screen stays open.
            if (hasSdcard()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(imageUri);
                mContext.sendBroadcast(intent);
                List<String> checkList = mAdapter.getChooseList();
                checkList.add(fileUri.toString());
                Intent intent1 = new Intent();
                intent1.putExtra("chooseImgList", (Serializable) checkList);
                setResult(1, intent1);
                finish();
            }
        }
        // Code 1 from the viewer means "keep picking". Its "key_list" replaces the checked set in
        // the adapter, and the buttons follow whether anything remains.
        if(requestCode == 100&&resultCode==1){
            List<String> saveImgList=(List<String>) data.getSerializableExtra("key_list");
            mSaveImaList.clear();
            mSaveImaList.addAll(saveImgList);
            mAdapter.setNotifyChecked(mSaveImaList);
            if(saveImgList!=null&&saveImgList.size()>0){
                setBottomBtn(true);
            }else{
                setBottomBtn(false);
            }
        }
        // Code 2 from the viewer means "done". Its list is passed straight back to the caller
        // under the usual key and code.
        if(requestCode == 100&&resultCode==2){
            List<String> checkList=(List<String>) data.getSerializableExtra("key_list");
            Intent intent1 = new Intent();
            intent1.putExtra("chooseImgList", (Serializable) checkList);
            setResult(1, intent1);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivered on the main thread so button styling can change directly. Strings other than the
     * two known ones are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("haveImgPath")) {
                setBottomBtn(true);
            } else if (msg.equals("noImgPath")) {
                setBottomBtn(false);
            }
        }
    }

    /**
     * Enabled shows a blue button with the chosen count; disabled shows gray with plain text. The
     * preview text stays white in both states.
     */
    private void setBottomBtn(boolean flag){
        if(flag){
            mPreLookTV.setClickable(true);
            mOkLL.setClickable(true);
            mPreLookTV.setTextColor(getResources().getColor(R.color.white));
            mCommitTV.setBackgroundResource(R.drawable.corners_blue);
            // Reads the adapter, so this must only run after the handler has created it.
            int chooseCount=mAdapter.getChooseList().size();
            mCommitTV.setText("完成("+chooseCount+")");
        }else{
            mPreLookTV.setClickable(false);
            mOkLL.setClickable(false);
            mPreLookTV.setTextColor(getResources().getColor(R.color.white));
            mCommitTV.setBackgroundResource(R.drawable.corners_gray);
            mCommitTV.setText("完成");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus no longer delivers to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
