/*
 * Drives the app's network tasks against StandInServer, with a MainActivity set up before each
 * test and Host.until running the main looper while background work finishes. Users are registered
 * straight over the socket protocol. Each task's effects are then checked on screen and by asking
 * the server back through Host.profile, and the loader tests read MyRecyclerAdapter's ViewList and
 * STATUS page by page.
 */
package com.example.administrator.client;

import static com.example.administrator.client.Host.profile;
import static com.example.administrator.client.Host.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import Adapter.MyRecyclerAdapter;
import Bean.AccountInfo;
import Bean.Goods;
import Bean.Json_ClientSend;
import Task.JsonLoader;
import Task.JsonLoaderX;
import Task.JsonLoaderY;
import Task.JsonUploading;
import Task.Uploading;
import Util.AES;

/** Photo upload, JsonUploading's round trip and the netty loader, against the stand-in. */
// Native graphics: the photo is a real JPEG made and re-compressed by Bitmap.compress.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Set up fresh before each test; the tests then use MainActivity's statics editor,
     * sharedPreferences, userphoto and static_Path.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.freshStart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Registers a new user (status 3, as PasswordActivity does) and logs it in as LoginActivity does.
    private int registerAndLogIn(String name) throws Exception {
        // The nanoTime suffix gives each run a new account, and register fails the test if the
        // reply starts with '-'.
        int id = register("138" + System.nanoTime(), name, "123456");
        MainActivity.editor.putInt("userId", id);
        MainActivity.editor.putBoolean("Login", true);
        // commit writes at once, so the userId and Login values are in the preferences before the
        // tasks started below run.
        MainActivity.editor.commit();
        return id;
    }

    @Test
    public void uploadedPhotoIsShownStoredAndServedAsTheUsersPhoto() throws Exception {
        int id = registerAndLogIn("photo");
        File photo = new File(main.getCacheDir(), "photo.jpg");
        // A 40×30 picture; as JPEG is lossy, later checks compare only its width and height, not
        // its colours.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A second view besides MainActivity.userphoto; the test expects both to show the very
        // same Bitmap object.
        ImageView other = new ImageView(main);

        new Uploading(main, MainActivity.userphoto, other).uploading(photo);

        assertTrue(Host.until(() -> other.getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) other.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertSame(shown, ((BitmapDrawable) MainActivity.userphoto.getDrawable()).getBitmap());
        Bitmap stored;
        // The same place ImageLoaderX writes a saved user image: static_Path + "/user/" + the user
        // id.
        try (InputStream in = new FileInputStream(MainActivity.static_Path + "/user/" + id)) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(40, stored.getWidth());
        assertEquals(30, stored.getHeight());

        // profile sends a fresh status-5 request on each poll, so this waits until the server has
        // recorded where the photo is stored.
        assertTrue(Host.until(() -> profile(id).getFile_position() != null));
        String position = profile(id).getFile_position();
        assertEquals("http://server.example:59280/user/" + id, position);
        try (InputStream in = new URL(position).openStream()) {
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }

        // GetImageStr encodes the whole file, not its first 1024 bytes.
        byte[] bytes = new byte[3000];
        // 3000 bytes, well past 1024, each set to its index cut to 8 bits, so index 200 holds -56;
        // any byte left out or reordered breaks the array comparison.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) i;
        Files.write(photo.toPath(), bytes);
        assertArrayEquals(bytes, Base64.decode(Uploading.GetImageStr(photo), Base64.DEFAULT));
    }

    @Test
    public void jsonUploadingSendsTheLineAndTheServerActsOnIt() throws Exception {
        int id = registerAndLogIn("old");
        AccountInfo info = new AccountInfo();
        info.setId(id);
        info.setName("new name");
        Json_ClientSend request = new Json_ClientSend();
        request.setStatus(8);
        // Status 8 with the id and a new name; the line is AES-encrypted JSON, as the app's tasks
        // send it.
        request.setAccountinfo(info);

        new JsonUploading(main, 1, info).uploading(AES.Encrypt(JSON.toJSONString(request)));

        // Each poll asks the server back through profile, so the name is checked where it is
        // stored, not in the request object.
        assertTrue(Host.until(() -> "new name".equals(profile(id).getName())));
        // Type 1 keeps the new name as the local username once the server has answered.
        assertTrue(Host.until(() -> "new name".equals(MainActivity.sharedPreferences.getString("username", ""))));

        // A line the server cannot read is dropped without an answer: nothing fails.
        new JsonUploading(main).uploading("not a request");
        // Gives the task half a second of real time to run on the looper before the test ends.
        Host.settle(500);
    }

    /**
     * Attaches a MyRecyclerAdapter built with 2 to a two-column grid RecyclerView and returns the
     * adapter, whose ViewList and STATUS the loader tests read.
     */
    private MyRecyclerAdapter goodsAdapter() {
        RecyclerView recyclerView = new RecyclerView(main);
        recyclerView.setLayoutManager(new GridLayoutManager(main, 2));
        MyRecyclerAdapter adapter = new MyRecyclerAdapter(main, 2, main.getResources().getDisplayMetrics());
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    @Test
    public void nettyLoaderFillsTheGoodsListPageByPage() {
        MyRecyclerAdapter adapter = goodsAdapter();
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(main);
        JsonLoaderY loader = new JsonLoaderY(main, new RecyclerView(main), swipe, adapter);

        // Pages of 8 out of the server's 20 goods: the refresh gives 8, and each later load
        // appends the next page, 16 then 20, the last page having only 4.
        loader.refreshJsonByThread(2);
        assertTrue(Host.until(() -> adapter.ViewList.size() > 0));
        assertEquals(8, adapter.ViewList.get(0).size());
        assertEquals(1, adapter.ViewList.get(0).get(0).getGoods_id());
        assertEquals(9, adapter.getItemCount()); // 8 cards and the footer
        assertEquals(1, adapter.STATUS); // more to load
        assertFalse(swipe.isRefreshing());

        loader.getJsonByThread(2);
        assertTrue(Host.until(() -> adapter.ViewList.get(0).size() == 16));
        // The second page starts at goods id 9, right after the first page's eight.
        assertEquals(9, adapter.ViewList.get(0).get(8).getGoods_id());
        assertEquals(1, adapter.STATUS);

        loader.getJsonByThread(2); // the last 4 of the 20 goods end the list
        assertTrue(Host.until(() -> adapter.ViewList.get(0).size() == 20));
        assertEquals(3, adapter.STATUS);
    }

    @Test
    public void threadNettyLoaderFillsAndAppends() {
        MyRecyclerAdapter adapter = goodsAdapter();
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(main);
        JsonLoaderX loader = new JsonLoaderX(main, new RecyclerView(main), swipe, adapter);

        loader.refreshJsonByThread(2);
        assertTrue(Host.until(() -> adapter.ViewList.size() > 0 && !swipe.isRefreshing()));
        assertEquals(8, adapter.ViewList.get(0).size());
        assertEquals(1, adapter.STATUS);

        loader.getJsonByThread(2);
        assertTrue(Host.until(() -> adapter.ViewList.get(0).size() == 16));
        // Goods 1 still comes first, so the second load appended instead of replacing the list.
        assertEquals(1, adapter.ViewList.get(0).get(0).getGoods_id());

        // Built without a refresh layout, it loads all the same.
        MyRecyclerAdapter bare = goodsAdapter();
        new JsonLoaderX(main, new RecyclerView(main), bare).refreshJsonByThread(2);
        assertTrue(Host.until(() -> bare.ViewList.size() > 0));
        assertEquals(8, bare.ViewList.get(0).size());
    }

    @Test
    public void yydbRefreshFillsTheTypeOneGoods() {
        MyRecyclerAdapter adapter = goodsAdapter();

        // This load is expected to bring exactly 4 goods, each of type 1.
        new JsonLoader(main, new RecyclerView(main), adapter).refreshJsonByThread_yydb(0);

        assertTrue(Host.until(() -> adapter.ViewList.size() > 0));
        assertEquals(4, adapter.ViewList.get(0).size());
        for (Goods goods : adapter.ViewList.get(0))
            assertEquals(1, goods.getType());
    }
}
