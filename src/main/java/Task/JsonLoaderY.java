/*
 * Fetches pages of goods from a socket server into a RecyclerView adapter, running each request in
 * an AsyncTask. The public methods build an AES-encrypted JSON request and execute a JsonTask. The
 * task's doInBackground calls NettyClient.connect, which blocks until the server closes the
 * connection and returns the last frame read. The task then decrypts that frame and parses it into
 * groups of goods. onPreExecute and onPostExecute run on the main thread: they show or stop the
 * refresh spinner, replace or append the adapter's items and set its STATUS. A third request type
 * looks up one goods id and replaces the list without touching the spinner or STATUS.
 */
package Task;

import Adapter.MyRecyclerAdapter;

import Bean.Goods;
import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Bean.Request;

import Util.AES;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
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

public class JsonLoaderY {
	   /*
     * 
     * 下拉刷新相关初始化
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    // 要连接的列表
    private RecyclerView recyclerView;
    // 父布局
    private Context context;
    /**
     * Its STATUS field and ViewList carry the load state: 2 while a load-more runs, 3 once a short
     * page ended the list, and 1 when more may be loaded.
     */
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * When true, the first refresh skips the spinner and its timeout.
     */
    private boolean ishome = false;
    /**
     * Cleared by the first type-1 task, so the spinner and its timeout happen at most once per
     * loader.
     */
    private boolean init = true;
    private boolean CanUse = false;
    
    /**
     * Leaves swipeRefreshLayout null. The refresh and load-more paths use it without null checks,
     * so with this constructor only refreshJsonByThread_yydb avoids dereferencing it.
     */
    public JsonLoaderY(Context context, RecyclerView recyclerView, MyRecyclerAdapter myRecyclerAdapter) {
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
    public JsonLoaderY(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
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
    public JsonLoaderY(Context context, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout,
                      MyRecyclerAdapter myRecyclerAdapter, Boolean ishome) {
        super();
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
        // Unboxing a null Boolean here throws a NullPointerException.
        this.ishome = ishome;
    }
    
    /**
     * 下拉刷新相关异步执行方法
     *
     * @params view此刻刷新的列表ID
     */
    public void refreshJsonByThread(int view) {
                    // While a load-more is running (STATUS 2), a refresh only stops the spinner.
                    if (myRecyclerAdapter.STATUS == 2) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    else {
                    	// An AsyncTask instance runs only once, so each request gets a new
                    	// JsonTask. Type 1 makes the reply replace the list.
                    	JsonTask jsonTask = new JsonTask(1);
                    	  Json_ClientSend jsonC = new Json_ClientSend();
                          jsonC.setStatus(1);
                          Request request = new Request();
                          // View 2 asks for the first 8 goods, while view 1 only sets the start.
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
                          	String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
                          	// execute must be called on the main thread. onPreExecute then runs
                          	// right away on that thread, and doInBackground runs on a worker
                          	// thread.
                          	jsonTask.execute(jsonString);	
                          } catch (Exception e) {
                              // If encryption fails, the task is never executed and no spinner
                              // appears.
                              e.printStackTrace();
                          }
                    }
    }
    
    /**
     * 上拉加载相关异步执行方法
     *
     * @params view此刻刷新的列表ID
     */
    public void getJsonByThread(int view) {
        // Turned away while the list has ended, a load is running, a refresh is showing, or
        // ViewList is null or empty. The last check guards ViewList.get(0) below.
        if (myRecyclerAdapter.STATUS == 3 || myRecyclerAdapter.STATUS == 2
                || swipeRefreshLayout.isRefreshing()
                || myRecyclerAdapter.ViewList==null||myRecyclerAdapter.ViewList.size()==0) {
        } else {
            // Marks the load as running before the task starts, so repeated scroll events stop at
            // the guard.
            myRecyclerAdapter.STATUS = 2;
            JsonTask jsonTask = new JsonTask(2);
            Json_ClientSend jsonC = new Json_ClientSend();
            jsonC.setStatus(1);
            Request request = new Request();
            if(view == 2) {
                // Pages by the count already held: with 24 goods in group 0, start is 24 and size
                // is 8.
                request.setStart(myRecyclerAdapter.ViewList.get(0).size());
                request.setSize(8);
            }
            request.setView(view);
            jsonC.setRequest(request);
            try {
            	String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            	// Type 2 makes onPostExecute append the page.
            	jsonTask.execute(jsonString);	
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Requests view 3 for one goods id, and the reply replaces the adapter's data. No spinner is
     * shown because onPreExecute acts only on type 1.
     */
    public void refreshJsonByThread_yydb(int goods_id) {
    	JsonTask jsonTask = new JsonTask(3);
        Json_ClientSend jsonC = new Json_ClientSend();
        jsonC.setStatus(1);
        Request request = new Request();
        request.setView(3);
        request.setGoods_id(goods_id);
        jsonC.setRequest(request);
        try {
        	String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
        	jsonTask.execute(jsonString);	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
      /*
     *客户端加载连接
     */
    public class NettyClient {
    	 
    	/**
    	 * Holds the body of the last frame read, and stays null if the channel closes before any
    	 * frame arrives.
    	 */
    	private String message = null;

        public NettyClient(){

        }
        /**
         * Blocks the calling thread, here the task's worker, until the channel closes, then
         * returns message. A new NioEventLoopGroup is made on each call and shut down in finally.
         */
        public String connect(String param) throws Exception {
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
                                // Reads frames that carry a 4-byte length prefix and strips it, so
                                // the handler sees only the body.
                                ch.pipeline().addLast("decoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                                // Prefixes each write with its 4-byte body length, so a 20-byte
                                // request goes out as 24 bytes.
                                ch.pipeline().addLast("encoder", new LengthFieldPrepender(4, false));
                                // A new ClientHandler for each connection, since netty releases
                                // its request buffer after writing it.
                                ch.pipeline().addLast("handler", new ClientHandler(param));
                            }
                        });
                // sync throws if the connection fails, and doInBackground catches the exception.
                ChannelFuture f = b.connect("server.example", MainActivity.static_UpdatePort).sync();
                // Returns after the server closes the channel or exceptionCaught closes it.
                f.channel().closeFuture().sync();
                return message;
            } finally {
                group.shutdownGracefully();
            }
        }

        class ClientHandler extends ChannelInboundHandlerAdapter {

            private final ByteBuf firstMessage;

            public ClientHandler(String param){
                // The request uses the platform default charset, while replies are decoded as
                // UTF-8 below.
                byte[] req = param.getBytes();
                firstMessage = Unpooled.buffer(req.length);
                firstMessage.writeBytes(req);
            }

            @Override
            public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
                System.out.println("client channelRegistered..");
            }

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                System.out.println("client channelActive..");
                // The request goes out as soon as the connection opens.
                ctx.writeAndFlush(firstMessage);
            }

            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                System.out.println("client channelRead..");
                ByteBuf buf = (ByteBuf) msg;
                byte[] req = new byte[buf.readableBytes()];
                buf.readBytes(req);
                // Each frame overwrites message, so when several frames arrive only the last
                // reaches connect's caller.
                message = new String(req, "UTF-8");
                buf.release();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
                    throws Exception {
                System.out.println("client exceptionCaught..");
                System.out.println(cause.getMessage());
                // Closing ends the wait in connect, which then returns whatever message holds,
                // possibly null.
                ctx.close();
            }


            @Override
            public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
                super.channelUnregistered(ctx);
            }

        }
    }
    
    
    /**
     * The parameter is the encrypted request and no progress is reported. The result is the parsed
     * groups of goods, or null on any failure.
     */
    public class JsonTask extends AsyncTask<String, Integer, List<List<Goods>>> {
        /**
         * 1 for a refresh, 2 for a load-more, 3 for a single-goods lookup.
         */
        private int type;
        
