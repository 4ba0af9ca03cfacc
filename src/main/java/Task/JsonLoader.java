/*
 * Fetches lists of goods from a server and pushes them into a RecyclerView adapter, while also
 * driving the adapter's STATUS field and a SwipeRefreshLayout spinner. Each public request method
 * builds a Json_ClientSend around a Request, serializes it with fastjson, encrypts it with AES and
 * starts a JsonTask tagged with type 1 (replace), 2 (append) or 3 (replace for a single goods_id).
 * The task sends one encrypted line over a plain socket, reads one encrypted line back, parses it
 * into Json_ServerSend and hands its view list to onPostExecute on the UI thread. STATUS 2 is set
 * while an append is running and blocks both refresh and further appends; STATUS 3 marks a short
 * last page and stops appends. A nested Netty client offers a length-prefixed framing of the same
 * request and blocks until the server closes the channel.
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
import android.util.Log;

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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

//加载json
public class JsonLoader {
    //上下文
    private Context context;
    //是否处于主页页面
    private boolean ishome=false;

    /**
     * Makes the first type 1 task show the spinner and arm the timeout check; onPreExecute clears
     * it, so later refreshes skip that step.
     */
    private boolean init=true;

    private boolean CanUse=false;
    //数据显示适配器
    private MyRecyclerAdapter myRecyclerAdapter;
    //recycleView
    private RecyclerView recyclerView;
    //刷新器
    private SwipeRefreshLayout swipeRefreshLayout;
    //构造函数 通用
    public  JsonLoader(Context context,RecyclerView recyclerView,MyRecyclerAdapter myRecyclerAdapter){
        this.recyclerView=recyclerView;
        this.context =context;
        this.myRecyclerAdapter=myRecyclerAdapter;
    }
    //构造函数 带刷新器
    public  JsonLoader(Context context,RecyclerView recyclerView,SwipeRefreshLayout swipeRefreshLayout,MyRecyclerAdapter myRecyclerAdapter){
        this.recyclerView=recyclerView;
        this.swipeRefreshLayout=swipeRefreshLayout;
        this.context =context;
        this.myRecyclerAdapter=myRecyclerAdapter;
    }

    /**
     * Passing true for ishome stops the first load from showing the spinner and from arming the
     * five-second timeout.
     */
    public  JsonLoader(Context context,RecyclerView recyclerView,SwipeRefreshLayout swipeRefreshLayout,MyRecyclerAdapter myRecyclerAdapter,Boolean ishome){
        this.recyclerView=recyclerView;
        this.swipeRefreshLayout=swipeRefreshLayout;
        this.context =context;
        this.myRecyclerAdapter=myRecyclerAdapter;
        this.ishome=ishome;
    }
    //多线程方式下拉刷新数据

    public void refreshJsonByThread(int view) {
        // A refresh is refused while an append is running (STATUS 2), so the two tasks never both
        // rewrite the adapter; the spinner started by the pull gesture is stopped so it does not
        // stay visible.
        if (myRecyclerAdapter.STATUS == 2) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        JsonTask jsonTask=new JsonTask(1);
        Json_ClientSend jsonC=new Json_ClientSend();
        jsonC.setStatus(1);
        Request request=new Request();
            // View 1 asks from offset 0 with no size set. View 2 asks for the first page of 8, the
            // same page size onPostExecute compares against to detect the last page.
            if (view == 1) {
                request.setStart(0);
            }
            if (view == 2) {
                request.setStart(0);
                request.setSize(8);
            }

        request.setView(view);
        jsonC.setRequest(request);
        try {
            String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            jsonTask.execute(jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //多线程方式 上拉刷新 加载数据
    public void getJsonByThread(int view) {
        // An append is skipped while one is running, after the last page (3), during a refresh, or
        // before anything has loaded, because the start offset is taken from the first loaded
        // list.
        if(myRecyclerAdapter.STATUS==3 || myRecyclerAdapter.STATUS==2 ||swipeRefreshLayout.isRefreshing()||myRecyclerAdapter.ViewList==null ||myRecyclerAdapter.ViewList.size()==0)
        {
            return ;
        }
        // STATUS is set before the task starts so repeated scroll events cannot launch duplicate
        // appends. onPostExecute sets it back to 1, or to 3.
        myRecyclerAdapter.STATUS=2;
        JsonTask jsonTask=new JsonTask(2);
        Json_ClientSend jsonC=new Json_ClientSend();
        jsonC.setStatus(1);
        Request request=new Request();
        if(view==2)
        {
            // The offset is the count already shown in the first list. For example, with 16 items
            // loaded the request is start 16, size 8. Other views keep the Request defaults.
            request.setStart(myRecyclerAdapter.ViewList.get(0).size());
            request.setSize(8);
        }
        request.setView(view);
        jsonC.setRequest(request);
        try {
            String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            jsonTask.execute(jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //多线程 ---------------多线程加载json
    public class JsonTask extends AsyncTask<String,Integer,List<List<Goods>>> {
        //当前的操作类型
        private int type;
        //任务构造函数
        public JsonTask(int type){
            // type selects both the pre-execute animation and how onPostExecute merges the result:
            // 1 replaces, 2 appends, 3 replaces without touching STATUS or the spinner.
            this.type=type;
        }
        //在 doInBackground 之前调用进行初始化
        //主要功能是 指定相应动画的显示加载
        @Override
        protected void onPreExecute() {
            switch (type) {
                case 1:   //初始化连接动画 只会执行一次

                   if(init==true) {
                       init = false;
                       if(ishome==false) {
                           swipeRefreshLayout.setProgressViewOffset(false, 0, 150);
                           swipeRefreshLayout.setRefreshing(true);
                           //加载指示器 超时检查器
                           new Handler().postDelayed(new Runnable() {
                               public void run() {
                                   if(swipeRefreshLayout.isRefreshing())
                                   {
                                       swipeRefreshLayout.setRefreshing(false);
                                   }
                                   if(myRecyclerAdapter.STATUS==0) {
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
        //核心部分 在后台请求服务器并解析数据
        @Override
        protected List<List<Goods>> doInBackground(String... params) {
            Socket socket = null;
            BufferedReader br=null;
            PrintWriter pw=null;
            try {
                // 创建一个Socket实例

                socket = new Socket();
                // The protocol is one request line out and one reply line in, both AES-encrypted
                // text; the connect timeout comes from MainActivity.
                SocketAddress socAddress = new InetSocketAddress( "server.example",MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);
                long startTime = System.nanoTime();
                // 获取输出流
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println(params[0]);
                // Logs the nanoseconds spent writing, offset by one billion, as the log tag.
                Log.i(Long.toString(System.nanoTime() - startTime + 1000000000),"-----kkk------");
                //读服务器端向客户端的返回数据
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The whole reply must arrive as a single line, since only one readLine is done.
                String br_result =AES.Decrypt(br.readLine());

                // A null from decryption or parsing becomes a null result, which onPostExecute
                // handles per type.
                if(br_result==null)
                    return null;
                Json_ServerSend JsonS = JSON.parseObject(br_result, Json_ServerSend.class);
                //返回转换完毕的数据
                if(JsonS==null)
                    return null;
                // Only the first inner list is checked later for page size; the whole list of
                // lists goes to the adapter.
                return JsonS.getViewList();
            }
            catch (Exception e)
            {
                // Any connection, I/O or parse error also ends in the null result returned below.
                e.printStackTrace();
            }
            finally
            {
                // Writer, reader and socket are closed in that order inside one try, so an
                // exception closing one skips closing the rest.
                try {
                    if (pw != null) {
                        pw.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }
        //后台任务执行完毕后执行
        //主要功能是 刷新界面 ，停止动画
        @Override
        protected void onPostExecute(List<List<Goods>> result) {
            // On failure, type 1 only stops the spinner, type 2 sets STATUS back to 1 so a later
            // scroll can retry, and type 3 does nothing.
            if(result == null){
                if(type==1) {
                    if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                    return ;
                }
                else if(type==2){
                    myRecyclerAdapter.STATUS=1;
                    return ;
                }
                else if(type==3)
                {
                    return ;
                }
            }

            switch (type)
            {
                case 1:
                    myRecyclerAdapter.changeitem(result);
                    //停止刷新动画
                    swipeRefreshLayout.setRefreshing(false);
                    //刷新替换数据后 重置 加载状态
                    if(result.get(0).size()<8) {
                        myRecyclerAdapter.STATUS = 3;
                    }
                    else {
                        myRecyclerAdapter.STATUS = 1;
                    }
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Appends to the existing data, unlike changeitem in cases 1 and 3, which
                    // replaces it.
                    myRecyclerAdapter.insertitem(result);
                    //停止刷新动画
                    swipeRefreshLayout.setRefreshing(false);
                    //插入数据后 重置 加载状态
                    if(result.get(0).size()<8) {
                        myRecyclerAdapter.STATUS = 3;
                    }
                    else {
                        myRecyclerAdapter.STATUS = 1;
                    }
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    myRecyclerAdapter.changeitem(result);
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * connect builds a new event loop group for each call and blocks until the server closes the
     * channel. It then returns the text of the last frame received, or null if none arrived.
     */
    public class NettyClient {
        private String message=null;
        public String connect(final String param) throws Exception {
            EventLoopGroup group = new NioEventLoopGroup();
            try {

                Bootstrap b = new Bootstrap();
                b.group(group)

                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY,true)
                        .handler(new ChannelInitializer<SocketChannel>() {

                            @Override

                            protected void initChannel(SocketChannel ch) throws Exception {
                                System.out.println("client initChannel..");

                                // Incoming frames carry a 4-byte length prefix that the decoder
                                // strips. Outgoing writes get the same 4-byte prefix, with a
                                // maximum frame length of Integer.MAX_VALUE.
                                ch.pipeline().addLast("decoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                                ch.pipeline().addLast("encoder", new LengthFieldPrepender(4, false));
                                ch.pipeline().addLast("handler", new ClientHandler(param));

                            }

                        });
                // Both sync calls block the calling thread, first until connected and then until
                // the channel closes. The returned message is therefore whatever the handler
                // stored by then.
                ChannelFuture f = b.connect("server.example", MainActivity.static_UpdatePort).sync();
                f.channel().closeFuture().sync();
                return message;
            } finally {
                // The group is shut down whether connect returns normally or throws.
                group.shutdownGracefully();

            }
        }
        class ClientHandler extends ChannelInboundHandlerAdapter {
            private  final ByteBuf firstMessage;

            public ClientHandler(String param){
                // The request is encoded with the platform default charset, while replies are
                // decoded as UTF-8 below.
                byte[] req = param.getBytes();
                firstMessage = Unpooled.buffer(req.length);
                firstMessage.writeBytes(req);
            }
            @Override
            public void channelRegistered (ChannelHandlerContext ctx) throws Exception{
                System.out.println("client channelRegistered..");

            }

            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                System.out.println("client channelActive..");
                // The single request frame is written as soon as the connection is active; the
                // client sends nothing else.
                ctx.writeAndFlush(firstMessage);

            }
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                System.out.println("client channelRead..");
                ByteBuf buf = (ByteBuf) msg;
                byte[] req = new byte[buf.readableBytes()];
                buf.readBytes(req);
                // Each frame overwrites message, so only the last frame before close is returned.
                message = new String(req, "UTF-8");

                // The handler consumes the buffer and passes nothing down the pipeline, so it
                // releases the buffer itself.
                buf.release();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                System.out.println("client exceptionCaught..");
                System.out.println(cause.getMessage());
                // Closing on error completes closeFuture, which lets connect return, with message
                // possibly still null.
                ctx.close();
            }
            @Override
            public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
                super.channelUnregistered(ctx);
            }
        }

    }
    //刷新 yydb 数据
    public void refreshJsonByThread_yydb(int goods_id) {
        // Asks for view 3 for one goods_id with no start or size. The reply replaces the adapter
        // data and leaves STATUS and the spinner unchanged.
        JsonTask jsonTask=new JsonTask(3);
        Json_ClientSend jsonC=new Json_ClientSend();
        jsonC.setStatus(1);
        Request request=new Request();
        request.setView(3);
        request.setGoods_id(goods_id);
        jsonC.setRequest(request);
        try {
            String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            jsonTask.execute(jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
