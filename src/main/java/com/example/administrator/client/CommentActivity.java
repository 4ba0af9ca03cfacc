/*
 * Shows the comments for one Goods item passed in the intent in a two-column RecyclerView filled
 * by JsonLoaderComment, and posts new comments or replies to the server. The loader is asked to
 * reload when the screen opens, on swipe-to-refresh and after a post succeeds, and to fetch more
 * when scrolling stops on the last item. Posting goes through CommentTask, which reads the static
 * span, comment_id and At_id fields to choose between a top-level comment and a reply. Each
 * network step is skipped when MyNetwork.hasnetwork reports no connection.
 */
package com.example.administrator.client;

import Adapter.MyRecyclerAdapter;

import Bean.Comment;
import Bean.Goods;
import Bean.ItemComment;
import Bean.Json_ClientSend;

import Task.JsonLoaderComment;

import Util.AES;
import Util.CheckAuthUtil;
import Util.MyNetwork;

import Widget.SpacesDecoration;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class CommentActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and reachable without one; onClick reads its text
     * and span, and onPostExecute clears it.
     */
    static public TextInputEditText commentInput;
    private LinearLayout commentButtton;      //发布评论

    /**
     * -1 means no reply target: when span is set but this is still -1, CommentTask returns null
     * without sending anything.
     */
    static public int comment_id=-1;          //点评论前+1评论ID
    /**
     * Sent as the at-id of an ItemComment and read only when span is non-null.
     */
    static public int At_id=0;                //点评论前+1用户ID
    /**
     * Marks the reply prefix inside commentInput's text; non-null makes CommentTask build an
     * ItemComment with status 7, null a Comment with status 6.
     */
    static public Object span=null;           //点评论前+1
    private GridLayoutManager gridLayoutManager;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyRecyclerAdapter recyclerAdapter;
    private JsonLoaderComment jsonLoader;
    /**
     * Goods item from the intent; its id and type go into each top-level comment, and it is handed
     * to the loader.
     */
    private Goods bean;

    @Override
    protected void onStop() {
        super.onStop();
        // Clears any pending reply target, so a later send is a plain comment unless span is set
        // again.
        span=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Bundle b = this.getIntent().getExtras();
        // Requires the starting intent to carry a Serializable Goods under the key "Bean".
        bean=(Goods) b.getSerializable("Bean");

        DisplayMetrics m = new DisplayMetrics();
        // These screen metrics are passed to both the adapter and the item decoration.
        this.getWindowManager().getDefaultDisplay().getMetrics(m);

        commentInput=(TextInputEditText)findViewById(R.id.commentInput);
        commentButtton=(LinearLayout) findViewById(R.id.commentButtton);
        recyclerView=(RecyclerView)findViewById(R.id.commentRecycler);
        recyclerView.setHasFixedSize(true);

        gridLayoutManager=new GridLayoutManager(CommentActivity.this,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter=new MyRecyclerAdapter(CommentActivity.this,MyRecyclerAdapter.GOODS,m);
        recyclerView.setAdapter(recyclerAdapter);
        // With two columns, returning 2 makes footer, comment and comment-item rows span the full
        // width; any other view type gets 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (recyclerAdapter.getItemViewType(position)){
                    case MyRecyclerAdapter.FOOT: return 2;
                    case MyRecyclerAdapter.COMMENT: return 2;
                    case MyRecyclerAdapter.COMMENTITEM: return 2;
                }
                return 0;
            }
        });

        //上下文，spanCount，屏幕尺寸，适配器
        recyclerView.addItemDecoration(new SpacesDecoration(CommentActivity.this,2,m,recyclerAdapter));

        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeView);
        // Pull distance in pixels needed before a refresh fires.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setColorSchemeResources(R.color.Theme);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the loader is not called, and the spinner is stopped after 2500
                // ms so it does not keep turning.
                if(MyNetwork.hasnetwork(CommentActivity.this)){
                    // jsonLoader is assigned further down in onCreate, before the user can pull to
                    // refresh.
                    jsonLoader.refreshJsonByThread(4);
                }
                else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            }
        });

        // Shares the recycler view, refresh layout and adapter created above.
        jsonLoader=new JsonLoaderComment(CommentActivity.this,recyclerView,swipeRefreshLayout,recyclerAdapter,bean);

        if (MyNetwork.hasnetwork(CommentActivity.this)) {
            jsonLoader.refreshJsonByThread(4);
        }

        //Recycler滑动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the last visible item, updated on every scroll and read when scrolling
            // stops.
            private int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for more only when scrolling has stopped on the final adapter position,
                // e.g. with 20 items this needs lastVisibleItem 19.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && ((lastVisibleItem + 1) == recyclerAdapter.getItemCount())) {
                    if(MyNetwork.hasnetwork(CommentActivity.this)) {
                        jsonLoader.getJsonByThread(4);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first item is fully visible, so a
                // downward drag in the middle of the list scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(gridLayoutManager
                        .findFirstCompletelyVisibleItemPosition() == 0);
                lastVisibleItem=gridLayoutManager.findLastVisibleItemPosition();
            }
        });

        //事件集
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.commentButtton:
                        // Nothing is sent unless the login check passes and the text is not empty.
                        if(CheckAuthUtil.checkLogin(CommentActivity.this)){
                            String str=commentInput.getText().toString();
                            if(!str.equals("")) {
                                if (span != null) {
                                    // getSpanStart and getSpanEnd return -1 once the span is no
                                    // longer attached to the text.
                                    int start = commentInput.getText().getSpanStart(span);
                                    int end = commentInput.getText().getSpanEnd(span);
                                    if (start != -1 && end != -1) {
                                        // Keeps only what follows the span, so the reply prefix is
                                        // not sent; e.g. if the span covers characters 0 to 7 of a
                                        // 9-character text, only the last 2 characters go out.
                                        str=str.substring(end);
                                        new CommentTask().execute(str);
                                    } else {
                                        // The "回复 name:" prefix is no longer in the box (sent or deleted): a plain comment.
                                        span=null;
                                        new CommentTask().execute(str);
                                    }
                                } else {
                                    new CommentTask().execute(str);
                                }
                            }
                        }
                        break;
                }
            }
        };
        commentButtton.setOnClickListener(onClickListener);
    }

    /**
     * Sends one comment or reply and returns the decrypted one-line answer; null means nothing was
     * sent (no stored user id, or a reply with comment_id -1), and "-1" means the exchange threw.
     */
    public class CommentTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Socket socket=null;
            PrintWriter pw = null;
            BufferedReader br = null;
            try {
                Json_ClientSend jsonC = new Json_ClientSend();
                // span is read again here on the background thread, so its value at this point,
                // not at the click, decides the message type.
                if(span==null){
                    jsonC.setStatus(6);
                    Comment comment = new Comment();
                    comment.setGoods_id(bean.getGoods_id());
                    comment.setType(bean.getType());

                    // -1 is the default when no userId is stored, and then the task stops without
                    // sending.
                    int Id=MainActivity.sharedPreferences.getInt("userId",-1);
                    if(Id==-1){
                        return null;
                    }
                    comment.setUser_id(Id);
                    comment.setContent(params[0]);
                    jsonC.setComment(comment);
                }
                else {
                    if(comment_id==-1){
                        return null;
                    }

                    jsonC.setStatus(7);
                    ItemComment itemcomment=new ItemComment();
                    itemcomment.setComment_id(comment_id);
                    itemcomment.setAt_id(At_id);

                    int Id=MainActivity.sharedPreferences.getInt("userId",-1);
                    if(Id==-1){
                        return null;
                    }
                    itemcomment.setUser_id(Id);
                    itemcomment.setContent(params[0]);
                    jsonC.setItemcomment(itemcomment);
                }
                // The Comment or ItemComment goes out as one line of AES-encrypted JSON, and the
                // one-line answer is decrypted the same way.
                String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
                socket = new Socket();
                SocketAddress socAddress = new InetSocketAddress("server.example", MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                // connect waits at most MainActivity.static_Timeout; a timeout or any other
                // failure lands in the catch and the task returns "-1".
                socket.connect(socAddress, MainActivity.static_Timeout);
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println(jsonString);
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String br_result =br.readLine();
                String result=AES.Decrypt(br_result);

                return result;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closes writer, reader and socket in that order; a close error is only printed.
                try {
                    if(pw!=null){
                        pw.close();
                    }
                    if(br!=null){
                        br.close();
                    }
                    if(socket!=null){
                        socket.close();
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            return "-1";

        }

        @Override
        protected void onPostExecute(String result) {
            // Only "1" counts as success: the list is reloaded when online and the input cleared,
            // while null, "-1" and any other answer leave the text in place.
            if(result!=null) {
                if (result.equals("1")) {
                    if (MyNetwork.hasnetwork(CommentActivity.this)) {
                        jsonLoader.refreshJsonByThread(4);
                    }
                    commentInput.getText().clear();
                }
            }
        }
    }
}
