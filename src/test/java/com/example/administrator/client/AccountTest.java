/*
 * Runs MainActivity under Robolectric the way a user handles an account: header-photo taps,
 * sign-up over the phone, register and password screens, login, nickname and sex edits, logout and
 * an offline start. Each test builds its account number from a fixed prefix plus
 * System.nanoTime(), so every run registers a new account. setUp resets state through
 * Host.freshStart and builds MainActivity; tearDown brings the server back up. The helpers logIn
 * and toPasswordScreen hold the shared navigation, and checks that depend on a server reply go
 * through Host.until.
 */
package com.example.administrator.client;

import static com.example.administrator.client.Host.next;
import static com.example.administrator.client.Host.openOptions;
import static com.example.administrator.client.Host.profile;
import static com.example.administrator.client.Host.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import Bean.AccountInfo;

/** Accounts, as the user runs them from the drawer header: sign-up, login, profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Tests pause this controller while another screen is in front and resume it before reading
     * the header, as the real lifecycle would.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Host.freshStart();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Undoes the Host.serverDown in loginRefusalsAndForgetLink, so later tests can still reach
        // the server.
        Host.serverUp();
    }

    @Test
    public void loginFillsHeader() throws Exception {
        // A timestamp suffix yields a number not registered before; for example, "138" + 123456789
        // gives "138123456789".
        String account = "138" + System.nanoTime();
        // Creates the account through Host rather than the sign-up screens, which
        // registrationLogsTheNewUserIn covers.
        register(account, "小明", "secret1");

        logIn(account, "secret1");

        assertTrue(MainActivity.sharedPreferences.getBoolean("Login", false));
        assertEquals("小明", main.get().username.getText().toString());
        // A new account starts with 0 coupons and level 1.
        assertEquals("茶点心券: 0", main.get().usercoin.getText().toString());
        assertEquals("等级: 1", main.get().userrate.getText().toString());
    }

    @Test
    public void registrationLogsTheNewUserIn() {
        MainActivity.userphoto.performClick();
        // With nobody logged in, the header photo leads to LoginActivity; next checks the started
        // activity's class and returns its controller.
        ActivityController<LoginActivity> login = next(main.get(), LoginActivity.class);
        main.pause();
        login.get().findViewById(R.id.registerButton).performClick();
        PasswordActivity password = toPasswordScreen(next(login.get(), PhoneActivity.class).get(), "139" + System.nanoTime());
        ((EditText) password.findViewById(R.id.username)).setText("新人");
        ((EditText) password.findViewById(R.id.password)).setText("abcdef");
        ((EditText) password.findViewById(R.id.repassword)).setText("abcdef");
        password.findViewById(R.id.next).performClick();

        // The password screen finishing ends sign-up; every earlier screen of the flow (phone,
        // register, login) must have finished too.
        assertTrue(Host.until(password::isFinishing));
        // These screens are reached through their static instance fields because toPasswordScreen
        // returns only the password screen.
        assertTrue(PhoneActivity.instance.isFinishing());
        assertTrue(RegisterActivity.instance.isFinishing());
        assertTrue(login.get().isFinishing());
        main.resume();
        // The header shows the new account's name, which proves that registration also logged the
        // user in.
        assertTrue(Host.until(() -> "新人".equals(main.get().username.getText().toString())));
        assertEquals("等级: 1", main.get().userrate.getText().toString());
    }

    @Test
    public void nicknameAndSexReachServerAndHeader() throws Exception {
        String account = "137" + System.nanoTime();
        int id = register(account, "旧名", "secret1");
        logIn(account, "secret1");

        // Once the user is logged in, the header photo opens UserinfoActivity instead of
        // LoginActivity.
        MainActivity.userphoto.performClick();
        main.pause();
        UserinfoActivity info = next(main.get(), UserinfoActivity.class).get();
        TextView name = info.findViewById(R.id.username);
        TextView sex = info.findViewById(R.id.usersex);
        assertEquals("旧名", name.getText().toString());
        // A new account's sex reads 男 before any edit.
        assertEquals("男", sex.getText().toString());

        info.findViewById(R.id.usernameParent).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The nickname dialog's input is found by walking the decor view, since the test uses no
        // id for it.
        findEditText(dialog.getWindow().getDecorView()).setText("新名");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> "新名".equals(name.getText().toString())));

        info.findViewById(R.id.usersexParent).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radiogroup)).check(R.id.radioButton2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // radioButton2 is the choice shown as 女; the server stores it as sex 2, checked below.
        assertTrue(Host.until(() -> "女".equals(sex.getText().toString())));

        // Reads the account back from the server by id, which shows the edits were sent and not
        // only displayed.
        AccountInfo stored = profile(id);
        assertEquals("新名", stored.getName());
        assertEquals(2, stored.getSex());

        // After the info screen finishes and main resumes, the header must carry the new name.
        info.finish();
        main.resume();
        assertEquals("新名", main.get().username.getText().toString());
    }

    @Test
    public void logoutReturnsHeaderToLoggedOut() throws Exception {
        String account = "136" + System.nanoTime();
        register(account, "走人", "secret1");
        logIn(account, "secret1");

        // The logout entry is visible only while someone is logged in; the last assert checks that
        // it is hidden again.
        OptionActivity option = openOptions(main.get());
        main.pause();
        assertEquals(View.VISIBLE, option.findViewById(R.id.logout).getVisibility());
        // Logout asks for confirmation; the positive button of the latest dialog confirms it.
        option.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(option::isFinishing));
        main.resume();

        // After logout the header shows the login prompt and hides the coupon count.
        assertEquals("点头像登入", main.get().username.getText().toString());
        assertEquals(View.INVISIBLE, main.get().usercoin.getVisibility());
        assertEquals(View.INVISIBLE, openOptions(main.get()).findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void offlineHeaderShowsStoredPhoto() throws Exception {
        String account = "135" + System.nanoTime();
        int id = register(account, "离线", "secret1");
        logIn(account, "secret1");
        // The user's photo as the app stores it (ImageLoaderX / Uploading): a 7x5 image.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png",
                new File(MainActivity.static_Path + "/user/" + id));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly built MainActivity must show the offline text and take
        // its photo from the file written above.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("网络走丢了>_<", offline.username.getText().toString());
        Bitmap photo = ((BitmapDrawable) MainActivity.userphoto.getDrawable()).getBitmap();
        // The odd 7x5 size written above identifies the file on disk as the source of the photo.
        assertEquals(7, photo.getWidth());
        assertEquals(5, photo.getHeight());
    }

    @Test
    public void loginRefusalsAndForgetLink() throws Exception {
        String account = "134" + System.nanoTime();
        register(account, "某人", "secret1");
        MainActivity.userphoto.performClick();
        LoginActivity login = next(main.get(), LoginActivity.class).get();
        EditText user = login.findViewById(R.id.account);
        EditText pwd = login.findViewById(R.id.password);

        // Empty fields are refused before any request, account first; the password error appears
        // only once an account is entered.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("账号不能为空!", user.getError().toString());
        user.setText(account);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("密码不能为空!", pwd.getError().toString());

        pwd.setText("wrong12");
        login.findViewById(R.id.loginButton).performClick();
        // Server refusals also land on the password field; String.valueOf turns a still-null error
        // into "null", so polling cannot throw.
        assertTrue(Host.until(() -> "密码错误>.<".equals(String.valueOf(pwd.getError()))));
        // A fresh timestamped number matches no account, which produces the unknown-account reply.
        user.setText("133" + System.nanoTime());
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(Host.until(() -> "不存在此账户>.<".equals(String.valueOf(pwd.getError()))));
        assertFalse(login.isFinishing());
        // No failed attempt may store the Login flag.
        assertFalse(MainActivity.sharedPreferences.getBoolean("Login", false));

        // With the server down, even valid credentials fail: a toast reports it, the latest dialog
        // is no longer showing and the login screen stays open.
        Host.serverDown();
        user.setText(account);
        pwd.setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(Host.until(() -> "网络走丢了>_<".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.forgetpwd).performClick();
        next(login, ForgetActivity.class);
    }

    @Test
    public void registrationRefusalsAndAgreementLink() throws Exception {
        String known = "132" + System.nanoTime();
        register(known, "已有", "secret1");
        MainActivity.userphoto.performClick();
        LoginActivity login = next(main.get(), LoginActivity.class).get();
        login.findViewById(R.id.registerButton).performClick();
        PhoneActivity phone = next(login, PhoneActivity.class).get();
        EditText number = phone.findViewById(R.id.phone);

        // An empty number is refused by a field error, and no request is made.
        phone.findViewById(R.id.next).performClick();
        assertEquals("不能为空", number.getError().toString());
        number.setText(known);
        phone.findViewById(R.id.next).performClick();
        assertTrue(Host.until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast())));
        // A number already registered gets a toast, and no next screen is started.
        assertNull(shadowOf(phone).getNextStartedActivity());

        PasswordActivity password = toPasswordScreen(phone, "131" + System.nanoTime());
        EditText pwd = password.findViewById(R.id.password);
        EditText again = password.findViewById(R.id.repassword);
        // Five characters is one below the six-character minimum.
        pwd.setText("12345");
        again.setText("12345");
        password.findViewById(R.id.next).performClick();
        assertEquals("密码不能少于6位数!", pwd.getError().toString());
        pwd.setText("123456");
        // The length now passes, so the mismatch check on the repeat field is reached.
        again.setText("654321");
        password.findViewById(R.id.next).performClick();
        assertEquals("两次输入的密码不一样!", again.getError().toString());
        assertFalse(password.isFinishing());

        password.findViewById(R.id.yhxy).performClick();
        TextActivity text = next(password, TextActivity.class).get();
        // The agreement link opens TextActivity with non-empty text.
        assertTrue(((TextView) text.findViewById(R.id.text)).getText().length() > 0);
    }

    // Header photo -> LoginActivity -> account and password -> loginButton; back on the header once it loads.
    private void logIn(String account, String pwd) {
        MainActivity.userphoto.performClick();
        LoginActivity login = next(main.get(), LoginActivity.class).get();
        // main stays paused while LoginActivity is in front and resumes only after login has
        // finished.
        main.pause();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(Host.until(login::isFinishing));
        main.resume();
        // Waits for MainActivity.static_InitHead to become true before callers read the header.
        assertTrue(Host.until(() -> MainActivity.static_InitHead));
    }

    // PhoneActivity (a new number) -> RegisterActivity -> PasswordActivity.
    private static PasswordActivity toPasswordScreen(PhoneActivity phone, String number) {
        ((EditText) phone.findViewById(R.id.phone)).setText(number);
        phone.findViewById(R.id.next).performClick();
        // The free-number check needs a server reply, so the started intent is polled for before
        // next reads it.
        assertTrue(Host.until(() -> shadowOf(phone).peekNextStartedActivity() != null));
        RegisterActivity register = next(phone, RegisterActivity.class).get();
        // The screen shows the number after a label, so the check uses contains rather than
        // equals.
        assertTrue(((TextView) register.findViewById(R.id.phone)).getText().toString().contains(number));
        register.findViewById(R.id.next).performClick();
        return next(register, PasswordActivity.class).get();
    }

    /**
     * Depth-first search in child order; returns the first EditText met, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
