package Adapter;

import android.view.View;

import java.util.List;

/**
 * The home banner's adapter: one page per view, as MyPagerAdapter. The loop itself is done by
 * viewPager.LoopViewPager, which takes a page past the last back to the first, so each view is
 * shown by one page only (a view can have one parent) and one or two images work as well.
 */
public class LoopPagerAdapter extends MyPagerAdapter {

    public LoopPagerAdapter(List<View> viewList) {
        super(viewList);
    }
}
