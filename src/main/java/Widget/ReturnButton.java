/*
 * A layout that closes its screen when tapped: each constructor calls init, which keeps the
 * context and registers a click listener that finishes it as an Activity.
 */
package Widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ReturnButton extends LinearLayout {

    /**
     * Must be an Activity, or the cast in the click listener throws when the view is tapped.
     */
    private Context context;

    public ReturnButton(Context context) {
        super(context);
        init(context);
    }

    public ReturnButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReturnButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context thecontext) {
        context = thecontext;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });
    }
}
