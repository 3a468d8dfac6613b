/*
 * Decodes, scales, rotates, saves and places bitmaps, and loads frames from media files into a
 * shared soft-reference cache. decodeSampledBitmap reads only the image bounds first, picks a
 * subsampling factor from them, and then does the real decode. getExifRotation returns the degrees
 * that rotateBitmap applies. loadBitmap, loadBitmapSynchronized and getCachedBitmap read
 * bitmapCache, and only getVideoFrame writes it, and only when useCache is true.
 * getCenterCropRect, createFitMatrix and computeScaleRatio share one fit rule: they take the
 * smaller of the two canvas-to-image scales, so the whole image fits.
 */
package com.renvivex.swstclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.a.a.c_2;
import com.renvivex.swstclient.application.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
    /**
     * computeSampleSize checks this limit against the longer side and MAX_HEIGHT against the
     * shorter side, so the result does not depend on orientation.
     */
    private static final float MAX_WIDTH = 1920.0f;
    private static final float MAX_HEIGHT = 1080.0f;
    /**
     * Lower bound used by decodeSampledBitmap: it reduces the sample factor so that neither
     * decoded side falls below this when the source allows it.
     */
    private static final int MIN_SIZE = 480;
    /**
     * Keyed by path; the soft references let the garbage collector reclaim bitmaps under memory
     * pressure, so a present key can still yield null.
     */
    private static final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    public static boolean isPortraitImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; square images,
        // and files that cannot be read, give false.
        BitmapFactory.decodeFile(path, options);
        return options.outHeight > options.outWidth;
    }

    public static int computeSampleSize(BitmapFactory.Options options) {
        int size = 1;
        // w is the longer side and h is the shorter one. For example, 4000x3000 gives w=4000 and
        // h=3000: the first loop stops at 3 (4000/3=1333), the second stops at 3 (3000/3=1000),
        // and the result is 3.
        int w = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
        int h = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
        if (w <= MAX_WIDTH && h <= MAX_HEIGHT) {
            return size;
        }
        size = 2;
        // 计算最小缩放比，保证高宽都不比MAX大
        while ((w / size) > MAX_WIDTH) {
            size++;
        }
        int size1 = 2;
        while ((h / size1) > MAX_HEIGHT) {
            size1++;
        }
        // The larger of the two factors wins, so both sides end up within their limits.
        if (size <= size1) {
            size = size1;
        }

        return size;
    }

    public static Bitmap decodeSampledBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        // Rounded ratio of source size to requested size; the larger of the two is kept. For
        // example, 4000x3000 with w=800 and h=600 gives 5, and the decoded image is 800x600.
        int size = Math.round((float) opts.outWidth / (float) w);
        int size2 = Math.round((float) opts.outHeight / (float) h);
        if (size2 >= size) {
            size = size2;
        }
        if (size < 1) {
            size = 1;
        }
        // 保证缩放后的高宽不小于MIN_SIZE
        int limitedSize = size;
        // With a 4000x3000 source and a request of 200x150, the factor is 20. That would give a
        // width of 200, below MIN_SIZE, so it becomes 4000/480=8. Then 3000/8=375 is still below
        // MIN_SIZE, so it becomes 3000/480=6.
        if (opts.outWidth / size < MIN_SIZE) {
            limitedSize = opts.outWidth / MIN_SIZE;
            if (limitedSize < 1) {
                limitedSize = 1;
            }
        }
        if (opts.outHeight / limitedSize < MIN_SIZE) {
            limitedSize = opts.outHeight / MIN_SIZE;
            if (limitedSize < 1) {
                limitedSize = 1;
            }
        }
        // 高宽都仍超过MAX时保留原缩放比
        if (!(opts.outWidth / limitedSize > MAX_WIDTH && opts.outHeight / limitedSize > MAX_HEIGHT)) {
            size = limitedSize;
        }
        if (size <= 1) {
            size = 1;
        }
        opts.inSampleSize = size;
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        // RGB_565 stores no alpha and uses two bytes per pixel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            bmp = null;
        }
        // A failed or out-of-memory decode returns a 1x1 bitmap instead of null, so callers always
        // get a non-null result.
        if (bmp == null) {
            bmp = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888);
        }
        return bmp;
    }

    public static Bitmap rotateBitmap(Bitmap srcBmp, int exifdegree) {
        if (exifdegree == 0 || srcBmp == null) {
            return srcBmp;
        }
        int bmpWidth = srcBmp.getWidth();
        int bmpHeight = srcBmp.getHeight();
        Bitmap resultBmp = null;
        Matrix mat = new Matrix();
        try {
            // Rotation is about the origin; createBitmap shifts the result back into positive
            // coordinates, and filter=true smooths it.
            mat.postRotate(exifdegree);
            resultBmp = Bitmap.createBitmap(srcBmp, 0, 0,
                    bmpWidth, bmpHeight, mat, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The source is recycled only on success, so a caller must use the returned bitmap and
        // never touch srcBmp afterwards. On failure the untouched source comes back.
        if (resultBmp != null) {
            srcBmp.recycle();
            return resultBmp;
        } else {
            return srcBmp;
        }
    }

    public static void saveBitmap(Bitmap bmp, String savePath) {
        if (bmp == null || savePath == null) {
            return;
        }
        File file = new File(savePath);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // Writes JPEG at quality 100; the alpha channel is lost. Errors are printed and
            // swallowed, and the caller gets no success flag.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 计算图片在屏幕中居中适配显示的矩形
     * @param photoW 图片宽度
     * @param photoH 图片高度
     * @param canvasW 屏幕宽度像素
     * @param canvasH 屏幕高度像素
     * @return 居中显示矩形
     */
    public static Rect getCenterCropRect(int photoW, int photoH, float canvasW, float canvasH) {
        Rect src = new Rect();
        // Takes the smaller scale, so the photo fits inside the canvas. For a 1000x500 photo on
        // 1920x1080, 1.92 is less than 2.16, so dx=0 and dy=(1080-960)/2=60, which gives the rect
        // (0,60,1920,1020).
        float scale = canvasW / photoW;
        if (!(scale < canvasH / photoH)) {
            scale = canvasH / photoH;
        }
        float dx = (canvasW - scale * photoW) / 2;
        float dy = (canvasH - scale * photoH) / 2;
        src.left = (int) (dx);
        src.top = (int) (dy);
        // The rect is symmetric around the canvas centre; right and bottom mirror left and top.
        src.right = (int) (canvasW - src.left);
        src.bottom = (int) (canvasH - src.top);
        return src;
    }

    /**
     * 计算适合居中显示的坐标变换
     * @param bitmap 图片
     * @param canvasW 画布宽度像素
     * @param canvasH 画板高度像素
     * @return 坐标变换
     */
    public static Matrix createFitMatrix(Bitmap bitmap, float canvasW, float canvasH) {
        Matrix matrix = new Matrix();
        // A null bitmap yields the identity matrix.
        if (bitmap != null) {
            float scale = canvasW / bitmap.getWidth();
            if (!(scale < canvasH / bitmap.getHeight())) {
                scale = canvasH / bitmap.getHeight();
            }
            float dx = (canvasW - scale * bitmap.getWidth()) / 2;
            float dy = (canvasH - scale * bitmap.getHeight()) / 2;
            // Scaling first and translating second means the offset is applied in canvas pixels,
            // after scaling.
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }
        return matrix;
    }

    /**
     * 计算两种不同的图片居中方式缩放比率,可以用于计算画布内容的差异
     * @param bitmap 图片
     * @param canvasW 画布宽度
     * @param canvasH 画布高度
     * @return 缩放比率
     */
    public static float computeScaleRatio(Bitmap bitmap, float canvasW, float canvasH){
        float scaleA = canvasW / bitmap.getWidth();
        if(!(scaleA < canvasH/bitmap.getHeight())){
            scaleA = canvasH / bitmap.getHeight();
        }
        // scaleB is the fit scale with width and height swapped, as for the image turned a quarter
        // turn. A 1920x1080 bitmap on a 1920x1080 canvas gives scaleA=1 and scaleB=0.5625, so the
        // method returns 0.5625.
        float scaleB = canvasW / bitmap.getHeight();
        if(!(scaleB < canvasH/bitmap.getWidth())){
            scaleB = canvasH / bitmap.getWidth();
        }
        return scaleB / scaleA;
    }

    public static int getExifRotation(String filename) {
        int quarterTurns = 0;
        try {
            ExifInterface exif = new ExifInterface(filename);
            // Only the three plain rotation tags map to degrees. Normal, mirrored and transposed
            // orientations, a missing tag, or an IOException all give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    quarterTurns = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    quarterTurns = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    quarterTurns = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return quarterTurns;
    }

    public static Bitmap loadBitmap(String imgPath, int length, boolean useCache) throws IOException {
        Bitmap bmp;
        // A cache hit needs the key and a live referent. Otherwise the bitmap is rebuilt through
        // getVideoFrame, which refills the cache when useCache is set.
        if (useCache && bitmapCache.containsKey(imgPath) && bitmapCache.get(imgPath).get() != null){
            bmp = bitmapCache.get(imgPath).get();
        } else {
            bmp = BitmapUtils.getVideoFrame(imgPath, length, useCache);
        }
        return  bmp;
    }

    /**
     * Static synchronized takes the BitmapUtils class lock, so loads through this method run one
     * at a time. The inner block takes the same reentrant lock again.
     */
    public synchronized static Bitmap loadBitmapSynchronized(String imgPath,int length, boolean useCache) throws IOException {
        Bitmap bmp;
        if (useCache && bitmapCache.containsKey(imgPath) && bitmapCache.get(imgPath).get() != null){
            bmp = bitmapCache.get(imgPath).get();
        } else {
            synchronized (BitmapUtils.class) {
                bmp = BitmapUtils.loadBitmap(imgPath, length, useCache);
            }
        }
        return bmp;
    }

    public static Bitmap getCachedBitmap(String imgPath){
        // Returns null both for an unknown path and for an entry whose referent was collected or
        // stored as null.
        return bitmapCache.containsKey(imgPath) ? bitmapCache.get(imgPath).get() : null;
    }

    private static Bitmap getVideoFrame(String uri, int length, boolean useCache) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                // Scales only when both sides exceed length, bringing the shorter side to about
                // length. The ratio is integer-divided first: 1280x720 with length 300 gives ratio
                // 2 and a 640x360 result.
                if (bitmap.getWidth() > length && bitmap.getHeight() > length) {
                    float ratio;
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        ratio = bitmap.getWidth() / length;
                    } else {
                        ratio = bitmap.getHeight() / length;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                // Released in finally so the retriever's resources are freed on every path,
                // including failures.
                retriever.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Stores the result even when it is null, so later lookups for that path return null from
        // the cache.
        if (useCache) {
            bitmapCache.put(uri, new SoftReference<>(bitmap));
        }
        return bitmap;
    }

    public static void clearImageCache() {
        c_2.b(MyApplication.getAppContext()).g();
    }

    /**
     * 创建实心位图
     * */
    public static Bitmap createSolidBitmap(int width, int height, int color) {
        // Fills width*height pixels row by row with one colour. The RGB_565 config drops the
        // colour's alpha.
        int[] pixels = new int[width * height];
        int index = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixels[index] = color;
                index++;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
    }
}
