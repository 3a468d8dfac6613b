/*
 * Draws the text one line at a time without calling the TextView's own drawing, stretching every
 * line except the last so it fills the measured view width. onDraw takes the line breaks from the
 * TextView's own Layout and moves a shared baseline field down by one line height per line. Lines
 * that do not end in a newline go to drawJustifiedLine, which spreads the leftover width evenly
 * after each character; other lines are drawn left-aligned as they are. A leading two-space or two
 * full-width-space indent is drawn as one block before the per-character spacing starts, and
 * textInterval is subtracted from every measured character width.
 */
package com.renvivex.swstclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于进行内嵌了空格的文本的左右对齐
 */

@SuppressLint("AppCompatCustomView")
public class FixContentTextView extends TextView{

    /**
     * Target width for justified lines, refreshed from the measured width at the start of each
     * onDraw.
     */
    private int viewWidth;
    /**
     * Baseline y of the line being drawn, shared by onDraw and drawJustifiedLine; it starts at the
     * text size rather than at the padding or the font ascent.
     */
    private int baselineY;
    /**
     * Pixels subtracted from each character's measured width in measureWidth; 0 until
     * setTextInterval is called.
     */
    private int textInterval;

    public FixContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextInterval(int textInterval) {
        this.textInterval = textInterval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        //获取控件的布局宽度
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        baselineY = 0;
        baselineY += getTextSize();

        Layout layout = getLayout();
        if (null != layout) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Line pitch is the rounded-up font height scaled by the layout's line spacing, e.g.
            // descent minus ascent of 39.2 gives 40, and with a multiplier of 1.2 and an add of 4
            // this gives 52.
            int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

            //逐行遍历控件中文本的对齐方式
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                // Natural width of the whole line, including any indent and trailing characters,
                // which drawJustifiedLine subtracts from the view width to find the slack.
                float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                String line = text.substring(lineStart, lineEnd);
                // The last line is always drawn left-aligned, never stretched.
                if (i < layout.getLineCount() - 1) {
                    //计算好每一行的对齐方式
                    if (shouldJustify(line)) {
                        drawJustifiedLine(canvas, line, width);
                    } else {
                        canvas.drawText(line, 0, baselineY, paint);
                    }
                } else {
                    canvas.drawText(line, 0, baselineY, paint);
                }

                baselineY += textHeight;
            }
        }
    }




    /**
     * @param canvas 对当前控件onDraw方法的Canvas对象进行的处理方法
     * @param line   每一行用来进行对齐的文本字符串
     * @param width  当前行用来进行对齐的文本布局长度
     */
    private void drawJustifiedLine(Canvas canvas, String line, float width) {
        float xPos = 0;                                             //当前绘制字符的横坐标
        float spaceWidth;

        //判断首行是否需要缩进
        if (hasLeadingIndent(line)) {
            canvas.drawText("  ", 0, baselineY, getPaint());
            xPos += measureWidth("  ");
            // hasLeadingIndent requires more than three characters, so substring(2) stays in
            // range.
            line = line.substring(2);
        }

        // One gap per neighbouring pair of the remaining characters, e.g. "abcd" gives 3 gaps.
        int gapCount = line.length() - 1;
        //验证是全角空格
        int i = 0;
        // Two full-width spaces at the start are drawn together at their natural width, and the
        // loop below starts after them.
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            String substring = line.substring(0, 2);
            canvas.drawText(substring, xPos, baselineY, getPaint());
            xPos += measureWidth(substring);
            i = 2;
        }

        // Slack split across the gaps, e.g. viewWidth 300 and line width 270 with 3 gaps gives 10
        // extra pixels after each character.
        spaceWidth = (viewWidth - width) / gapCount;

        //抽取制定字符并根据循环自动对齐
        for (; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            canvas.drawText(c, xPos, baselineY, getPaint());
            // Each step adds the character's width less textInterval plus the shared gap, so the
            // gap also follows the final character.
            xPos += (measureWidth(c) + spaceWidth);
        }
    }

    /**
     * 用来判断首行是否需要缩进
     */
    private boolean hasLeadingIndent(String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * 如果这行不为空且不以换行符结尾，那么对它做完全对齐。
     */
    private boolean shouldJustify(String line) {
        return line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }

    private float measureWidth(String c) {
        return StaticLayout.getDesiredWidth(c, getPaint()) - textInterval;
    }
}
