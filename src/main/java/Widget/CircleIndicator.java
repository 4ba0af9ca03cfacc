/*
 * Draws one dot per adapter page in a centred row, reading the count from the adapter on every
 * draw. Nothing is drawn until setViewPager is called, nor while the pager has no adapter or no
 * pages. Only a page selection calls invalidate, so a change in page count alone does not repaint.
 */
package Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.example.administrator.client.R;

/**
 * A row of dots under a ViewPager, one per page; the dot of the current page is drawn in the
 * theme colour, the others in light grey.
 */
public class CircleIndicator extends View {
    private ViewPager viewPager;
    private Paint paint;
    private int selectedColor;
    private ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        selectedColor = ContextCompat.getColor(context, R.color.Theme);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager first leaves one listener attached; otherwise the old
        // pager would still repaint this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(listener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(listener);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        int count = viewPager.getAdapter().getCount();
        if (count == 0)
            return;
        int current = viewPager.getCurrentItem();
        // Radius is a quarter of the height, shrunk so count dots spaced four radii apart fit the
        // width, but never below 2 px; e.g. 200x40 with 5 pages gives min(10, 200/20 = 10) = 10,
        // gap 40, first dot at 100 - 40*4/2 = 20, then 60, 100, 140, 180.
        float radius = Math.max(2f, Math.min(getHeight() / 4f, getWidth() / (count * 4f)));
        float gap = radius * 4;
        float startX = getWidth() / 2f - gap * (count - 1) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedColor : Color.LTGRAY);
            canvas.drawCircle(startX + gap * i, cy, radius, paint);
        }
    }
}
