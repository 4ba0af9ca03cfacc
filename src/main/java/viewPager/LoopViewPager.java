package viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose setCurrentItem wraps around: an item past the last page goes to the first,
 * one before the first to the last. The banner timer's setCurrentItem(getCurrentItem() + 1)
 * thus loops over the pages.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(wrap(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(wrap(item), smoothScroll);
    }

    private int wrap(int item) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0)
            return item;
        int count = adapter.getCount();
        if (item >= count)
            return 0;
        if (item < 0)
            return count - 1;
        return item;
    }
}
