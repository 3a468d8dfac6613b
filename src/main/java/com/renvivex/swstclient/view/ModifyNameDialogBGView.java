/*
 * A LinearLayout that paints a single bitmap resource, decoded once in the constructor, stretched
 * over its full bounds. setWillNotDraw(false) makes onDraw run at all for this group, and the
 * bitmap is drawn there so the children appear on top of it.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvivex.screensharepro.client.R;

public class ModifyNameDialogBGView extends LinearLayout {

    //背景素材
    private Bitmap background;
    /**
     * Left and top stay 0; right and bottom are set to the view size on each draw.
     */
    private  Rect rect = new Rect(0,0,0,0);
    public ModifyNameDialogBGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBg();
    }

    public ModifyNameDialogBGView(Context context) {
        this(context,null,0);
    }

    public ModifyNameDialogBGView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void loadBg(){
        // ViewGroups skip onDraw by default; without this the bitmap is never painted.
        setWillNotDraw(false);
        background =
                BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_modify_name);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.right = this.getWidth();
        rect.bottom = this.getHeight();
        // A null source rectangle draws the whole bitmap, scaled into the view without keeping its
        // aspect ratio.
        canvas.drawBitmap(background,null,rect,null);
    }
}
