/*
 * Reaches AddressActivity as a logged-in user would, from MainActivity's header through
 * UserinfoActivity, then drives the address list and the AddressinfoActivity form. One test adds,
 * edits, sets a default for and deletes entries, reading the list rows after each step; the other
 * fills the form one field at a time and expects the refusal toast for each step. The list
 * controller is paused while a form is open and resumed through back(), and list changes are
 * asserted only after that.
 */
package com.example.administrator.client;

import static com.example.administrator.client.Host.next;
import static com.example.administrator.client.Host.row;
import static com.example.administrator.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The address list reached from the profile, and the address form. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private ActivityController<AddressActivity> list;

    @Before
    public void setUp() {
        Host.freshStart();
        // This flag is static and could carry over from an earlier test, so it is reset before the
        // list opens.
        AddressActivity.updateAddress = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What LoginActivity stores on success; the header photo then opens the own profile.
        MainActivity.editor.putInt("userId", 1).putBoolean("Login", true).commit();
        MainActivity.userphoto.performClick();
        UserinfoActivity userinfo = next(main, UserinfoActivity.class).get();
        userinfo.findViewById(R.id.useraddress).performClick();
        list = next(userinfo, AddressActivity.class);
    }

    @Test
    public void addEditSetDefaultAndDeleteFromTheProfile() {
        // With no addresses saved, the list holds only the add row.
        assertEquals(1, recycler().getAdapter().getItemCount());

        // The first address saved becomes the default, and its name row carries the " 默认   "
        // prefix.
        fill(open(0), "张三", "13800000001", "310000", "西湖路1号", "浙江", "杭州").findViewById(R.id.save).performClick();
        back();
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(" 默认   张三", name(0));
        assertEquals("西湖路1号", text(row(recycler(), 0), R.id.address));
        // A second pause and resume must not show the success toast again: the count stays at one.
        list.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());

        fill(open(1), "李四", "13800000002", "200000", "南京路2号", "上海", "上海").findViewById(R.id.save).performClick();
        back();
        // Two addresses plus the add row make three rows.
        assertEquals(3, recycler().getAdapter().getItemCount());
        assertEquals("李四", name(1));

        AddressinfoActivity edit = open(0);
        assertEquals("张三", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("杭州", ((TextView) edit.findViewById(R.id.cityname)).getText().toString());
        ((TextView) edit.findViewById(R.id.address)).setText("西湖路9号");
        edit.findViewById(R.id.save).performClick();
        back();
        assertEquals("西湖路9号", text(row(recycler(), 0), R.id.address));
        assertEquals(" 默认   张三", name(0));

        // Making row 1 the default moves the prefix from 张三 to 李四 while the row order stays the
        // same.
        open(1).findViewById(R.id.settodefault).performClick();
        back();
        assertEquals("张三", name(0));
        assertEquals(" 默认   李四", name(1));

        // Deleting 张三 leaves 李四 at the top, still the default, with two rows counting the add row.
        open(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back();
        assertEquals(2, recycler().getAdapter().getItemCount());
        assertEquals(" 默认   李四", name(0));
    }

    @Test
    public void eachEmptyOrUnfilledFieldIsRefusedInTurn() {
        AddressinfoActivity form = open(0);
        // fields, values and refusals are parallel: step i sets fields[i] to values[i] (0 sets
        // nothing), saves and expects refusals[i]. For example, step 6 enters the province "省",
        // which is not empty but gets 请按照要求填写省份; step 7 corrects the province to 北京, so the city
        // "市" is refused next.
        int[] fields = {0, R.id.name, R.id.phone, R.id.postcode, R.id.address, R.id.provincename, R.id.cityname,
                R.id.provincename};
        String[] values = {null, "王五", "13800000003", "100000", "长安街3号", "省", "市", "北京"};
        String[] refusals = {"姓名不能为空", "手机号不能为空", "邮编不能为空", "详细地址不能为空", "省份不能为空", "市不能为空",
                "请按照要求填写省份", "请按照要求填写市"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) {
                ((TextView) form.findViewById(fields[i])).setText(values[i]);
            }
            form.findViewById(R.id.save).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // No refused save writes addressJson, so the -1 default is returned.
        assertEquals("-1", MainActivity.sharedPreferences.getString("addressJson", "-1"));
        ((TextView) form.findViewById(R.id.cityname)).setText("北京");
        // A valid province and city let the save go through and finish the form.
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
    }

    /** Taps the list row at position (the add row when it is the last) and opens its form. */
    private AddressinfoActivity open(int position) {
        row(recycler(), position).performClick();
        // Pausing the list mirrors the form taking the foreground; back() resumes it.
        list.pause();
        return next(list.get(), AddressinfoActivity.class).get();
    }

    /**
     * Values must come in the order name, phone, postcode, address, province, city.
     */
    private static AddressinfoActivity fill(AddressinfoActivity form, String... fields) {
        int[] ids = {R.id.name, R.id.phone, R.id.postcode, R.id.address, R.id.provincename, R.id.cityname};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.findViewById(ids[i])).setText(fields[i]);
        }
        return form;
    }

    private void back() {
        // Settles on both sides of the resume, so the form's result and the list's refresh are in
        // place before any assert.
        Host.settle(100);
        list.resume();
        Host.settle(100);
    }

    private RecyclerView recycler() {
        return list.get().findViewById(R.id.recyclerView);
    }

    private String name(int position) {
        return text(row(recycler(), position), R.id.name);
    }
}
