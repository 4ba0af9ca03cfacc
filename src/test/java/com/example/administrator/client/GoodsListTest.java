/*
 * Drives MainActivity under Robolectric to check the second bottom tab: the goods list paging in
 * as the user scrolls to its bottom, the three sub-tabs moving the ViewPager along with the drawn
 * marker and text colours, and the empty state after a failed load. Each test starts from
 * Host.freshStart, and tearDown puts back the proxy selector, so a test that called serverDown
 * leaves nothing behind. Native graphics mode makes drawing into a Bitmap yield real pixel
 * colours, which marker and dots-style checks read back. Host.until polls the main looper while
 * background loads finish.
 */
package com.example.administrator.client;

import static com.example.administrator.client.Host.row;
import static com.example.administrator.client.Host.scrollToBottom;
import static com.example.administrator.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import Bean.Goods;
import Widget.PageIndicatorM;

/** Tab 2's goods list paging from the stand-in server, and its sub-tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsListTest {
    /**
     * White at alpha 0x99 (153 of 255, about 60%), the text colour expected on each sub-tab that
     * is not current.
     */
    private static final int WHITE_SHADOW = 0x99ffffff;
    /**
     * Set by openTab2, which every test calls before touching it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.freshStart();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, restoring the default proxy selector that
        // Host.serverDown replaced.
        Host.serverUp();
    }

    /** Starts the app and taps the bottom tab 2. */
    private void openTab2() {
        // setup() takes the activity to resumed and visible, so its views are measured and laid
        // out.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Scoped to the bottom bar: the home cards reuse the id textView2.
        main.findViewById(R.id.FooterView).findViewById(R.id.textView2).performClick();
    }

    @Test
    public void goodsListLoadsEightMoreAtTheBottomUntilTheEnd() {
        openTab2();
        RecyclerView list = main.findViewById(R.id.recyclerView2_1);
        // goods.json holds goods 1-20: pages of 8, 8 and 4, each card plus the footer row.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 9));
        View first = row(list, 0);
        assertEquals("西湖龙井", text(first, R.id.textView));
        assertEquals("12件剩余", text(first, R.id.amount1));
        ImageView image = first.findViewById(R.id.imageView5);
        // The card image comes from its own fetch, so it needs a separate wait.
        assertTrue(Host.until(() -> image.getDrawable() != null));
        assertEquals("祁门红茶", text(row(list, 7), R.id.textView));
        View footer = row(list, 8);
        assertEquals("正在加载.....", text(footer, R.id.footerText));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.progressBar).getVisibility());

        scrollToBottom(list);
        // 17 rows are 16 goods plus the footer.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 17));
        assertEquals("西湖龙井", text(row(list, 0), R.id.textView));
        assertEquals("黄山毛峰", text(row(list, 8), R.id.textView));
        assertEquals("白牡丹", text(row(list, 15), R.id.textView));
        // Row 12 is the thirteenth goods, so the intent's Goods must carry id 13.
        row(list, 12).findViewById(R.id.cardView).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(13, ((Goods) goods.getSerializableExtra("Bean")).getGoods_id());

        scrollToBottom(list);
        // 21 rows are all 20 goods plus the footer. The third page holds only 4, fewer than 8, so
        // the footer switches to its end text and hides the progress bar.
        assertTrue(Host.until(() -> list.getAdapter().getItemCount() == 21));
        assertEquals("桂花糕", text(row(list, 19), R.id.textView));
        footer = row(list, 20);
        assertEquals("已经是底部了", text(footer, R.id.footerText));
        assertEquals(View.INVISIBLE, footer.findViewById(R.id.progressBar).getVisibility());
        // A further scroll at the end must not add rows. settle lets 300 ms of real time pass so
        // that any request in flight would land before the count is checked.
        scrollToBottom(list);
        Host.settle(300);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void subTabsMoveThePageTheMarkerAndTheColours() {
        openTab2();
        PageIndicatorM bar = main.findViewById(R.id.linearLayout1);
        // The bar's grandparent is the tab-2 view, and the sub-tab lookups below search only
        // inside it.
        View view2 = (View) bar.getParent().getParent();
        ViewPager pages = view2.findViewById(R.id.viewpager);
        TextView[] tabs = {view2.findViewById(R.id.text1), view2.findViewById(R.id.text2), view2.findViewById(R.id.text3)};
        assertEquals(0, pages.getCurrentItem());
        // marker reports its position in tab widths, so 0 means under the first tab; 0.02 allows
        // for rounding.
        assertEquals(0f, marker(bar), 0.02f);

        tabs[1].performClick();
        settle();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(1f, marker(bar), 0.02f);
        assertColours(tabs, 1);

        // A swipe to the left: the marker follows the finger, then rests under the third tab.
        long down = SystemClock.uptimeMillis();
        // The finger starts at 90% of the page width and moves 5% per step over eight steps,
        // ending at 50%. That is a 40% drag from page 1, so the marker should sit near 1.4, inside
        // the 1.2 to 1.8 window.
        int w = pages.getWidth();
        int y = pages.getHeight() / 2;
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.05f), y, 0));
        }
        float dragged = marker(bar);
        assertTrue("marker at " + dragged, dragged > 1.2f && dragged < 1.8f);
        // Lift at the drag's end point after 90 ms; the test expects the pager to settle on page
        // 2.
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, w * 0.5f, y, 0));
        settle();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(2f, marker(bar), 0.02f);
        assertColours(tabs, 2);
        // The third sub-page is the cart.
        RecyclerView cart = view2.findViewById(R.id.recyclerView2_3);
        assertNotNull(cart.getAdapter());
        assertEquals("编辑", text(view2, R.id.edit));

        tabs[0].performClick();
        settle();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(0f, marker(bar), 0.02f);
        assertColours(tabs, 0);
    }

    @Test
    public void aFailedLoadLeavesTheListsEmptyAndStopsTheSpinner() {
        Host.serverDown();
        openTab2();
        SwipeRefreshLayout spinner = main.findViewById(R.id.swipeView2_1);
        RecyclerView list = main.findViewById(R.id.recyclerView2_1);
        assertTrue(spinner.isRefreshing());
        assertTrue(Host.until(() -> !spinner.isRefreshing()));
        // One row: only the footer, no goods.
        assertEquals(1, list.getAdapter().getItemCount());
        // After 5 s the footer offers to pull again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.footerView).getVisibility());

        RecyclerView home = main.findViewById(R.id.recyclerView);
        // With no data the home banner never gets an adapter, and the card title at row 6 stays
        // empty.
        assertNull(((ViewPager) row(home, 0).findViewById(R.id.viewpager_custom)).getAdapter());
        assertEquals("", text(row(home, 6), R.id.textView));
    }

    /**
     * Lets a second pass frame by frame, drawing the window each frame as a device's renderer
     * does: ViewPager's smooth scroll moves on only while it is drawn.
     */
    private void settle() {
        View window = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms move the looper on by 960 ms in total.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** Where PageIndicatorM draws its white marker along its bottom edge, in tabs from the left. */
    private static float marker(PageIndicatorM bar) {
        // Draws the bar into a bitmap of its own size and scans its bottom pixel row from left to
        // right for the first pure white pixel. Dividing that x by a third of the width gives tab
        // units: in a 300 px bar, a marker starting at x = 100 reads as 1.0.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, bitmap.getHeight() - 1) == Color.WHITE)
                return x / (bar.getWidth() / 3f);
        }
        // No white pixel on the bottom row gives -1, which fails every position check.
        return -1;
    }

    private static void assertColours(TextView[] tabs, int current) {
        for (int i = 0; i < tabs.length; i++) {
            // The message names the tab index, so a failure shows which tab had the wrong colour.
            assertEquals("tab " + i, i == current ? Color.WHITE : WHITE_SHADOW, tabs[i].getCurrentTextColor());
        }
    }
}
