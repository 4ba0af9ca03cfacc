package com.example.administrator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import Bean.AccountInfo;
import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Server.StandInServer;
import Util.AES;
import Util.SHA256;

/**
 * Test helper: plays the part of the device's main thread while the app's background work
 * (AsyncTask sockets, image fetches) finishes against the stand-in server.
 */
final class Host {
    private Host() {
    }

    /** Before each test: the stand-in server up, and MainActivity's statics as a new process has them. */
    static void freshStart() {
        StandInServer.ensureRunning();
        MainActivity.static_InitHead = false;
        MainActivity.static_refresh_head = false;
    }

    private static final ProxySelector PROXIES = ProxySelector.getDefault();

    /** Until serverUp, the app's socket connections to port 59223 go nowhere: its server does not answer. */
    static void serverDown() {
        int deadPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            deadPort = probe.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Proxy nowhere = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", deadPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPort() == 59223 ? nowhere : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    static void serverUp() {
        ProxySelector.setDefault(PROXIES);
    }

    /** Runs the main looper until done holds, for at most ten seconds; returns done's last answer. */
    static boolean until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
    }

    /** Runs the main looper for the given real time, so that loads in flight can land. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The list's row at an adapter position, scrolled into view and laid out first. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with the given id inside view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls the list from its top smoothly down to its last row and lets it come to rest, as a user does. */
    static void scrollToBottom(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Follows the intent the app started from `from`: checks that it opens screen and sets that screen up. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Picks the drawer's nav_option item on main and opens the OptionActivity it starts. */
    static OptionActivity openOptions(MainActivity main) {
        // The drawer's NavigationView (item_navigation_h in the home list reuses its id).
        ViewGroup drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (drawer.getChildAt(i) instanceof NavigationView)
                ((NavigationView) drawer.getChildAt(i)).getMenu().performIdentifierAction(R.id.nav_option, 0);
        return next(main, OptionActivity.class).get();
    }

    /** One request line to the stand-in, as the app's tasks send it (AES of the JSON); the decrypted reply line. */
    static String send(Json_ClientSend request) throws Exception {
        try (Socket socket = new Socket("server.example", 59223)) {
            new PrintWriter(socket.getOutputStream(), true).println(AES.Encrypt(JSON.toJSONString(request)));
            return AES.Decrypt(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
        }
    }

    /** Registers an account with a status-3 line, as PasswordActivity sends it; the new user's id. */
    static int register(String account, String name, String password) throws Exception {
        AccountInfo info = new AccountInfo();
        info.setAccount(account);
        info.setPassword(SHA256.Encrypt(password));
        info.setName(name);
        Json_ClientSend request = new Json_ClientSend();
        request.setStatus(3);
        request.setAccountinfo(info);
        String reply = send(request);
        assertTrue(reply, !reply.startsWith("-"));
        return Integer.parseInt(reply);
    }

    /** What the stand-in holds for the user (status 5, as MainActivity.userTask asks). */
    static AccountInfo profile(int id) {
        AccountInfo info = new AccountInfo();
        info.setId(id);
        Json_ClientSend request = new Json_ClientSend();
        request.setStatus(5);
        request.setAccountinfo(info);
        try {
            return JSON.parseObject(send(request), Json_ServerSend.class).getAccountinfo();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
