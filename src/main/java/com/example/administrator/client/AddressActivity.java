/*
 * Shows the saved delivery addresses in a two-column grid and reloads them each time the screen
 * returns to the front. onCreate wires the RecyclerView, its adapter and a JsonLoaderLocal that
 * fills them. onResume also runs right after onCreate, so it triggers the first load. The static
 * updateAddress flag passes news from the edit screen: that screen sets it after committing a
 * change, and onResume shows a toast once and clears it.
 */
package com.example.administrator.client;

import Adapter.MyRecyclerAdapter;

import Task.JsonLoaderLocal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class AddressActivity extends AppCompatActivity {
    private GridLayoutManager gridLayoutManager;
    private MyRecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private JsonLoaderLocal   jsonLoader;
    /**
     * Static so the edit screen can set it without a reference to this activity. It is cleared in
     * onResume, so the toast shows only once per change.
     */
    public static Boolean updateAddress=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        //为了获得设备屏幕宽度
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);//RecyclerView的大小不会轻易改变

        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        //初始化适配器
        recyclerAdapter = new MyRecyclerAdapter(this, 5,m);
        recyclerView.setAdapter(recyclerAdapter);

        // Address rows and the add-address row fill the whole row of this 2-column grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (recyclerAdapter.getItemViewType(position))
                {
                    case MyRecyclerAdapter.ADDRESS:
                    case MyRecyclerAdapter.ADDADDRESS:
                        return 2;//一行占两个格子
                    // Every other view type takes one of the two cells, so two such items share a
                    // row.
                    default:return 1;
                }
            }
        });

        jsonLoader = new JsonLoaderLocal(this,recyclerView, recyclerAdapter);
    }

    protected void onResume()
    {
        super.onResume();
        if (updateAddress== true) {
            Toast.makeText(this,"更新成功",Toast.LENGTH_SHORT).show();
            updateAddress=false;
        }
        jsonLoader.refreshJsonByThread(5);
    }


}
