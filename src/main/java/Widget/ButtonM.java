/*
 * A button that paints itself with a fixed-colour GradientDrawable of the chosen shape and corner
 * radius, and centres its text. Every constructor chains down to the three-argument one, which
 * calls init, and then calls init again itself. A one-argument construction therefore builds the
 * background three times, each time replacing the previous drawable.
 */
package Widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

public class ButtonM extends AppCompatButton {

    /**
     * 控件的圆角，不能超过控件宽或高的一半
     */
    private float radius = 4;
    /**
     * 形状属性
     * {@link GradientDrawable#RECTANGLE},
     * {@link GradientDrawable#OVAL},
     * {@link GradientDrawable#LINE},
     * {@link GradientDrawable#RING}
     * 可选值为4种，默认为矩形
     */
    private int shape = GradientDrawable.RECTANGLE;
    private Boolean fillet = true;

    private GradientDrawable gradientDrawable;

    public ButtonM(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ButtonM(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        init();
    }

    public ButtonM(Context context) {
        this(context,null);
        init();
    }

    private void init() {
        initbutton();
        setGravity(Gravity.CENTER);
    }

    public void initbutton() {
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#ff6699"));
        gradientDrawable.setShape(shape);
        gradientDrawable.setCornerRadius(radius);
        //Android版本高于16换setBackground
        setBackgroundDrawable(gradientDrawable);
    }
}
