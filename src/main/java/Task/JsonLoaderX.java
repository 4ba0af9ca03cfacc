/*
 * Fetches pages of goods from a socket server and feeds them into a RecyclerView adapter for
 * pull-to-refresh and load-more. refreshJsonByThread and getJsonByThread each build an
 * AES-encrypted JSON request. connect then opens one netty connection per request, and its
 * ClientHandler writes the request, shows the spinner on the first refresh and hands each reply
 * frame to mHandler. mHandler runs on the Looper of the thread that built the loader; it decrypts
 * and parses the reply, replaces or appends the adapter's data, and sets the adapter's STATUS.
 * STATUS 2 (a load running) and 3 (list ended) turn away further load-more requests until a later
 * reply or a failed load sets it to 1.
 */
package Task;

import Adapter.MyRecyclerAdapter;

import Bean.Goods;
import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Bean.Request;

import Util.AES;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.administrator.client.MainActivity;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

import java.util.List;

public class JsonLoaderX {

    /**
     * Stays null with the three-argument constructor, so every use of it in this class checks for
     * null first.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Its STATUS field and ViewList are read and written here as the load state of the list.
     */
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * When true, the first refresh shows no spinner and starts no timeout.
     */
    private boolean ishome = false;
    /**
     * Cleared by the first type-1 connection to register, so the spinner and its 5-second timeout
     * happen at most once per loader.
     */
    private boolean init = true;
    private boolean CanUse = false;

    /**
     * Leaves swipeRefreshLayout null, so replies update the adapter without touching a spinner.
     */
    public JsonLoaderX(Context context, RecyclerView recyclerView, MyRecyclerAdapter myRecyclerAdapter) {
        super();
        this.recyclerView = recyclerView;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
    }

    /**
     * 构造函数
     *
     * @params recyclerView 需要更改的列表
     * @params swipeRefreshLayout 下拉刷新控件
     * @params myRecyclerAdapter
     */
    public JsonLoaderX(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                      MyRecyclerAdapter myRecyclerAdapter) {
        super();
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
    }

    /**
     * 构造函数
     *
     * @params recyclerView 需要更改的列表
     * @params swipeRefreshLayout 下拉刷新控件
     */
    public JsonLoaderX(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                      MyRecyclerAdapter myRecyclerAdapter, Boolean ishome) {
        super();
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        this.ishome = ishome;
    }

