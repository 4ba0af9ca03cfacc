/*
 * Adds spacing around RecyclerView items according to the view type the adapter reports for each
 * position. spaceStyle picks the layout: 1 spaces two-column CARDVIEW items, 2 spaces three-column
 * SHOWSTAND items and two-column HOTPOINT items, and any other value adds no offsets. Outer edges
 * get twice the base width, and the two sides of an inner gap also add up to twice the base width.
 */
package Widget;

import Adapter.MyRecyclerAdapter;

import Util.DisplayUtil;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class SpacesDecoration extends RecyclerView.ItemDecoration {


    private Context context;
    private int spaceStyle;
    private DisplayMetrics m;
    private MyRecyclerAdapter recyclerAdapter;
    private int width_HOTPOINT;
    private int width_SHOWSTAND;
    private int width_CARDVIEW;
    public SpacesDecoration(Context context, int spaceStyle, DisplayMetrics m,MyRecyclerAdapter recyclerAdapter) {
        this.context = context;
        this.spaceStyle = spaceStyle;
        this.m = m;
        this.recyclerAdapter = recyclerAdapter;
        // The three base widths are computed once here from dp sizes, so getItemOffsets does no
        // conversion per call.
        width_HOTPOINT = DisplayUtil.dp2px(context,4.8f);
        width_SHOWSTAND = DisplayUtil.dp2px(context,4.5f);
        width_CARDVIEW = DisplayUtil.dp2px(context,6.2f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state)
    {
        int position = parent.getChildLayoutPosition(view);

        switch (spaceStyle){
            case 1:
                if (recyclerAdapter.getItemViewType(position) == MyRecyclerAdapter.CARDVIEW){
                    // Even positions are the left column: with a width of 10, the left item gets
                    // 20 left and 10 right, and the right item gets 10 left and 20 right, so the
                    // middle gap is 20.
                    if (parent.getChildLayoutPosition(view)%2 == 0){
                        outRect.left = width_CARDVIEW*2;
                        outRect.right = width_CARDVIEW;
                    }else {
                        outRect.left = width_CARDVIEW;
                        outRect.right = width_CARDVIEW*2;
                    }
                    outRect.bottom=width_CARDVIEW*2;
                    // Positions 0 and 1 form the first row and also get a top gap.
                    if (parent.getChildLayoutPosition(view) <= 1){
                        outRect.top=width_CARDVIEW*2;
                    }
                }
                break;
            case 2:
                if (recyclerAdapter.getItemViewType(position) == MyRecyclerAdapter.SHOWSTAND){
                    // Columns count from position 6; Java's % keeps the sign, so positions below 6
                    // give a zero or negative remainder, and position 4, for example, gives -2 and
                    // takes the else branch.
                    if ((position-6)%3 == 0){
                        outRect.left = width_SHOWSTAND*2;
                    }else if((position-6)%3 == 2){
                        outRect.right = width_SHOWSTAND*2;
                    }else {
                        outRect.right = width_SHOWSTAND;
                        outRect.left = width_SHOWSTAND;
                    }
                }
                if(recyclerAdapter.getItemViewType(parent.getChildLayoutPosition(view)) == MyRecyclerAdapter.HOTPOINT){
                        // Counting from position 10, even offsets are the left column and odd ones
                        // the right, each with a double bottom gap.
                        if ((position-10)%2 == 0){
                            outRect.bottom = width_HOTPOINT*2;
                            outRect.right = width_HOTPOINT;
                            outRect.left = width_HOTPOINT*2;
                        }else
                        if ((position-10)%2 != 0){
                            outRect.bottom = width_HOTPOINT*2;
                            outRect.right = width_HOTPOINT*2;
                            outRect.left = width_HOTPOINT;
                        }

                }
                break;
        }
    }
}
