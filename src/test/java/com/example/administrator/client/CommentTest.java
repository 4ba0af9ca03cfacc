/*
 * Runs CommentActivity against the server reached through Host. Comments and replies are first
 * seeded directly through Host.send as Json_ClientSend messages (status 6 for a comment, 7 for a
 * reply); the screen is then opened from a BuyActivity built with a Goods of that id. The tests
 * cover paging by eight comments, the load-more bar under replies, sending comments and replies
 * while logged in, and the logged-out, offline case. Static CommentActivity fields are reset
 * before each test because they outlive the activities.
 */
package com.example.administrator.client;

import static com.example.administrator.client.Host.next;
import static com.example.administrator.client.Host.row;
import static com.example.administrator.client.Host.scrollToBottom;
import static com.example.administrator.client.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import Adapter.MyRecyclerAdapter;
import Bean.Comment;
import Bean.Goods;
import Bean.ItemComment;
import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Bean.Request;
import Widget.TagImageSpan;

/**
 * CommentActivity, opened from the goods page's comment row, against the stand-in server.
 * Each test uses its own goods (17-20), which no other test comments on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @Before
    public void setUp() {
        Host.freshStart();
        // These fields are static, so they would otherwise keep values left by an earlier test.
        CommentActivity.span = null;
        CommentActivity.comment_id = -1;
        // A MainActivity is set up first, since the checks here read its static sharedPreferences.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void moreThanEightCommentsPageOnScrollingToTheBottom() throws Exception {
        int user = register("paging", "secret1");
        for (int i = 1; i <= 11; i++)
            seed(comment(user, 17, "c" + i));
        CommentActivity activity = open(17);
        RecyclerView list = activity.findViewById(R.id.commentRecycler);
        MyRecyclerAdapter adapter = (MyRecyclerAdapter) list.getAdapter();
        // Eleven comments: the first page shows eight plus the footer row, 9 items in all.
        assertTrue(Host.until(() -> adapter.getItemCount() == 9));
        // Newest comments come first, so c11 is on top.
        assertEquals("c11", text(row(list, 0), R.id.commentContent));
        assertEquals("paging", text(row(list, 0), R.id.name));
        // A new account shows lv1; the tag follows the user id's parity: odd gives 欧皇, even gives
        // 非洲人.
        assertEquals("lv1", text(row(list, 0), R.id.rate));
        assertEquals(user % 2 == 1 ? "欧皇" : "非洲人", text(row(list, 0), R.id.tag));

        scrollToBottom(list);
        // Scrolling down fetches the remaining three: 11 comments plus the footer makes 12. c11
        // down to c4 fill the first eight, so index 7 holds c4.
        assertTrue(Host.until(() -> adapter.getItemCount() == 12));
        assertEquals("c4", adapter.CommentList.get(7).getContent());
        assertEquals("c1", adapter.CommentList.get(10).getContent());
        scrollToBottom(list);
        // Another scroll adds nothing, and the footer reports that the bottom is reached.
        assertEquals("已经是底部了", text(row(list, 11), R.id.footerText));
        assertEquals(12, adapter.getItemCount());
    }

    @Test
    public void loadMoreUnderTheThirdReplyLoadsSixMoreUntilNoneAreLeft() throws Exception {
        int user = register("replies", "secret1");
        seed(comment(user, 18, "parent"));
        int parent = firstCommentId(18);
        for (int i = 1; i <= 10; i++)
            seed(reply(user, parent, 0, "r" + i));
        CommentActivity activity = open(18);
        RecyclerView list = activity.findViewById(R.id.commentRecycler);
        MyRecyclerAdapter adapter = (MyRecyclerAdapter) list.getAdapter();
        // The first page shows the comment, replies r1 to r3 and the footer: 5 items. Only the
        // third reply shows the load-more bar; it has height 0 on row 2 and a positive height on
        // row 3.
        assertTrue(Host.until(() -> adapter.getItemCount() == 5));
        assertEquals("r1", text(row(list, 1), R.id.commentContent));
        assertEquals(0, row(list, 2).findViewById(R.id.moreLinearLayout).getHeight());
        assertEquals("加载更多", text(row(list, 3), R.id.moretext));
        assertTrue(row(list, 3).findViewById(R.id.moreLinearLayout).getHeight() > 0);

        row(list, 3).findViewById(R.id.more).performClick();
        // The tap adds six replies, r4 to r9, so 5 + 6 = 11, and the bar moves to row 9, the last
        // reply loaded.
        assertTrue(Host.until(() -> adapter.getItemCount() == 11));
        assertEquals("r9", text(row(list, 9), R.id.commentContent));
        assertEquals(0, row(list, 3).findViewById(R.id.moreLinearLayout).getHeight());
        assertTrue(row(list, 9).findViewById(R.id.moreLinearLayout).getHeight() > 0);

        row(list, 9).findViewById(R.id.more).performClick();
        // One reply was left: 12 items, and r10 has no bar because nothing remains.
        assertTrue(Host.until(() -> adapter.getItemCount() == 12));
        assertEquals("r10", text(row(list, 10), R.id.commentContent));
        assertEquals(0, row(list, 10).findViewById(R.id.moreLinearLayout).getHeight());
    }

    @Test
    public void loggedInUserCommentsAndRepliesToACommentAndToAReply() throws Exception {
        int other = register("other", "secret1");
        seed(comment(other, 19, "first"));
        seed(reply(other, firstCommentId(19), 0, "first reply"));
        String account = "138" + System.nanoTime();
        Host.register(account, "me", "secret2");
        login(account, "secret2");
        CommentActivity activity = open(19);
        RecyclerView list = activity.findViewById(R.id.commentRecycler);
        MyRecyclerAdapter adapter = (MyRecyclerAdapter) list.getAdapter();
        // One comment, its reply and the footer make 3 items.
        assertTrue(Host.until(() -> adapter.getItemCount() == 3));
        View send = activity.findViewById(R.id.commentButtton);
        Editable box = CommentActivity.commentInput.getText();

        send.performClick();                 // an empty box sends nothing
        box.append("hello");
        send.performClick();
        // A sent comment goes to the top, and the input box is cleared.
        assertTrue(Host.until(() -> adapter.getItemCount() == 4 && box.length() == 0));
        assertEquals("hello", text(row(list, 0), R.id.commentContent));
        assertEquals("me", text(row(list, 0), R.id.name));
        assertEquals("first", text(row(list, 1), R.id.commentContent));

        row(list, 1).findViewById(R.id.commentFloor).performClick();
        // Tapping a comment's floor puts a reply prefix into the box, held by one TagImageSpan.
        assertEquals("回复 other:", box.toString());
        assertEquals(1, box.getSpans(0, box.length(), TagImageSpan.class).length);
        box.append("to comment");
        send.performClick();
        assertTrue(Host.until(() -> adapter.getItemCount() == 5 && box.length() == 0));
        // The reply goes under "first" after "first reply", at row 3; a reply to a comment leaves
        // At_name empty.
        assertEquals("to comment", text(row(list, 3), R.id.commentContent));
        assertEquals("me", text(row(list, 3), R.id.name));
        assertEquals("", text(row(list, 3), R.id.At_name));

        // Row 2 is "first reply"; replying to it uses the same prefix, and the new row names its
        // target in At_name.
        row(list, 2).findViewById(R.id.commentFloor).performClick();
        assertEquals("回复 other:", box.toString());
        box.append("to reply");
        send.performClick();
        assertTrue(Host.until(() -> adapter.getItemCount() == 6 && box.length() == 0));
        assertEquals("to reply", text(row(list, 4), R.id.commentContent));
        assertEquals("回复 other", text(row(list, 4), R.id.At_name));

        box.append("again");                 // no prefix in the box: a comment again
        send.performClick();
        assertTrue(Host.until(() -> box.length() == 0));
        // The new comment can reach the list after the box clears, so the list head is polled on
        // its own.
        assertTrue(Host.until(() -> "again".equals(adapter.CommentList.get(0).getContent())));
    }

    @Test
    public void loggedOutOrOfflineNothingIsSentOrShown() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the seeded comment must not appear: only the footer row remains,
        // and it is hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        seed(comment(register("offline", "secret1"), 20, "not shown"));
        CommentActivity activity = open(20);
        RecyclerView list = activity.findViewById(R.id.commentRecycler);
        Host.settle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.footerContain).getVisibility());

        CommentActivity.commentInput.getText().append("logged out");
        activity.findViewById(R.id.commentButtton).performClick();
        // While logged out, send only shows a toast: the server still holds one comment for goods
        // 20, and the box keeps its text.
        assertEquals("请先登入", ShadowToast.getTextOfLatestToast());
        Host.settle(500);
        assertEquals(1, comments(20, 0, 8).size());
        assertEquals("logged out", CommentActivity.commentInput.getText().toString());
    }

    /** The goods page for a catalogue goods, handed its Goods as the feed does; then its comment row. */
    private static CommentActivity open(int goodsId) {
        Goods bean = new Goods();
        bean.setGoods_id(goodsId);
        bean.setName("goods" + goodsId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Bean", bean);
        // Built directly rather than from the feed, with the Goods in the "Bean" extra that
        // BuyActivity reads.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, new Intent().putExtras(bundle)).setup().get();
        buy.findViewById(R.id.comment).performClick();
        return next(buy, CommentActivity.class).get();
    }

    private static void login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Polls the Login preference instead of waiting for the login screen to finish.
        assertTrue(Host.until(() -> MainActivity.sharedPreferences.getBoolean("Login", false)));
    }

    private static int register(String name, String password) throws Exception {
        // Each account gets a timestamped number; the display name is what the tests assert on.
        return Host.register("138" + System.nanoTime(), name, password);
    }

    private static Json_ClientSend comment(int user, int goodsId, String text) {
        Comment comment = new Comment();
        comment.setGoods_id(goodsId);
        comment.setUser_id(user);
        comment.setContent(text);
        Json_ClientSend send = new Json_ClientSend();
        // Status 6 carries a new comment.
        send.setStatus(6);
        send.setComment(comment);
        return send;
    }

    private static Json_ClientSend reply(int user, int commentId, int atId, String text) {
        ItemComment reply = new ItemComment();
        reply.setComment_id(commentId);
        reply.setAt_id(atId);
        reply.setUser_id(user);
        reply.setContent(text);
        Json_ClientSend send = new Json_ClientSend();
        // Status 7 carries a reply to commentId.
        send.setStatus(7);
        send.setItemcomment(reply);
        return send;
    }

    private static int firstCommentId(int goodsId) throws Exception {
        // Asks for one comment from start 0; newest first, that is the most recent comment on the
        // goods.
        return comments(goodsId, 0, 1).get(0).getId();
    }

    /** The stand-in's comments on a goods of type 0, newest first, as JsonLoaderComment asks. */
    private static List<Comment> comments(int goodsId, int start, int size) throws Exception {
        Request request = new Request();
        request.setView(4);
        request.setComment_type(1);
        request.setGoods_id(goodsId);
        request.setStart(start);
        // start and size pick the page, the same way the screen pages by eight.
        request.setSize(size);
        Json_ClientSend send = new Json_ClientSend();
        send.setStatus(1);
        send.setRequest(request);
        return JSON.parseObject(Host.send(send), Json_ServerSend.class).getCommentList();
    }

    /** Sends a comment or reply the test starts from; the stand-in must take it. */
    private static void seed(Json_ClientSend send) throws Exception {
        String reply = Host.send(send);
        // A reply that starts with "-" counts as refused, and the reply text becomes the failure
        // message.
        assertTrue(reply, !reply.startsWith("-"));
    }
}
