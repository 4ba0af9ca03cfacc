/*
 * Its default size is 20 dp square, and onDraw fits the box inside the shorter side, inset by half
 * the stroke, recomputing everything from the current size each time.
 */
package Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.example.administrator.client.R;

import Util.DisplayUtil;

/**
 * A check box: a grey square outline, filled in the theme colour with a white tick when checked.
 * A tap toggles it. As with CompoundButton, every change of state, by a tap or by setChecked,
 * reaches the listener, and isChecked() already returns the new state there; setChecked with the
 * current state does nothing.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private boolean checked = false;
    /**
     * Only one listener is held; setting another replaces it and null removes it.
     */
    private OnCheckedChangeListener onCheckedChangeListener;
    private Paint paint;
    private RectF rect = new RectF();
    private Path tick = new Path();
    private int themeColor;

    public SmoothCheckBox(Context context) {
        super(context);
        init(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        themeColor = ContextCompat.getColor(context, R.color.Theme);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // Toggles before calling super, so any OnClickListener set on the view already sees the
        // new state.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 20 dp unless the parent's spec says otherwise: EXACTLY uses the given
        // size and AT_MOST caps it.
        int size = DisplayUtil.dp2px(getContext(), 20f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth(), getHeight());
        // Stroke is a tenth of the side but at least 2 px; e.g. a 60x40 view gives side 40 and
        // stroke 4.
        float stroke = Math.max(2f, side / 10f);
        // Offsetting by half the stroke keeps the outline inside the view: with 60x40, left = 10 +
        // 2 = 12, top = 0 + 2 = 2, and the rect spans 12 to 48 across and 2 to 38 down.
        float left = (getWidth() - side) / 2f + stroke / 2f;
        float top = (getHeight() - side) / 2f + stroke / 2f;
        rect.set(left, top, left + side - stroke, top + side - stroke);
        if (checked) {
            // The one Paint is shared by both branches, so style, width and colour are set again
            // before each shape.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(themeColor);
            canvas.drawRect(rect, paint);
            tick.reset();
            // Tick points are fractions of the filled rect, so the tick scales with it: from 20%
            // across and halfway down, to 42% across and 72% down, up to 80% across and 30% down.
            tick.moveTo(rect.left + rect.width() * 0.2f, rect.top + rect.height() * 0.5f);
            tick.lineTo(rect.left + rect.width() * 0.42f, rect.top + rect.height() * 0.72f);
            tick.lineTo(rect.left + rect.width() * 0.8f, rect.top + rect.height() * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.GRAY);
            canvas.drawRect(rect, paint);
        }
    }
}
