/*
 * Draws a full ring and then a progress arc on the same circle. Colours, stroke width, max and arc
 * style come from the RoundProgressBar styleable attributes; drawing the arc itself is left to
 * drawArcByStyle in the base class. The setters only store values and do not invalidate, so a
 * change shows on the next redraw.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.ResourceIds;

public class RoundProgressBar2 extends ArcProgressBase {




    //进度条默认颜色
    private  int circleColor ;
    //进度条进度颜色
    private  int progressColor;

    private Paint paint = new Paint();
    //进度条宽度
    private float roundWidth;
    //进度显示样式
    private int progressStyle;

    private RectF oval;


    public RoundProgressBar2(Context context) {
        this(context, null);
    }

    public RoundProgressBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read by position in the styleable array: 0 max (default 100), 1 ring
        // colour, 2 progress colour, 3 stroke width, 4 style (default 0).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.RoundProgressBar);

        //获取自定义属性值
        circleColor = typedArray.getColor(1,getResources().getColor(R.color.color_video_round));
        progressColor = typedArray.getColor(2,getResources().getColor(R.color.color_video_progress));
        // The default width of 7 is taken as raw pixels, not dp.
        roundWidth = typedArray.getDimension(3,7);
        max = typedArray.getInteger(0,100);
        progressStyle = typedArray.getInt(4,0);
        typedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre and radius come from the width alone, so the ring fits only a square view.
        // Width 200 with roundWidth 10 gives centre 100 and radius 95; the stroke straddles the
        // radius, so its outer edge reaches 100.
        int centre = getWidth()/2;
        int radius = (int)(centre - roundWidth/2);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre,centre,radius,paint);   //画出圆环

        //设置进度颜色
        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);
        // Allocated on the first draw; the bounds follow the current size and roundWidth.
        if (oval == null) {
            oval = new RectF();
        }
        // The oval has the same centre and radius as the ring, so the arc lies exactly over it.
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);

        drawArcByStyle(paint,progressStyle,canvas,oval);

    }


    //获取圆形颜色
    public int getCricleColor() {
        return circleColor;
    }

    //设置圆形颜色
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    //获取圆弧的颜色
    public int getCricleProgressColor() {
        return progressColor;
    }

    //设置圆弧的颜色
    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    //获取圆环宽度
    public float getRoundWidth() {
        return roundWidth;
    }

    //设置圆环宽度
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }



}
