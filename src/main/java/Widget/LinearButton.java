/*
 * A LinearLayout subclass that adds no behaviour; its three constructors only pass their arguments
 * to the matching LinearLayout constructors, so it can be inflated from XML.
 */
package Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearButton extends LinearLayout {
    public LinearButton(Context context) {
        super(context);
    }

    public LinearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
