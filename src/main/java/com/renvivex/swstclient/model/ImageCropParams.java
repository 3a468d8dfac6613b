/*
 * Plain holder for one crop's inputs: source bitmap, crop rectangle, rotation, quality and a
 * transform matrix.
 */
package com.renvivex.swstclient.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageCropParams {

    public Bitmap bitmap;

    public int cropLeft;

    public int cropTop;

    public int cropWidth;

    public int cropHeight;

    public int rotation;

    public int quality;

    public Matrix transform;
}
