package com.nordano.utils;

import android.os.Environment;

import java.io.File;

public class CaptureUtils {

    /** A new, unique path for a camera photo. */
    public static String getPhotoFileName() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/cardata");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
