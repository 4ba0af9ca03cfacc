package com.example.administrator.client;

import static com.example.administrator.client.Host.next;
import static com.example.administrator.client.Host.row;
import static com.example.administrator.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Bean.Goods;
import Widget.CircleIndicator;

/** The home feed (tab 1) filled from the stand-in server, its banner and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest {
    private static final int THEME = 0xffff6699;
    private static final int GREY = 0xffcccccc;

    private ActivityController<MainActivity> main;
    private RecyclerView home;

    @Before
    public void setUp() {
        Host.freshStart();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        home = main.get().findViewById(R.id.recyclerView);
    }

    @Test
    public void homeGroupsComeFromTheServerAndOpenTheirPages() {
        start();
        ViewPager banner = row(home, 0).findViewById(R.id.viewpager_custom);
        assertTrue(Host.until(() -> banner.getAdapter() != null));
        // goods.json: three banners (goods 1, goods 2, a web page), one dot each, the first marked.
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(List.of(THEME, GREY, GREY), dots(row(home, 0).findViewById(R.id.indicator_custom)));
        // On the middle page the pager holds all three, in page order; each shows its image.
        banner.setCurrentItem(1, false);
        assertEquals(3, banner.getChildCount());
        List<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            pages.add((ImageView) banner.getChildAt(i));
        // A banner of type 1 opens the goods page, of type 2 the web page on its url.
        pages.get(0).performClick();
        assertEquals(1, openedGoods().getGoods_id());
        pages.get(1).performClick();
        assertEquals(2, openedGoods().getGoods_id());
        pages.get(2).performClick();
        WebActivity page = next(main.get(), WebActivity.class).get();
        String url = "http://server.example:59280/img/banner3.png";
        assertEquals(url, page.getIntent().getStringExtra("url"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        for (ImageView image : pages)
            assertTrue(Host.until(() -> image.getDrawable() != null));

        // "即将揭晓": the 3 goods of type 1 with the fewest left; "商品上新": the next 4 goods.
        assertEquals("即将揭晓", text(row(home, 5), R.id.menuname));
        assertEquals("商品上新", text(row(home, 9), R.id.menuname));
        String[] names = {"云南普洱茶饼", "洞庭碧螺春", "安溪铁观音", null, "武夷大红袍", "白毫银针", "茉莉花茶", "祁门红茶"};
        for (int position = 6; position <= 13; position++) {
            if (position == 9)
                continue;
            View card = row(home, position);
            assertEquals(names[position - 6], text(card, R.id.textView));
            ImageView image = card.findViewById(R.id.imageView);
            assertTrue("image of row " + position, Host.until(() -> image.getDrawable() != null));
        }
        assertEquals("还剩3件揭晓", text(row(home, 6), R.id.textView2));
        // A card opens the goods page with its goods.
        row(home, 6).findViewById(R.id.showStand).performClick();
        assertEquals(4, openedGoods().getGoods_id());
        row(home, 13).findViewById(R.id.hoppoint).performClick();
        assertEquals(8, openedGoods().getGoods_id());
    }

    @Test
    public void bannerTimerAdvancesAndLoopsFromLastToFirst() {
        start();
        ViewPager banner = row(home, 0).findViewById(R.id.viewpager_custom);
        CircleIndicator indicator = row(home, 0).findViewById(R.id.indicator_custom);
        assertTrue(Host.until(() -> banner.getAdapter() != null));
        assertEquals(0, banner.getCurrentItem());
        // The adapter's timer moves the banner on every 5 s (real time).
        assertTrue(Host.until(() -> banner.getCurrentItem() == 1));
        assertEquals(List.of(GREY, THEME, GREY), dots(indicator));
        banner.setCurrentItem(2);
        assertTrue(Host.until(() -> banner.getCurrentItem() == 0));
        assertEquals(List.of(THEME, GREY, GREY), dots(indicator));
    }

    @Test
    public void pullToRefreshReloadsAndWithoutNetworkStopsAfterTwoAndAHalfSeconds() {
        start();
        ViewPager banner = row(home, 0).findViewById(R.id.viewpager_custom);
        assertTrue(Host.until(() -> banner.getAdapter() != null));
        PagerAdapter first = banner.getAdapter();
        SwipeRefreshLayout swipe = main.get().findViewById(R.id.swipeView);

        pull(swipe);
        assertTrue(swipe.isRefreshing());
        assertTrue(Host.until(() -> !swipe.isRefreshing()));
        ViewPager reloaded = row(home, 0).findViewById(R.id.viewpager_custom);
        assertNotSame(first, reloaded.getAdapter());
        assertEquals(3, reloaded.getAdapter().getCount());

        ConnectivityManager cm = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PagerAdapter second = reloaded.getAdapter();
        pull(swipe);
        long pulled = SystemClock.uptimeMillis();
        assertTrue(swipe.isRefreshing());
        // The spinner's stop is the last task due, 2.5 s after the pull (the spinning animation
        // moves the looper's clock on in jumps, so its time is read from the queue).
        assertEquals(pulled + 2500, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertFalse(swipe.isRefreshing());
        assertEquals(second, ((ViewPager) row(home, 0).findViewById(R.id.viewpager_custom)).getAdapter());
    }

    /**
     * Pulls the list down by hand: finger down at the top, drags 800 px, lets go. The release
     * starts the spinner's move-to-place animation, at whose end SwipeRefreshLayout calls its
     * OnRefreshListener. A device's renderer ends the animation by calling the spinner view's
     * View.onAnimationEnd() while drawing; Robolectric draws no frames and only clears the
     * animation, so this plays the renderer's part and makes that call.
     */
    static void pull(SwipeRefreshLayout swipe) {
        long down = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float y = 10;
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, x, y + 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(swipe.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** The colours of CircleIndicator's dots, left to right, as drawn. */
    private static List<Integer> dots(CircleIndicator indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        List<Integer> colours = new ArrayList<>();
        int y = indicator.getHeight() / 2;
        int start = -1;
        for (int x = 0; x <= bitmap.getWidth(); x++) {
            boolean dot = x < bitmap.getWidth() && bitmap.getPixel(x, y) >>> 24 == 0xff;
            if (dot && start < 0)
                start = x;
            if (!dot && start >= 0) {
                colours.add(bitmap.getPixel((start + x) / 2, y));
                start = -1;
            }
        }
        return colours;
    }

    private Goods openedGoods() {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        Goods bean = (Goods) intent.getSerializableExtra("Bean");
        assertNotNull(bean);
        return bean;
    }
}
