package com.example.administrator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import Util.CheckAuthUtil;
import Util.MyMath;
import Widget.PageIndicatorM;

/** GoodsActivity, ReturnButton, MyMath.getRate and CheckAuthUtil. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Before
    public void setUp() {
        Host.freshStart();
    }

    @Test
    public void levelRisesAtEachThreshold() {
        // Level i ends at i*9+(i-2)^5 EXP: 8, 18, 28, 68, 288.
        int[][] expAndLevel = {{0, 1}, {7, 1}, {8, 2}, {17, 2}, {18, 3}, {28, 4}, {67, 4}, {68, 5}, {288, 6}};
        for (int[] pair : expAndLevel)
            assertEquals("EXP " + pair[0], pair[1], MyMath.getRate(pair[0]).getRate());
    }

    @Test
    public void goodsActivityOpensAndItsReturnButtonClosesIt() {
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class).setup().get();
        assertTrue(goods.findViewById(R.id.linearLayout1) instanceof PageIndicatorM);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.viewpager).getVisibility());

        ((View) goods.findViewById(R.id.backButton).getParent()).performClick();
        assertTrue(goods.isFinishing());
    }

    @Test
    public void checkLoginAsksLoggedOutUsersToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(CheckAuthUtil.checkLogin(main));
        assertEquals("请先登入", ShadowToast.getTextOfLatestToast());

        MainActivity.editor.putBoolean("Login", true).commit();
        assertTrue(CheckAuthUtil.checkLogin(main));
    }
}
