/*
 * Replaces its text range with a box: getSize gives the text width plus padding on both sides, and
 * draw paints the background over that width before drawing the text on top.
 */
package Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws the text it covers on the given background, in textColor, with paddingX pixels of
 * background on each side and paddingY above and below the text.
 */
public class TagImageSpan extends ReplacementSpan {
    private Drawable background;
    private int textColor;
    private int paddingX;
    private int paddingY;

    public TagImageSpan(Context context, Drawable background, int textColor, int paddingX, int paddingY) {
        this.background = background;
        this.textColor = textColor;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The fm argument is left unchanged, so line height comes from the text alone and paddingY
        // can reach past the line; e.g. text 50.4 px wide with paddingX 6 gives 50 + 12 = 62.
        return Math.round(paint.measureText(text, start, end)) + 2 * paddingX;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int width = getSize(paint, text, start, end, null);
        background.setBounds((int) x, y + fm.ascent - paddingY, (int) x + width, y + fm.descent + paddingY);
        background.draw(canvas);
        // The paint is shared with the rest of the line, so its colour is put back after drawing.
        int oldColor = paint.getColor();
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + paddingX, y, paint);
        paint.setColor(oldColor);
    }
}
