/*
 * Draws a filled circle in the Theme colour centred in the view, with diameter equal to the
 * shorter side; no letter or text is drawn by this code.
 */
package Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.example.administrator.client.R;

/**
 * A round mark: a circle filled in the theme colour, as large as the view allows.
 */
public class RoundedLetterView extends View {
    private Paint paint;

    public RoundedLetterView(Context context) {
        super(context);
        init(context);
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.Theme));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 100x60 view the centre is (50, 30) and the radius 30, so the circle touches the
        // top and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