        public JsonTask(int type) {
			this.type = type;
		}
        
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request is sent; only type 1 shows the spinner.
            switch (type) {
                case 1:
                	// init is shared by every task of this loader, so only the first refresh shows
                	// the spinner.
                	if (init == true) {
                      init = false;
                      if (!ishome) {
                          swipeRefreshLayout.setProgressViewOffset(false, 0, 150);
                          swipeRefreshLayout.setRefreshing(true);
                          // The Handler binds to the main Looper because onPreExecute runs there.
                          // After 5 seconds it stops the spinner and turns a STATUS still at 0
                          // into -1.
                          new Handler().postDelayed(new Runnable() {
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
                break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected List<List<Goods>> doInBackground(String... params) {
            try {
            	// A new client for each request, so message starts out null every time.
            	NettyClient client = new NettyClient();
            	List<List<Goods>> list = null;
                 // connect blocks this worker thread until the server closes the channel, and the
                 // reply is then AES-decrypted.
                 String br_result = AES.Decrypt(client.connect(params[0]));
                if (br_result != null) {
                    Json_ServerSend JsonS = JSON.parseObject(br_result, Json_ServerSend.class);
                    // A parse that yields null leaves list null, which onPostExecute treats as no
                    // data.
                    if (JsonS!=null) {
                       list = JsonS.getViewList();
					}
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
			// Any exception from connecting, decrypting or parsing also ends as null.
			return null;
        }

        @Override
        protected void onPostExecute(List<List<Goods>> result) {
             // With no data, a refresh stops its spinner and a load-more resets STATUS to 1 so
             // scrolling can retry. A lookup changes nothing.
             if (result == null) {
                switch (type) {
                    case 1:
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        return;
                    case 2:
                        myRecyclerAdapter.STATUS = 1;
                        return;
                    case 3:
                        return;
                }
                return;
            }
            switch (type) {
                case 1:
                	// Replaces the list with the first page.
                	myRecyclerAdapter.changeitem(result);
                    swipeRefreshLayout.setRefreshing(false);
                    // The page's goods are group 0; result.size() counts groups, always 1 here.
                    if (result.get(0).size() < 8) {
                    	// A first page of 6 goods sets 3, while 8 goods set 1 and allow load-more.
                    	myRecyclerAdapter.STATUS = 3;
                    } else {
                    	myRecyclerAdapter.STATUS = 1;
                    }
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
                case 2:
                	// Appends the page to the goods already shown.
                	myRecyclerAdapter.insertitem(result);
                    swipeRefreshLayout.setRefreshing(false);
                    // As JsonLoader: a short page ends the list (3), a full one lets it load more (1).
                    if (result.get(0).size() < 8) {
                    	myRecyclerAdapter.STATUS = 3;
                    } else {
                    	myRecyclerAdapter.STATUS = 1;
                    }
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
                case 3:
                	// The lookup replaces the data but leaves STATUS and the spinner as they are.
                	myRecyclerAdapter.changeitem(result);
                	myRecyclerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
