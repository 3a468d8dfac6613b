/*
 * Maps a video path to a cached JPEG cover under an external-storage directory, naming it by the
 * MD5 of the path. If the file is missing, the native H264JNI call is asked to write it.
 */
package com.renvivex.swstclient.util;

import android.os.Environment;

import com.evrebex.liblink.jni.H264JNI;
import com.renvivex.commons.utils.MD5Utils;

import java.io.File;

/**
 * 视频封面工具类
 */
public class ThumbnailUtils {

    /** 封面图片保存目录 */
    private static final String THUMBNAIL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Renvivex" + File.separator + ".thumbnail" + File.separator;

    private ThumbnailUtils() {
    }

    /**
     * 获取封面图片路径
     *
     * @param videoPath 视频路径
     * @return 封面路径
     */
    public static String getThumbnailPath(String videoPath) {
        File dir = new File(THUMBNAIL_DIR);
        // Returns null only when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String imageName = MD5Utils.toMd5(videoPath) + ".jpg";
        File image = new File(THUMBNAIL_DIR + imageName);
        if (!image.exists()) {
            H264JNI.getScreenShot(videoPath, THUMBNAIL_DIR, imageName);
        }
        // The path is returned whether or not the native call produced the file.
        return THUMBNAIL_DIR + imageName;
    }

}