    /**
     * 下拉刷新相关异步执行方法
     *
     * @params view此刻刷新的列表ID
     */
    public void refreshJsonByThread(int view) {
        // connect blocks until the channel closes, so running it on a new thread keeps the caller
        // free.
        new Thread(new Runnable() {
            public void run() {
                // STATUS 2 means a load-more request is still running, so a refresh then only
                // stops the spinner instead of sending a second request.
                if (myRecyclerAdapter.STATUS == 2) {
                    // This is a plain thread: the spinner is stopped on the main thread.
                    mHandler.post(stopRefreshing);
                }
                else {
                    Json_ClientSend jsonC = new Json_ClientSend();
                    jsonC.setStatus(1);
                    Request request = new Request();
                    // View 1 sends only a start of 0. View 2 also asks for a page of 8 goods,
                    // matching the size test in mHandler. Other view values set neither field.
                    if (view == 1) {
                        request.setStart(0);
                    }
                    if(view == 2) {
                        request.setStart(0);
                        request.setSize(8);
                    }
                    request.setView(view);
                    jsonC.setRequest(request);
                    try {
                        // The request is serialized with fastjson and then AES-encrypted, and the
                        // encrypted string is what goes on the wire.
                        String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
                        // Type 1 makes the reply replace the adapter's items, and lets the handler
                        // show the spinner on the first refresh.
                        connect(new ClientHandler(jsonString,1));
                    } catch (Exception e) {
                        // A failure in encryption or in connecting is only printed, and STATUS is
                        // left as it was.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 上拉加载相关异步执行方法
     *
     * @params view此刻刷新的列表ID
     */
    public void getJsonByThread(int view) {
        // Nothing is sent while the list has ended (3), a load is running (2), a refresh is in
        // progress, or the adapter holds no groups yet. The last check keeps ViewList.get(0) below
        // from failing.
        if (myRecyclerAdapter.STATUS == 3 || myRecyclerAdapter.STATUS == 2
                || (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                || myRecyclerAdapter.ViewList==null||myRecyclerAdapter.ViewList.size()==0) {
        } else {
            // Set before the request, so a second scroll event is turned away by the guard above
            // while this one runs.
            myRecyclerAdapter.STATUS = 2;
            Json_ClientSend jsonC = new Json_ClientSend();
            jsonC.setStatus(1);
            Request request = new Request();
            if(view == 2) {
                // The next page starts after the goods already shown. With 16 goods in group 0,
                // start is 16 and the server is asked for 8 more.
                request.setStart(myRecyclerAdapter.ViewList.get(0).size());
                request.setSize(8);
            }
            request.setView(view);
            jsonC.setRequest(request);
            try {
                // No thread is started here: connect runs on the calling thread and returns only
                // after the channel closes.
                String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
                // Type 2 appends the page; type 1 replaced the list with it.
                connect(new ClientHandler(jsonString,2));
            } catch (Exception e) {
                e.printStackTrace();
                // No page came: the list may load more again.
                myRecyclerAdapter.STATUS = 1;
            }
        }
    }
    /**
     *异步加载连接实现
     */
    public void connect(ClientHandler handler) throws Exception {
        // A new event loop group is made on each call, and the finally block shuts it down once
        // the connection ends.
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch)
                                throws Exception {
                            System.out.println("client initChannel..");
                            // Each incoming frame starts with a 4-byte length that is stripped
                            // (last argument 4), so the handler sees just the body. Frames up to
                            // Integer.MAX_VALUE bytes are accepted.
                            ch.pipeline().addLast("decoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                            // Outgoing messages get a 4-byte length prefix that counts only the
                            // body. A 10-byte request goes out as 14 bytes, with the value 10 in
                            // front.
                            ch.pipeline().addLast("encoder", new LengthFieldPrepender(4, false));
                            // The handler comes from the caller, so each connect call needs a
                            // fresh ClientHandler; netty releases its request buffer once
                            // writeAndFlush has written it.
                            ch.pipeline().addLast("handler", handler);
                        }
                    });
            // sync throws if the connection fails, and the exception reaches the caller after the
            // finally block runs.
            ChannelFuture f = b.connect("server.example", MainActivity.static_UpdatePort).sync();
            // Blocks until the channel closes, either by the server or through exceptionCaught.
            f.channel().closeFuture().sync();
        } finally {
            group.shutdownGracefully();
        }
    }
    /**
     *异步加载消息处理器
     */

    class ClientHandler extends ChannelInboundHandlerAdapter {

        /**
         * Request bytes, built once and written once when the channel becomes active.
         */
        private final ByteBuf firstMessage;
        private int type;
        /**
         * Type 1 is a refresh and type 2 a load-more; mHandler branches on this value.
         */
        public ClientHandler(String param,int type){
            this.type = type;
            // getBytes uses the platform default charset, while replies are decoded as UTF-8.
            byte[] req = param.getBytes();
            firstMessage = Unpooled.buffer(req.length);
            firstMessage.writeBytes(req);
        }

        @Override
        public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
            System.out.println("client channelRegistered..");
            // Only type 1 touches the spinner; a type-2 handler does nothing here.
            switch (type) {
                case 1:
                    // init is shared by all handlers of this loader, so only the first refresh
                    // connection shows the spinner.
                    if (init == true) {
                        init = false;
                        // The three-argument constructor leaves no spinner to show.
                        if (!ishome && swipeRefreshLayout != null) {
                            // This runs on netty's thread, which has no Looper: the spinner and
                            // its timeout go to the main thread through mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setProgressViewOffset(false, 0, 150);
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            });
                            // After 5 seconds the spinner is stopped whether or not a reply came,
                            // and a STATUS still at 0 becomes -1, with the list redrawn.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    if (myRecyclerAdapter.STATUS == 0) {
                                        myRecyclerAdapter.STATUS = -1;
                                        myRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, 5000);

                        }
                    }
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            System.out.println("client channelActive..");
            // Sends the request as soon as the connection is up, and the encoder adds the length
            // prefix.
            ctx.writeAndFlush(firstMessage);
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            System.out.println("client channelRead..");
            ByteBuf buf = (ByteBuf) msg;
            // The decoder has already removed the length field, so readableBytes is the body
            // length.
            byte[] req = new byte[buf.readableBytes()];
            buf.readBytes(req);
            // Released here because the bytes have been copied out and the buffer is not passed
            // further down the pipeline.
            buf.release();
            String body = new String(req, "UTF-8");
            // Decrypts only to print. The still-encrypted body is what goes to mHandler, which
            // decrypts it again.
            System.out.println("Now is :" + AES.Decrypt(body));

            // channelRead runs on a netty thread, so the body travels to mHandler's thread in a
            // Message. Each frame read sends its own message.
            Message message = mHandler.obtainMessage();
            message.what = 1;
            Bundle b = new Bundle();
            b.putString("body", body);
            // The type travels with the body, so mHandler knows whether to replace or append.
            b.putInt("type",type);
            message.setData(b);
            mHandler.sendMessage(message);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                throws Exception {
            System.out.println("client exceptionCaught..");
            System.out.println(cause.getMessage());
            // Closing lets closeFuture().sync() in connect return, which frees the blocked thread.
            ctx.close();
        }


        @Override
        public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
            super.channelUnregistered(ctx);
            // On the main thread, after the spinner's start and the reply posted before it.
            mHandler.post(stopRefreshing);
        }

    }
    // Posted to mHandler by the calls made off the main thread.
    private Runnable stopRefreshing = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * Built with the no-argument Handler constructor while the loader is constructed, so it runs
     * on that thread's Looper. Building a JsonLoaderX on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String body = b.getString("body");
            int type = b.getInt("type");
            // A message without a body is ignored.
            if (body != null) {
                try {
                    // If decryption fails, the body is parsed as it was received.
                    body = AES.Decrypt(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Json_ServerSend JsonS = JSON.parseObject(body, Json_ServerSend.class);
                // One inner list per group of goods; the paging checks below look only at group 0.
                List<List<Goods>> result = JsonS.getViewList();
                // With no list in the reply, a refresh stops its spinner and a load-more sets
                // STATUS back to 1 so the next scroll can retry. Any other type changes nothing.
                if (result == null) {
                    if (type == 1) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        return;
                    }
                    if (type == 2) {
                        myRecyclerAdapter.STATUS = 1;
                        return;
                    }
                    if (type == 3) {
                        return;
                    }
                }
                switch (type) {
                    case 1:
                        // changeitem replaces the adapter's data with the first page.
                        myRecyclerAdapter.changeitem(result);
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        // The page's goods are group 0; result.size() counts groups, always 1 here.
                        if (result.get(0).size() < 8) {
                            // A first page of 5 goods sets 3 and stops load-more. A full page of 8
                            // sets 1, so one more load-more is tried.
                            myRecyclerAdapter.STATUS = 3;
                        } else {
                            myRecyclerAdapter.STATUS = 1;
                        }
                        myRecyclerAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // insertitem adds the new page to the goods already shown.
                        myRecyclerAdapter.insertitem(result);
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        // As JsonLoader: a short page ends the list (3), a full one lets it load more (1).
                        if (result.get(0).size() < 8) {
                            myRecyclerAdapter.STATUS = 3;
                        } else {
                            myRecyclerAdapter.STATUS = 1;
                        }
                        myRecyclerAdapter.notifyDataSetChanged();
                        break;
                    // Type 3 replaces the data without touching STATUS or the spinner.
                    case 3:
                        myRecyclerAdapter.changeitem(result);
                        myRecyclerAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };
}
