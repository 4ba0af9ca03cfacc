package Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import Util.DisplayUtil;

/**
 * The sub-tab bar: a LinearLayout of tabs with a white bar drawn along its bottom under the tab
 * being shown. scroll(position, offset) moves the bar, offset being the fraction of the way to
 * the next tab.
 */
public class PageIndicatorM extends LinearLayout {
    private Paint paint;
    private int markerHeight;
    private float position = 0;

    public PageIndicatorM(Context context) {
        super(context);
        init(context);
    }

    public PageIndicatorM(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        markerHeight = DisplayUtil.dp2px(context, 4f);
    }

    public void scroll(int position, float offset) {
        this.position = position + offset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0)
            return;
        float tabWidth = (float) getWidth() / count;
        float left = position * tabWidth;
        canvas.drawRect(left, getHeight() - markerHeight, left + tabWidth, getHeight(), paint);
    }
}
