/*
 * Drives the goods page (BuyActivity), the cart sub-page inside MainActivity and the order screen,
 * starting each test once the home feed has loaded. Goods come from two fixed home rows; addToCart
 * opens a card, taps add-to-cart and returns through back, which steps both controllers through
 * their lifecycles. The cart is checked both on its RecyclerView rows and in the "shopJson"
 * preference, which stored() parses into Json_Local.
 */
package com.example.administrator.client;

import static com.example.administrator.client.Host.next;
import static com.example.administrator.client.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import Adapter.MyRecyclerAdapter;
import Bean.Goods;
import Bean.Json_Local;
import Widget.SmoothCheckBox;

/** The goods page, the cart (tab 2, third sub-page) and the order screen. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    // Home rows: 6..8 are the "即将揭晓" cards (type 1), 10..13 the "商品上新" cards.
    private static final int SOON_CARD = 6;
    private static final int HOT_CARD = 10;

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Host.freshStart();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView home = main.get().findViewById(R.id.recyclerView);
        // The feed counts as loaded once the home adapter's ViewList has more than two entries;
        // the card positions above depend on it.
        assertTrue(Host.until(() -> ((MyRecyclerAdapter) home.getAdapter()).ViewList.size() > 2));
    }

    @Test
    public void goodsPageShowsGoodsAndCartCountsWhatWasAdded() {
        ActivityController<BuyActivity> buy = openGoods(SOON_CARD);
        BuyActivity page = buy.get();
        Goods bean = (Goods) page.getIntent().getSerializableExtra("Bean");
        assertEquals(1, bean.getType());
        assertEquals(bean.getName(), text(page, R.id.content));
        // A type-1 goods shows price 1, and its real price moves to the struck-through 原价 line.
        assertEquals("1", text(page, R.id.price));
        CharSequence original = ((TextView) page.findViewById(R.id.original_price)).getText();
        assertEquals("原价:" + bean.getPrice(), original.toString());
        // Exactly one StrikethroughSpan covers the original price.
        assertEquals(1, ((Spanned) original).getSpans(0, original.length(), StrikethroughSpan.class).length);
        ViewPager pager = page.findViewById(R.id.viewpager_custom);
        assertEquals(1, pager.getAdapter().getCount());
        // The single pager image loads after the page opens, so it is polled for.
        assertTrue(Host.until(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null));

        page.findViewById(R.id.comment).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment row passes the same goods on in its "Bean" extra.
        assertEquals(bean.getGoods_id(), ((Goods) comments.getSerializableExtra("Bean")).getGoods_id());

        page.findViewById(R.id.buy_ready).performClick();
        assertEquals("添加到购物车了", ShadowToast.getTextOfLatestToast());
        // A second tap on the same goods raises its count instead of adding a row, so the cart
        // later shows x2.
        page.findViewById(R.id.buy_ready).performClick();
        back(buy);
        addToCart(HOT_CARD, 1);

        RecyclerView cart = openCart();
        // Row 0 is the SOON_CARD goods added twice; row 1 is the HOT_CARD goods added once.
        assertEquals(2, cart.getAdapter().getItemCount());
        assertEquals("x2", Host.text(row(cart, 0), R.id.amount));
        assertEquals("x1", Host.text(row(cart, 1), R.id.amount));
        assertEquals(bean.getContent(), Host.text(row(cart, 0), R.id.content));
    }

    @Test
    public void cartEditsAreKeptInShopJson() {
        addToCart(SOON_CARD, 1);
        addToCart(HOT_CARD, 2);
        RecyclerView cart = openCart();
        TextView edit = main.get().findViewById(R.id.edit);

        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.editcontent).getVisibility());
        row(cart, 0).findViewById(R.id.add).performClick();
        Host.settle(100);
        row(cart, 1).findViewById(R.id.remove).performClick();
        Host.settle(100);
        // In edit mode, add raises row 0 from 1 to 2 and remove lowers row 1 from 2 to 1.
        assertEquals("2", Host.text(row(cart, 0), R.id.textView3));
        assertEquals("1", Host.text(row(cart, 1), R.id.textView3));
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        // The edited counts reach shopJson when edit mode is left: [2, 1].
        assertEquals(Arrays.asList(2, 1), stored().getCount());

        edit.performClick();
        // textView4 in edit mode deletes row 0, which leaves the type-0 HOT_CARD goods with count
        // 1.
        row(cart, 0).findViewById(R.id.textView4).performClick();
        Host.settle(100);
        Json_Local kept = stored();
        assertEquals(Arrays.asList(1), kept.getCount());
        assertEquals(1, kept.getViewList().get(0).size());
        assertEquals(0, kept.getViewList().get(0).get(0).getType());
        assertEquals(1, cart.getAdapter().getItemCount());
    }

    @Test
    public void buyNeedsLoginThenOpensOrderWithTheGoods() {
        ActivityController<BuyActivity> buy = openGoods(SOON_CARD);
        BuyActivity page = buy.get();
        Goods bean = (Goods) page.getIntent().getSerializableExtra("Bean");

        page.findViewById(R.id.buy).performClick();
        // While logged out, buy only shows a toast and starts nothing.
        assertEquals("请先登入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // What LoginActivity stores on success.
        MainActivity.editor.putBoolean("Login", true).commit();
        page.findViewById(R.id.buy).performClick();
        BuyinfoActivity info = next(page, BuyinfoActivity.class).get();
        assertEquals(bean.getName(), text(info, R.id.name));
    }

    @Test
    public void cartCountStopsAtOneAndSelectAllChecksAndClearsEveryRow() {
        addToCart(SOON_CARD, 1);
        addToCart(HOT_CARD, 1);
        RecyclerView cart = openCart();
        TextView edit = main.get().findViewById(R.id.edit);

        edit.performClick();
        // remove at count 1 leaves the count at 1, so it stops there.
        row(cart, 0).findViewById(R.id.remove).performClick();
        Host.settle(100);
        assertEquals("1", Host.text(row(cart, 0), R.id.textView3));
        edit.performClick();
        assertEquals(Arrays.asList(1, 1), stored().getCount());
        assertEquals("x1", Host.text(row(cart, 0), R.id.amount));

        // The select-all box is looked up under the edit button's parent, so a row's checkBox with
        // the same id is not picked.
        SmoothCheckBox all = ((View) edit.getParent()).findViewById(R.id.checkBox);
        all.performClick();
        Host.settle(100);
        assertTrue(rowBox(cart, 0).isChecked());
        assertTrue(rowBox(cart, 1).isChecked());
        all.performClick();
        Host.settle(100);
        assertFalse(rowBox(cart, 0).isChecked());
        assertFalse(rowBox(cart, 1).isChecked());

        // Deleting a row keeps the check on the row below it, which moves up.
        rowBox(cart, 1).performClick();
        edit.performClick();
        row(cart, 0).findViewById(R.id.textView4).performClick();
        Host.settle(100);
        assertTrue(rowBox(cart, 0).isChecked());
        // checkPositionlist holds the checked positions; after row 0 is deleted, the checked row
        // has moved from 1 to 0.
        assertEquals(Arrays.asList(0), ((MyRecyclerAdapter) cart.getAdapter()).checkPositionlist);
    }

    /** Taps the home card at the given row and follows the intent to BuyActivity. */
    private ActivityController<BuyActivity> openGoods(int position) {
        RecyclerView home = main.get().findViewById(R.id.recyclerView);
        View card = row(home, position);
        // SOON_CARD cards open from showStand; the other card opens from hoppoint.
        View tappable = card.findViewById(position == SOON_CARD ? R.id.showStand : R.id.hoppoint);
        tappable.performClick();
        // main is paused and stopped as if covered by the goods page; back later restarts it.
        main.pause().stop();
        return next(main.get(), BuyActivity.class);
    }

    private void addToCart(int position, int times) {
        ActivityController<BuyActivity> buy = openGoods(position);
        for (int i = 0; i < times; i++) {
            buy.get().findViewById(R.id.buy_ready).performClick();
        }
        back(buy);
    }

    private void back(ActivityController<BuyActivity> buy) {
        // The goods page goes through finish, pause, stop and destroy, then main through restart,
        // start and resume, the order Android uses on a return.
        buy.get().finish();
        buy.pause().stop().destroy();
        main.restart().start().resume();
    }

    /** Bottom tab 2, then its third sub-tab: the cart. */
    private RecyclerView openCart() {
        // Scoped lookups: home cards also hold a textView2, cart rows a checkBox.
        main.get().findViewById(R.id.FooterView).findViewById(R.id.textView2).performClick();
        // text3 is the third sub-tab, whose list is recyclerView2_3.
        main.get().findViewById(R.id.linearLayout1).findViewById(R.id.text3).performClick();
        Host.settle(300);
        return main.get().findViewById(R.id.recyclerView2_3);
    }

    private static Json_Local stored() {
        // Parses the cart as kept in preferences under "shopJson".
        return JSON.parseObject(MainActivity.sharedPreferences.getString("shopJson", "-1"), Json_Local.class);
    }

    private static SmoothCheckBox rowBox(RecyclerView cart, int position) {
        return (SmoothCheckBox) row(cart, position).findViewById(R.id.checkBox);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
