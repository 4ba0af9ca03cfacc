/*
 * Builds the app's main screen: a three-page pager switched by a bottom tab bar, and a side drawer
 * whose header shows the signed-in account. onCreate sets the storage paths and the static "user"
 * preferences first, because init_header reads both. It then builds the navigation, fills the
 * header and calls refreshInfo, in that order. The home page is a 12-span grid fed by JsonLoader.
 * The second page holds a nested three-page pager whose subpages are built only on first visit,
 * guarded by flags. The header comes from preferences, a cached photo file, or userTask, an
 * encrypted one-line socket exchange whose reply is written back into preferences for offline use.
 */
package com.example.administrator.client;

import Adapter.MyPagerAdapter;
import Adapter.MyRecyclerAdapter;

import Bean.AccountInfo;
import Bean.Json_ClientSend;
import Bean.Json_Local;
import Bean.Json_ServerSend;
import Bean.MyMath_Rate;

import Task.ImageLoaderX;
import Task.JsonLoader;
import Task.JsonLoaderLocal;

import Util.AES;
import Util.MyMath;
import Util.MyNetwork;

import Widget.MyViewPager;
import Widget.PageIndicatorM;
import Widget.RoundImageViewX;
import Widget.SmoothCheckBox;
import Widget.SpacesDecoration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Returns the status bar height in pixels, or 0 if any step fails. A platform-internal
     * resource class is loaded by reflection, and its status_bar_height field gives an int
     * resource id. getDimensionPixelSize then turns that id into pixels. Every exception is caught
     * and logged, so callers must treat 0 as "unknown".
     */
    public static int getStatusBarHeight(Context context){
        int height = 0;
        try{
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds the id as an Integer; toString and parseInt turn it back into the
            // int that getDimensionPixelSize needs.
            int x = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(x);
        }catch (Exception e1){
            e1.printStackTrace();
        }
        return height;
    }

    /**
     * Fetches the stored account from the server in the background. doInBackground returns the
     * decrypted JSON reply, or the sentinel "-1" on any failure. onPostExecute, which runs on the
     * UI thread, fills the drawer header and caches the fields.
     */
    public class userTask extends AsyncTask<String,Integer,String>{
        @Override
        protected String doInBackground(String... params) {
            Socket Req_socket = null;
            PrintWriter Req_writer = null;
            BufferedReader Req_reader = null;
            try {
                Json_ClientSend jsonC = new Json_ClientSend();
                jsonC.setStatus(5);
                AccountInfo accountinfo = new AccountInfo();
                // -1 is the getInt default, so a missing stored id ends the task before any socket
                // is opened.
                int Id = sharedPreferences.getInt("userId",-1);
                if (Id == -1)
                    return "-1";
                accountinfo.setId(Id);
                jsonC.setAccountinfo(accountinfo);
                // The request is fastjson text encrypted with AES.Encrypt. It goes out with
                // println, and the reply is read with readLine, so both sides exchange exactly one
                // line each.
                String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
                Req_socket = new Socket();
                SocketAddress socAddress = new InetSocketAddress(static_socketaddress,static_UpdatePort);
                Req_socket.setTcpNoDelay(true);
                // Only the connect step is bounded by static_Timeout (5000 ms); no read timeout is
                // set on the socket.
                Req_socket.connect(socAddress,static_Timeout);
                // Auto-flush is true, so println pushes the line out at once instead of waiting in
                // the BufferedWriter.
                Req_writer = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(Req_socket.getOutputStream())), true);
                Req_writer.println(jsonString);
                Req_reader = new BufferedReader(new InputStreamReader(Req_socket.getInputStream()));
                String br_result = Req_reader.readLine();
                String result = AES.Decrypt(br_result);
                // A null decrypt result is mapped to the same "-1" sentinel, so onPostExecute
                // checks one value for every failure.
                if (result == null)
                    return "-1";
                return result;
            }catch (Exception e){
                e.printStackTrace();
                return "-1";
            }
            finally {
                // Writer, reader and socket are closed in that order, each only if it was created
                // before a failure.
                try{
                    if (Req_writer!=null) Req_writer.close();
                    if (Req_reader!=null) Req_reader.close();
                    if (Req_socket!=null) Req_socket.close();
                }catch (IOException i){
                    i.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Three things must hold: the reply is not the sentinel, it is not empty, and the user
            // is still logged in. Login is checked again because it may have changed while the
            // request was in flight.
            if (!result.equals("-1") && !result.isEmpty() && sharedPreferences.getBoolean("Login",false)) {
                Json_ServerSend JsonS = JSON.parseObject(result, Json_ServerSend.class);
                // static_InitHead stays true for the life of the process. After this, refreshInfo
                // and later drawer openings reuse the cached values and send no further requests.
                static_InitHead = true;
                AccountInfo accountInfo = JsonS.getAccountinfo();
                username.setVisibility(View.VISIBLE);
                username.setText(accountInfo.getName());
                usercoin.setVisibility(View.VISIBLE);
                usercoin.setText("茶点心券: " + accountInfo.getCoin());
                userrategroup.setVisibility(View.VISIBLE);
                // The level shown comes from MyMath.getRate applied to the account's EXP, not from
                // a field in the reply.
                MyMath_Rate myMath_rate = MyMath.getRate(accountInfo.getEXP());
                userrate.setText("等级: " + myMath_rate.getRate());
                // With no file position the default head drawable is shown; otherwise ImageLoaderX
                // loads the photo into the header view.
                if (accountInfo.getFile_position()==null) {
                    userphoto.setImageResource(R.drawable.head);
                }
                else {
                    new ImageLoaderX().loadImage(userphoto,accountInfo.getFile_position(),true,MainActivity.this);
                }
                // These cached values are what refreshInfo shows on later calls once
                // static_InitHead is set. commit writes them synchronously before onPostExecute
                // returns.
                editor.putString("username",accountInfo.getName());
                editor.putInt("usersex",accountInfo.getSex());
                editor.putInt("usercoin",accountInfo.getCoin());
                editor.putInt("userEXP",accountInfo.getEXP());
                editor.commit();
            }
        }
    }

    public Boolean hasSDcard(){
        // True only for MEDIA_MOUNTED, so read-only or absent external storage falls through to
        // the data directory branch.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Makes sure the user, image and tmp subfolders exist under one base folder and stores that
     * base in static_Path. External storage is used when mounted, otherwise the data directory.
     * Other code builds paths as static_Path + "/user/" + id, so this must run before those paths
     * are used.
     */
    public void initpath(){
        if (hasSDcard()) {
            File userDir = new File(Environment.getExternalStorageDirectory() + "/niliuchahui/user");
            if (!userDir.exists()) {
                // mkdirs also creates missing parent folders, so the base folder need not exist
                // beforehand.
                userDir.mkdirs();
            }
            File imageDir = new File(Environment.getExternalStorageDirectory() + "/niliuchahui/image");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            File tmpDir = new File(Environment.getExternalStorageDirectory() + "/niliuchahui/tmp");
            if (!tmpDir.exists()){
                tmpDir.mkdirs();
            }
            // static_Path has no trailing slash; every caller appends a path that starts with "/".
            static_Path = Environment.getExternalStorageDirectory()+"/niliuchahui";
        }
        else {
            File userDir = new File(Environment.getDataDirectory() + "/com.niliuchahui/user");
            if (!userDir.exists()) {
                userDir.mkdirs();
            }
            File imageDir = new File(Environment.getDataDirectory() + "/com.niliuchahui/image");
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            File tmpDir = new File(Environment.getDataDirectory() + "/com.niliuchahui/tmp");
            if (!tmpDir.exists()){
                tmpDir.mkdirs();
            }
            static_Path = Environment.getDataDirectory()+"/com.niliuchahui";
        }
    }

    /**
     * Sets all four margins in pixels, then requests a new layout so they take effect. If the
     * view's layout params do not support margins, nothing changes.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Read and cleared only in onResume; when true, the next resume reloads the drawer header
     * through refreshInfo.
     */
    public static boolean static_refresh_head = false;
    /**
     * Becomes true once userTask has filled the header from a server reply, and stops further
     * account requests in this process.
     */
    public static boolean static_InitHead = false;
    private DrawerLayout drawerLayout;
    private NavigationView navigation;
    /**
     * Static, so it can be reached without an activity reference; init_header reassigns it on
     * every onCreate.
     */
    public static RoundImageViewX userphoto;
    public AppCompatTextView username;
    public AppCompatTextView userrate;
    public AppCompatTextView usercoin;
    public LinearLayout userrategroup;

    /**
     * Static and assigned at the start of onCreate. userTask, refreshInfo and the edit handler all
     * read or write through these two fields, under the "user" preferences file.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public static String static_Path;
    public static final String static_socketaddress = "app-server.example";
    public static final int static_UpdatePort = 59223;
    public static final int static_UploadPort = 16130;
    /**
     * Connect timeout in milliseconds for the sockets to the app's server.
     */
    public static final int static_Timeout = 5000;
    public static final int static_version = 1;
    public static final String static_versionname = "0.0.1";

    private LinearLayout footerView;
    private TextView TV1,TV2,TV3,TV2_1,TV2_2,TV2_3;
    private MyViewPager viewPager;
    private View view1,view2,view3;
    private View view2_1,view2_2,view2_3;
    private List<View> viewList;
    private List<View> viewList2;

    /**
     * Filled with the screen size in onCreate. It sizes the footer and the indicator and is passed
     * to every MyRecyclerAdapter and SpacesDecoration.
     */
    private DisplayMetrics m;

    private RecyclerView recyclerView,recyclerView2_1,recyclerView2_2,recyclerView2_3;
    private SwipeRefreshLayout swipeRefreshLayout,swipeRefreshLayout2_1,swipeRefreshLayout2_3;
    private MyRecyclerAdapter recyclerAdapter,recyclerAdapter2_1,recyclerAdapter2_3;
    private GridLayoutManager gridLayoutManager,gridLayoutManager2_1,gridLayoutManager2_3;
    private JsonLoader jsonLoader,jsonLoader2_1;
    private JsonLoaderLocal jsonLoader2_3;
    private PageIndicatorM Indicator;
    private ViewPager viewPager2;

    /**
     * One-time guards for the lazily built subpages of page two; once set, the matching init
     * method returns without doing anything.
     */
    private boolean InitView2_1 = false;
    private boolean InitView2_2 = false;
    private boolean InitView2_3 = false;

    private int resId[] = {R.drawable.pic1, R.drawable.pic2, R.drawable.pic3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initpath();
        // Preferences and the editor must exist before init_header and refreshInfo, which read
        // Login, userId and the cached fields.
        sharedPreferences = getSharedPreferences("user",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Both logs use elapsed nanoseconds plus 1,000,000,000 as the log tag. For example, 1500
        // ns elapsed gives the tag "1000001500".
        long oldtime = System.nanoTime();
        long newtime = System.nanoTime();
        Log.i(Long.toString(1000000000+newtime-oldtime),"zooooooooo");

        newtime = System.nanoTime();
        Log.i(Long.toString(1000000000+newtime-oldtime),"oooooooooo");

        //初始化m
        m = new DisplayMetrics();
        // Fills m with the display's width and height in pixels; the two logs that follow print
        // them.
        this.getWindowManager().getDefaultDisplay().getMetrics(m);
        Log.i(String.valueOf(m.widthPixels),"&&&&&&");
        Log.i(String.valueOf(m.heightPixels),"&&&&&&");
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //状态栏透明(需布局调整)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //FooterView 适配
        footerView = (LinearLayout) findViewById(R.id.FooterView);
        ViewGroup.LayoutParams para = footerView.getLayoutParams();
        // The footer tab bar is one sixteenth of the screen height, e.g. 1920 px tall gives 120
        // px.
        para.height = m.heightPixels / 16;
        footerView.setLayoutParams(para);
        TV1 = (TextView) findViewById(R.id.textView1);
        TV2 = (TextView) findViewById(R.id.textView2);
        TV3 = (TextView) findViewById(R.id.textView3);

        //初始化Pager view
        viewList = new ArrayList<View>();
        // All six page views are inflated here, but only view1, view2 and view3 go into the outer
        // pager. init2_1 later places view2_1, view2_2 and view2_3 into the nested pager inside
        // view2.
        view1 = View.inflate(MainActivity.this,R.layout.view1,null);
        view2 = View.inflate(MainActivity.this,R.layout.view2,null);
        view2_1 = View.inflate(MainActivity.this,R.layout.view2_1,null);
        view2_2 = View.inflate(MainActivity.this,R.layout.view2_2,null);
        view2_3 = View.inflate(MainActivity.this,R.layout.view2_3,null);
        view3 = View.inflate(MainActivity.this,R.layout.view3,null);

        TV2_1 = (TextView) view2.findViewById(R.id.text1);
        TV2_2 = (TextView) view2.findViewById(R.id.text2);
        TV2_3 = (TextView) view2.findViewById(R.id.text3);

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyPagerAdapter(viewList));
        // Pages one and two each have a button with the same id; both share one listener that
        // opens the drawer from the left.
        LinearLayout button = (LinearLayout) view1.findViewById(R.id.DrawerLayoutButton);
        LinearLayout button2 = (LinearLayout) view2.findViewById(R.id.DrawerLayoutButton);
        View.OnClickListener drawerlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        };
        button.setOnClickListener(drawerlistener);
        button2.setOnClickListener(drawerlistener);

        //Header画面
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each opening starts a new userTask unless the header is already loaded or the
                // user is logged out.
                if (static_InitHead || !sharedPreferences.getBoolean("Login",false))
                    return;
                userTask ut = new userTask();
                ut.execute();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // init_navigation must come first, because init_header inflates into the NavigationView it
        // finds. refreshInfo must come after init_header, because it writes to the header views
        // that init_header assigns.
        init_navigation();
        init_header();
        refreshInfo();

        init1();

        View.OnClickListener mylistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab moves the outer pager without animation (false) and paints its own
                // label in the theme color and the other two in grey.
                switch (v.getId()){
                    case R.id.textView1:
                        viewPager.setCurrentItem(0,false);
                        TV1.setTextColor(getResources().getColor(R.color.Theme));
                        TV2.setTextColor(getResources().getColor(R.color.fontgery));
                        TV3.setTextColor(getResources().getColor(R.color.fontgery));

                        break;
                    // init2_1 builds the nested pager only on the first click. The sub-tab
                    // listener below is still created and attached again on every click of this
                    // tab.
                    case R.id.textView2:

                        //初始化视图2
                        init2_1();
                        //点击监听
                        View.OnClickListener mylistener2 = new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                switch (v.getId()){
                                    case R.id.text1:
                                        if (swipeRefreshLayout.isRefreshing())
                                            swipeRefreshLayout.setRefreshing(false);
                                        viewPager2.setCurrentItem(0);
                                        // scroll with offset 0 snaps the indicator straight to the
                                        // chosen subpage; during a drag, onPageScrolled sends the
                                        // fractional offset instead.
                                        Indicator.scroll(0,0);
                                        break;
                                    case R.id.text2:
                                        viewPager2.setCurrentItem(1);
                                        Indicator.scroll(1,0);
                                        break;
                                    case R.id.text3:
                                        viewPager2.setCurrentItem(2);
                                        Indicator.scroll(2,0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        TV2_1.setOnClickListener(mylistener2);
                        TV2_2.setOnClickListener(mylistener2);
                        TV2_3.setOnClickListener(mylistener2);

                        viewPager.setCurrentItem(1,false);
                        TV2.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.Theme));
                        TV1.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.fontgery));
                        TV3.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.fontgery));
                        break;
                    case R.id.textView3:
                        viewPager.setCurrentItem(2,false);
                        TV3.setTextColor(getResources().getColor(R.color.Theme));
                        TV1.setTextColor(getResources().getColor(R.color.fontgery));
                        TV2.setTextColor(getResources().getColor(R.color.fontgery));
                        break;
                    default:
                        break;
                }
            }
        };

        TV1.setOnClickListener(mylistener);
        TV2.setOnClickListener(mylistener);
        TV3.setOnClickListener(mylistener);
    }

    /**
     * Sets up the home page: a 12-span grid, its adapter, spacing and pull-to-refresh. It starts
     * the first load only when a network is available.
     */
    private void init1(){

        //首页初始化
        recyclerView = (RecyclerView) view1.findViewById(R.id.recyclerView);
        //固定大小
        recyclerView.setHasFixedSize(true);
        //横向铺满12格
        gridLayoutManager = new GridLayoutManager(this ,12);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter takes the SCROLLVIEW view-type constant and the display metrics; the span
        // lookup below depends on the types this adapter reports.
        recyclerAdapter = new MyRecyclerAdapter(this,MyRecyclerAdapter.SCROLLVIEW,m);
        recyclerView.setAdapter(recyclerAdapter);
        //格视判定
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has 12 spans. The banner and the headers fill a row, a show stand takes
                // 4 of 12 so three fit per row, and hot points and navigation take half a row.
                switch(recyclerAdapter.getItemViewType(position)){
                    case MyRecyclerAdapter.SCROLLVIEW:
                    case MyRecyclerAdapter.MENU:
                        return 12;
                    case MyRecyclerAdapter.SHOWSTAND:
                        return 4;
                    case MyRecyclerAdapter.HOTPOINT:
                        return 6;
                    case MyRecyclerAdapter.NAVIGATION:
                        return 6;
                    default:
                        return 0;
                }
            }
        });
        recyclerView.addItemDecoration(new SpacesDecoration(MainActivity.this, 2,m,recyclerAdapter));

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view1.findViewById(R.id.swipeView);
        // The user must pull 300 px before a refresh starts.
        swipeRefreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕上下拉多少距离开始刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.Theme);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a network, jsonLoader reloads with argument 1 and presumably ends the
                // spinner itself. Without one, the spinner the pull turned on is stopped after
                // 2500 ms so it does not spin forever.
                if (MyNetwork.hasnetwork(MainActivity.this)) {
                    jsonLoader.refreshJsonByThread(1);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            }
        });
        // The refresh listener reads jsonLoader only when a pull happens, so creating the loader
        // after setting the listener is enough.
        jsonLoader = new JsonLoader(this,recyclerView,swipeRefreshLayout,recyclerAdapter,true);

        if (MyNetwork.hasnetwork(this)) {
            jsonLoader.refreshJsonByThread(1);
        }
    }

    /**
     * Builds page two on its first call: the nested pager, the indicator, the page-change handling
     * and subpage 2_1 with its grid, refresh and paging. Later calls return at once because of
     * InitView2_1.
     */
    private void init2_1(){
        if(!InitView2_1){
            InitView2_1 = true;
            //初始化viewpage
            viewList2 = new ArrayList<View>();
            viewList2.add(view2_1);
            viewList2.add(view2_2);
            viewList2.add(view2_3);

            viewPager2 = (ViewPager) view2.findViewById(R.id.viewpager);
            viewPager2.setAdapter(new MyPagerAdapter(viewList2));

            Indicator = (PageIndicatorM) view2.findViewById(R.id.linearLayout1);
            //适配
            ViewGroup.LayoutParams para = Indicator.getLayoutParams();
            // The indicator strip is one eighteenth of the screen height, e.g. 1920 px tall gives
            // about 106 px.
            para.height = m.heightPixels / 18;
            Indicator.setLayoutParams(para);

            viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The indicator follows the drag, e.g. position 0 with offset 0.5 is halfway
                    // toward subpage 1.
                    Indicator.scroll(position,positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // The selected subpage's label turns white and the others turn to the shadow
                    // color. Subpages 1 and 2 also run their own one-time init the first time they
                    // are selected.
                    switch (position) {
                        case 0:
                            // Leaving a refresh running on 2_1 would keep its spinner on after
                            // returning to it, so it is stopped on reselect.
                            if (swipeRefreshLayout2_1.isRefreshing())
                                swipeRefreshLayout2_1.setRefreshing(false);
                            TV2_1.setTextColor(Color.WHITE);
                            TV2_2.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.white_shadow));
                            TV2_3.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.white_shadow));
                            break;
                        case 1:
                            //初始化2_2
                            TV2_1.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.white_shadow));
                            TV2_2.setTextColor(Color.WHITE);
                            TV2_3.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.white_shadow));
                            init2_2();
                            break;
                        case 2:
                            //初始化2_3
                            TV2_1.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.white_shadow));
                            TV2_2.setTextColor(ContextCompat.getColor(MainActivity.this,R.color.white_shadow));
                            TV2_3.setTextColor(Color.WHITE);
                            init2_3();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            //view2_1 set
            recyclerView2_1 = (RecyclerView) view2_1.findViewById(R.id.recyclerView2_1);
            // Two columns; the span lookup below gives cards one column each and the footer both.
            gridLayoutManager2_1 = new GridLayoutManager(this,2);
            recyclerView2_1.setHasFixedSize(true);
            recyclerView2_1.setLayoutManager(gridLayoutManager2_1);
            recyclerAdapter2_1 = new MyRecyclerAdapter(this,MyRecyclerAdapter.CARDVIEW,m);
            recyclerView2_1.setAdapter(recyclerAdapter2_1);

            //格视判定
            gridLayoutManager2_1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The grid has 2 columns. The footer spans the full width and a card takes one
                    // column, giving two per row.
                    switch(recyclerAdapter2_1.getItemViewType(position)){
                        case MyRecyclerAdapter.FOOT:
                            return 2;
                        case MyRecyclerAdapter.CARDVIEW:
                            return 1;
                        default:
                            return 0;
                    }
                }
            });
            recyclerView2_1.addItemDecoration(new SpacesDecoration(MainActivity.this, 1,m,recyclerAdapter2_1));

            // Same 300 px pull distance and fallback as the home page, but the loader here is
            // called with argument 2.
            swipeRefreshLayout2_1 = (SwipeRefreshLayout) view2_1.findViewById(R.id.swipeView2_1);
            swipeRefreshLayout2_1.setColorSchemeResources(R.color.Theme);
            swipeRefreshLayout2_1.setDistanceToTriggerSync(300);// 设置手指在屏幕上下拉多少距离开始刷新
            swipeRefreshLayout2_1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //下拉刷新动作
                    if (MyNetwork.hasnetwork(MainActivity.this))
                        jsonLoader2_1.refreshJsonByThread(2);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout2_1.setRefreshing(false);
                            }
                        }, 2500);
                }
            });
            // The loader must exist before the first refresh below and before any scroll reaches
            // the end of the list.
            jsonLoader2_1 = new JsonLoader(this, recyclerView2_1, swipeRefreshLayout2_1, recyclerAdapter2_1);

            // The first page of cards loads at once when online; later pages come from the
            // end-of-list scroll check.
            if (MyNetwork.hasnetwork(this))
                jsonLoader2_1.refreshJsonByThread(2);

            //上拉
            recyclerView2_1.setOnScrollListener(new RecyclerView.OnScrollListener() {
                private int lastVisibleItem;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads the next page once scrolling stops with the last item visible.
                    // Example: with 20 items, lastVisibleItem 19 gives 19 + 1 == 20, which
                    // triggers getJsonByThread(2).
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == recyclerAdapter2_1.getItemCount()) {
                        if (MyNetwork.hasnetwork(MainActivity.this))
                            jsonLoader2_1.getJsonByThread(2);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Updated on every scroll step so that onScrollStateChanged, which gets no
                    // position, can compare the last visible item with the item count.
                    lastVisibleItem = gridLayoutManager2_1.findLastVisibleItemPosition();
                }
            });
        }
    }

    private void init2_2(){
    }

    /**
     * Builds subpage 2_3 once: a full-width list loaded by JsonLoaderLocal, an edit toggle that
     * saves the list to preferences, and a select-all checkbox that fills or clears the adapter's
     * checked positions.
     */
    private void init2_3(){
        if(!InitView2_3){
            InitView2_3 = true;
            final SmoothCheckBox checkBoxlead = (SmoothCheckBox) view2_3.findViewById(R.id.checkBox);
            recyclerView2_3 = (RecyclerView) view2_3.findViewById(R.id.recyclerView2_3);

            recyclerView2_3.setHasFixedSize(true);
            gridLayoutManager2_3 = new GridLayoutManager(this,2);
            recyclerView2_3.setLayoutManager(gridLayoutManager2_3);
            recyclerAdapter2_3 = new MyRecyclerAdapter(this,MyRecyclerAdapter.MENU,m);
            recyclerView2_3.setAdapter(recyclerAdapter2_3);
            gridLayoutManager2_3.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch(recyclerAdapter2_3.getItemViewType(position)){
                        // Both span both columns, so each item fills its own row.
                        case MyRecyclerAdapter.MENU:
                            return 2;
                        case MyRecyclerAdapter.GOODS:
                            return 2;
                        default:
                            return 0;
                    }
                }
            });

            swipeRefreshLayout2_3 = (SwipeRefreshLayout) view2_3.findViewById(R.id.swipeView2_3);
            swipeRefreshLayout2_3.setColorSchemeResources(R.color.Theme);
            swipeRefreshLayout2_3.setDistanceToTriggerSync(300);// 设置手指在屏幕上下拉多少距离开始刷新
            swipeRefreshLayout2_3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Unlike the other pages, this refresh is not gated on MyNetwork.hasnetwork;
                    // it always calls the loader with argument 4.
                    jsonLoader2_3.refreshJsonByThread(4);
                }
            });

            jsonLoader2_3 = new JsonLoaderLocal(this,recyclerView2_3,swipeRefreshLayout2_3,recyclerAdapter2_3);
            // The list loads as soon as the subpage is first selected, without waiting for a pull.
            jsonLoader2_3.refreshJsonByThread(4);

            final AppCompatTextView editbutton = (AppCompatTextView) view2_3.findViewById(R.id.edit);
            final AppCompatTextView paybutton = (AppCompatTextView) view2_3.findViewById(R.id.pay);
            View.OnClickListener clicklistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.edit:
                            // EDIT decides what a click does. Leaving edit mode saves the
                            // adapter's ViewList and count as a Json_Local under "shopJson" before
                            // redrawing, so edits persist. Entering edit mode only flips the flag
                            // and redraws.
                            if (recyclerAdapter2_3.EDIT){
                                editbutton.setText("编辑");
                                recyclerAdapter2_3.EDIT = false;
                                //更新Json
                                Json_Local JsonL = new Json_Local();
                                JsonL.setViewList(recyclerAdapter2_3.ViewList);
                                JsonL.setCount(recyclerAdapter2_3.count);
                                editor.putString("shopJson", JSON.toJSONString(JsonL));
                                editor.commit();
                                recyclerAdapter2_3.notifyDataSetChanged();
                            }else {
                                editbutton.setText("完成");
                                recyclerAdapter2_3.EDIT = true;
                                recyclerAdapter2_3.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            editbutton.setOnClickListener(clicklistener);
            paybutton.setOnClickListener(clicklistener);
            checkBoxlead.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean isChecked) {
                    //全选
                    if (smoothCheckBox.isChecked()) {
                        // Checking first clears the list, then adds every position from 0 to
                        // count-1, so no index is added twice. For example, 3 items give [0, 1,
                        // 2]. Unchecking empties the list; both paths redraw.
                        recyclerAdapter2_3.checkPositionlist.clear();
                        for (int i = 0; i < recyclerAdapter2_3.getItemCount(); ++i) {
                            recyclerAdapter2_3.checkPositionlist.add(new Integer(i));
                        }
                        recyclerAdapter2_3.notifyDataSetChanged();
                    }
                    if (!smoothCheckBox.isChecked()) {
                        recyclerAdapter2_3.checkPositionlist.clear();
                        recyclerAdapter2_3.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Fills the drawer header by picking the first case that matches. Logged out gives the default
     * photo, a sign-in prompt, and hidden coin and level. Logged in but offline gives the cached
     * photo and an offline message. Online but not yet loaded starts userTask. Otherwise the
     * header is filled from the values userTask cached, with 0 as the default coin and EXP.
     */
    private void refreshInfo(){
        if (!sharedPreferences.getBoolean("Login",false)){
            userphoto.setImageResource(R.drawable.head);
            username.setText("点头像登入");
            usercoin.setVisibility(View.INVISIBLE);
            userrategroup.setVisibility(View.INVISIBLE);
        }
        else if (!MyNetwork.hasnetwork(this)){
            getphoto();
            username.setText("网络走丢了>_<");
            usercoin.setVisibility(View.INVISIBLE);
            userrategroup.setVisibility(View.INVISIBLE);
        }
        else if (!static_InitHead){
            userTask ut = new userTask();
            ut.execute();
        }
        else{
            usercoin.setVisibility(View.VISIBLE);
            userrategroup.setVisibility(View.VISIBLE);
            username.setText(sharedPreferences.getString("username",""));
            usercoin.setText("茶点心券: " + String.valueOf(sharedPreferences.getInt("usercoin",0)));
            MyMath_Rate myMath_rate = MyMath.getRate(sharedPreferences.getInt("userEXP",0));
            userrate.setText("等级: " + myMath_rate.getRate());
        }
    }

    //只在无网络情况下使用
    private void getphoto(){
        // The photo file is named by the user id under static_Path/user, e.g. id 42 gives
        // static_Path + "/user/42". A missing id gives "/user/-1".
        File file = new File(static_Path + "/user/" +
                sharedPreferences.getInt("userId",-1));
        if (file.exists()){
            try{
                userphoto.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(file)));

            }catch (FileNotFoundException e){
                e.printStackTrace();
            }
        }else{
            userphoto.setImageResource(R.drawable.head);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so each request to refresh the header causes
        // exactly one refreshInfo call.
        if (static_refresh_head){
            static_refresh_head = false;
            refreshInfo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Only the option item is handled; it opens OptionActivity. Returning false means the drawer
     * does not mark the tapped item as selected.
     */
    private void init_navigation(){
        navigation = (NavigationView) findViewById(R.id.navigation);
        //item点击事件
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.nav_option:
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,OptionActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Inflates the drawer header, binds its views and fills placeholders. It sets the photo from
     * the cached file and routes photo taps to login or user info. It also sizes the top strip to
     * the status bar height. static_Path and sharedPreferences must already be set.
     */
    private void init_header(){
        //查找header 布局
        View headerLayout = navigation.inflateHeaderView(R.layout.header);
        userphoto = (RoundImageViewX) headerLayout.findViewById(R.id.userphoto);
        username = (AppCompatTextView) headerLayout.findViewById(R.id.username);
        userrate = (AppCompatTextView) headerLayout.findViewById(R.id.userrate);
        userrategroup = (LinearLayout) headerLayout.findViewById(R.id.userrategroup);
        usercoin = (AppCompatTextView) headerLayout.findViewById(R.id.usercoin);
        // Shows the literal text "null" when no name has been cached yet; refreshInfo overwrites
        // it right after.
        username.setText(sharedPreferences.getString("username","null"));
        userrate.setText("等级: 0");
        usercoin.setText("茶点心券: 0");

        File file = new File(static_Path + "/user/" +
                sharedPreferences.getInt("userId",-1));
        if (file.exists()){
            try{
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                // decodeStream returns null for a file it cannot decode, so an existing but
                // unreadable file still falls back to the default head.
                if (bitmap == null)
                    userphoto.setImageResource(R.drawable.head);
                else
                    userphoto.setImageBitmap(bitmap);
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }
        }else{
            userphoto.setImageResource(R.drawable.head);
        }


        //用户点击头像
        userphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same tap goes to LoginActivity while Login is false and to UserinfoActivity
                // once it is true.
                if (!sharedPreferences.getBoolean("Login",false)) {
                    //界面跳转:登入界面
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
                else {
                    //跳转:个人信息
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,UserinfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        //改变top大小
        LinearLayout top = (LinearLayout) headerLayout.findViewById(R.id.top);
        ViewGroup.LayoutParams para2 = top.getLayoutParams();
        // The top strip is as tall as the status bar, so header content starts below the
        // translucent status bar set in onCreate. The params object is changed in place without
        // setLayoutParams, and the new height applies at the next layout pass.
        para2.height = getStatusBarHeight(this);
    }

}
