/*
 * Fills the adapter from JSON earlier saved in MainActivity's shared preferences rather than from
 * the network. View 4 reads the "shopJson" entry and sets the count and item list; view 5 reads
 * "addressJson" and sets the address list. Parsing runs on the calling thread, and a missing entry
 * or a null parse result leaves the adapter unchanged.
 */
package Task;

import Adapter.MyRecyclerAdapter;

import Bean.Json_Local;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.administrator.client.MainActivity;

public class JsonLoaderLocal {
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyRecyclerAdapter myRecyclerAdapter;

    //创建
    public JsonLoaderLocal(Context context, RecyclerView recyclerView,MyRecyclerAdapter myRecyclerAdapter) {
        this.recyclerView=recyclerView;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
    }

    //refresh
    public JsonLoaderLocal(Context context, RecyclerView recyclerView,SwipeRefreshLayout swipeRefreshLayout,MyRecyclerAdapter myRecyclerAdapter) {
        this.recyclerView=recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.context = context;
        this.myRecyclerAdapter = myRecyclerAdapter;
    }

    //传输刷新命令
    public void refreshJsonByThread(int view) {

        if(view==4){
            String json=MainActivity.sharedPreferences.getString("shopJson","-1");
            // "-1" is the default returned when nothing has been stored, so the adapter keeps its
            // current data.
            if(!json.equals("-1")){
                Log.i(json,"h");
                Json_Local JsonL=JSON.parseObject(json, Json_Local.class);
                if (JsonL!=null) {
                    myRecyclerAdapter.setcount(JsonL.getCount());
                    myRecyclerAdapter.changeitem(JsonL.getViewList());
                    // Null when the instance was built with the first constructor.
                    if(swipeRefreshLayout!=null)
                        swipeRefreshLayout.setRefreshing(false);
                    myRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }
        else if(view==5){
            // Unlike view 4, this branch never touches the spinner.
            String json=MainActivity.sharedPreferences.getString("addressJson","-1");
            if(!json.equals("-1")){
                Log.i(json,"h");
                Json_Local JsonL=JSON.parseObject(json, Json_Local.class);
                if (JsonL!=null) {
                    myRecyclerAdapter.changeaddress(JsonL.getAddressList());
                    myRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
