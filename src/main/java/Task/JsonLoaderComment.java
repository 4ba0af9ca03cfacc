/*
 * Fetches pages of comments, and pages of replies under one comment, from a socket server and
 * feeds them into the shared adapter. Each public method builds a Request, wraps it in a
 * Json_ClientSend with status 1, serializes it with fastjson, encrypts it with AES and hands the
 * string to a new JsonTask. The task sends one line, reads one encrypted line back, decrypts and
 * parses it, then on the UI thread replaces, appends or nests the comments. The adapter's STATUS
 * field and isLoadingList are shared guards that keep a page from being requested twice while one
 * is in flight.
 */
package Task;

import Adapter.MyRecyclerAdapter;

import Bean.Comment;
import Bean.Goods;
import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Bean.Request;

import Util.AES;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.administrator.client.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class JsonLoaderComment {
    /**
     * Goods whose comments are listed; its type and goods id go into every top-level page request,
     * so it must be supplied by the refresh constructor before a view 4 request.
     */
    private Goods bean;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * Set to true only by the refresh constructor; the first refresh task clears it in
     * onPreExecute.
     */
    private Boolean init;
    //创建
    public JsonLoaderComment(Context context, MyRecyclerAdapter myRecyclerAdapter) {
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
    }
    //refresh
    public JsonLoaderComment(Context context, RecyclerView recyclerView,SwipeRefreshLayout swipeRefreshLayout,MyRecyclerAdapter myRecyclerAdapter,Goods bean) {
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
        this.bean = bean;
        init=true;
    }
    //传输刷新命令
    public void refreshJsonByThread(int view) {
        // STATUS 2 means a load-more request is still running, so instead of starting a competing
        // reload the spinner is just stopped.
        if(myRecyclerAdapter.STATUS==2){
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Mode 1 makes the task replace the adapter's whole comment list with the result.
        JsonTask jsonTask = new JsonTask(1);
        Json_ClientSend jsonC = new Json_ClientSend();
        jsonC.setStatus(1);
        Request request = new Request();
        // Only view 4 fills the paging fields: the first page is start 0, size 8, with
        // comment_type 1 selecting top-level comments of this goods.
        if (view == 4) {
            request.setComment_type(1);
            request.setStart(0);
            request.setSize(8);
            request.setType(bean.getType());
            request.setGoods_id(bean.getGoods_id());
        }
        request.setView(view);
        jsonC.setRequest(request);
        try {
            // If serializing or encrypting throws, the error is only printed and no task runs.
            String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            jsonTask.execute(jsonString);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    //load命令
    public void getJsonByThread(int view) {
        // Skips while a load is running (2), once the end has been reached (3), or during a
        // pull-to-refresh, so pages are neither requested twice nor mixed into a reload.
        if(myRecyclerAdapter.STATUS==3||myRecyclerAdapter.STATUS==2||swipeRefreshLayout.isRefreshing())
            return;
        // There is nothing to page after on an empty list; the first page has to come from
        // refreshJsonByThread.
        if(myRecyclerAdapter.CommentList==null||myRecyclerAdapter.CommentList.size()==0)
            return;
        // Marked as loading before the task starts; onPostExecute sets it back to 1 or to 3.
        myRecyclerAdapter.STATUS=2;
        JsonTask jsonTask = new JsonTask(2);
        Json_ClientSend jsonC = new Json_ClientSend();
        jsonC.setStatus(1);
        Request request = new Request();
        if (view == 4) {
            request.setComment_type(1);
            // The offset is the number of comments already held, e.g. 16 loaded gives start 16 for
            // the third page of 8.
            request.setStart(myRecyclerAdapter.CommentList.size());
            request.setSize(8);
            request.setType(bean.getType());
            request.setGoods_id(bean.getGoods_id());
        }
        request.setView(view);
        jsonC.setRequest(request);
        try {
            String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            jsonTask.execute(jsonString);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Loads more replies under the comment at position; isLoadingList keeps a per-row state, 2
     * while loading and 3 once no more replies remain.
     */
    public void getJsonByThread_item(int view,int position) {
        final Comment Parent=myRecyclerAdapter.CommentList.get(position);
        int isLoading=myRecyclerAdapter.isLoadingList.get(position);
        if(isLoading==2||isLoading==3)
            return;
        myRecyclerAdapter.isLoadingList.set(position,2);
        // Redraws so the row can show its loading state before the request goes out.
        myRecyclerAdapter.notifyDataSetChanged();
        JsonTask jsonTask = new JsonTask(3,Parent,position);
        Json_ClientSend jsonC = new Json_ClientSend();
        jsonC.setStatus(1);
        Request request = new Request();
        if (view == 4) {
            request.setComment_type(2);
            request.setComment_id(Parent.getId());
            // Replies are paged by how many the parent already holds, six at a time, with
            // comment_type 2 and comment_id picking replies to this comment.
            request.setStart(Parent.getItemList().size());
            request.setType(1);
            request.setSize(6);
            request.setGoods_id(Parent.getGoods_id());
        }
        request.setView(view);
        jsonC.setRequest(request);
        try {
            String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
            jsonTask.execute(jsonString);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Mode 1 replaces the list, 2 appends a page, 3 nests replies under Parent at position; an
     * AsyncTask runs only once, so every request creates a new task.
     */
    public class JsonTask extends AsyncTask<String, Integer, List<Comment>> {
        private int type;
        private Comment Parent;
        private int position;
        public JsonTask(int type){this.type=type;}
        public JsonTask(int type,Comment Parent,int position){this.type=type;this.Parent=Parent;this.position=position;}
        @Override
        protected void onPreExecute() {
            switch (type) {
                case 1://刷新
                    if(init){
                        init=false;
                    }
                    break;
                case 2://加载更多
                    break;
                case 3:
                    break;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        /**
         * Runs off the UI thread with one connection per request: one line out, one line back. Any
         * exception is caught and yields null, which onPostExecute treats as a failed load.
         */
        @Override
        protected List<Comment> doInBackground(String... params) {
            Socket socket = null;
            PrintWriter pw = null;
            BufferedReader br = null;
            List<Comment> list = null;
            try {
                socket = new Socket();
                SocketAddress socAddress = new InetSocketAddress("comment-server.example", MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);//5秒超时
                //向服务器端发送收集的数据,要向socket发送数据需要
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                //写入到流并且不缓存，可以保证马上将数据提交给服务器段
                pw.println(params[0]);
                //从服务器端接收响应的信息,需要socket的输入流，
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The whole reply must arrive as a single line; readLine blocks until a newline or
                // the server closes the stream.
                String br_result = br.readLine();
                br_result = AES.Decrypt(br_result);
                if (br_result == null)
                    return null;
                Json_ServerSend JsonS = JSON.parseObject(br_result, Json_ServerSend.class);
                if (JsonS == null)
                    return null;

                list = JsonS.getCommentList();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes writer, reader and socket whether or not the exchange succeeded.
                try {
                    //关闭流
                    if (pw != null)
                        pw.close();
                    if (br != null)
                        br.close();
                    //关闭套接字
                    if (socket != null)
                        socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }


        @Override
        protected void onPostExecute(List<Comment> result) {
            // Null means a network or parse failure: mode 1 stops the spinner, mode 2 goes back to
            // STATUS 1 so load-more can retry, mode 3 resets the row to 1 so its replies can be
            // requested again.
            if(result==null){
                if(type==1){
                    if(swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if(type==2){
                    myRecyclerAdapter.STATUS=1;
                    return;
                }
                if(type==3){
                    myRecyclerAdapter.isLoadingList.set(position,1);
                    myRecyclerAdapter.notifyDataSetChanged();
                    return;
                }
            }
            if(result.size()!=0){
                // Marks each comment as 1 and each of its replies as 2, e.g. two comments with 3
                // and 0 replies give [1, 2, 2, 2, 1].
                List<Integer> typeList=new ArrayList<Integer>();
                for (int i = 0; i < result.size(); i++) {
                    typeList.add(1);
                    if(result.get(i).getItemList()!=null) {
                        int size = result.get(i).getItemList().size();
                        if (size != 0) {
                            for (int j = 0; j < size; j++) {
                                typeList.add(2);
                            }
                        }
                    }
                }
            }
            switch (type) {
                case 1:
                    myRecyclerAdapter.changecomment(result);
                    swipeRefreshLayout.setRefreshing(false);
                    // Fewer than the 8 requested means the server has no further pages, so STATUS
                    // 3 stops later load-more calls.
                    if (result.size() < 8)
                        myRecyclerAdapter.STATUS=3;
                    else
                        myRecyclerAdapter.STATUS=1;
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    myRecyclerAdapter.insertcomment(result);
                    swipeRefreshLayout.setRefreshing(false);
                    if (result.size() < 8)
                        myRecyclerAdapter.STATUS=3;
                    else
                        myRecyclerAdapter.STATUS=1;
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    if(result.size()!=0)
                        myRecyclerAdapter.insertitemcomment(Parent,result);
                    // Takes the reply count from the first returned comment's item list. An empty
                    // reply, or fewer than the 6 requested, marks the row as fully loaded (3).
                    if(result.size()==0||result.get(0).getItemList().size()<6)
                        myRecyclerAdapter.isLoadingList.set(position,3);
                    else
                        myRecyclerAdapter.isLoadingList.set(position,1);
                    myRecyclerAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }
}
