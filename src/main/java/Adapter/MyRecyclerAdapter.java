/*
 * Drives one RecyclerView for several different screens, chosen by the mode passed to the
 * constructor: a fixed 14-row home page, a card grid of goods with a footer, an editable cart
 * list, a two-level comment thread with a footer, and an address list ending in an "add" row.
 * getItemCount and getItemViewType turn the mode and the current data into a row count and a
 * per-row layout. onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it
 * from the shared lists. Callers replace or extend those lists through the change/insert methods,
 * and they must call notifyDataSetChanged themselves, because those methods do not notify. The
 * comment mode also keeps a flattened row index, typeList, and a per-comment loading flag,
 * isLoadingList; both must be rebuilt whenever CommentList changes.
 */
package Adapter;

import Bean.Comment;
import Bean.Goods;
import Bean.ItemComment;
import Bean.Json_Local;
import Bean.MyMath_Rate;
import Bean.Receiver;

import Task.ImageLoaderX;
import Task.JsonLoaderComment;

import Util.DisplayUtil;
import Util.MyMath;

import Widget.CircleIndicator;
import Widget.RoundImageViewX;
import Widget.RoundedLetterView;
import Widget.SmoothCheckBox;
import Widget.TagImageSpan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.administrator.client.AddressinfoActivity;
import com.example.administrator.client.BuyActivity;
import com.example.administrator.client.CommentActivity;
import com.example.administrator.client.MainActivity;
import com.example.administrator.client.R;
import com.example.administrator.client.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viewPager.LoopViewPager;

/**
 * Each integer constant below works both as a screen mode passed to the constructor and as a view
 * type returned by getItemViewType. The value 5 means the address-list mode when it is used as a
 * mode, and the show-stand row when it is used as a view type.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Screen metrics used to size holders and the footer in pixels. All of these sizes use integer
     * arithmetic.
     */
    private DisplayMetrics m;
    /**
     * The screen mode, fixed at construction. Every switch in getItemCount, getItemViewType and
     * onBindViewHolder branches on it.
     */
    private int type;
    private Context context;
    private ImageLoaderX imageLoader;
    /**
     * Map keys for typeList entries, assigned only in GOODS mode: own_position is the index within
     * its own level, parent_position is the parent comment's index for a reply, and tree_rate
     * holds 1 for a comment and 2 for a reply. In other modes they stay null.
     */
    private String own_position;
    private String parent_position;
    private String tree_rate;
    /**
     * Text colours for comment tags 1 and 2, read from resources only in GOODS mode.
     */
    private int TAG1;
    private int TAG2;
    /**
     * Background colour of the reply prefix that is inserted into the comment input.
     */
    private int ThemeColor;
    public Boolean checkAll = false;
    /**
     * When true, cart rows show the quantity editor and the delete control; otherwise the editor
     * is hidden.
     */
    public Boolean EDIT = false;
    /**
     * Set by changeitem; the banner row rebuilds its pager only while this is true, and then
     * clears it, so the pager is rebuilt once per data change instead of on every bind.
     */
    private Boolean scrollrefresh = false;
    /**
     * Auto-scroll timer for the banner. It is public so that the owner can cancel it; a rebuild
     * cancels the previous one before creating a new timer.
     */
    public Timer timer = null;
    /**
     * Load state of each comment's "more replies" row, indexed like CommentList: 1 shows "load
     * more", 2 shows loading, 3 collapses the row. It must stay the same length as CommentList,
     * which insertcomment and changecomment ensure.
     */
    public List<Integer> isLoadingList;
    /**
     * Visibility of the four navigation rows (rows 1..4) in SCROLLVIEW mode, read at index
     * position-1.
     */
    private List<Boolean> visible;
    /**
     * Groups of goods. Group 0 feeds the banner, the cards and the cart; group 1 feeds the
     * show-stand rows; group 2 feeds the hot-point rows. Binding checks how many groups exist
     * before it reads groups 1 and 2.
     */
    public List<List<Goods>> ViewList;
    private List<Receiver> AddressList;
    public List<Comment> CommentList;
    /**
     * Flattened comment tree. Entry n describes adapter row n: either a top-level comment or one
     * reply. It is rebuilt by changetypeList.
     */
    private List<HashMap<String, Integer>> typeList;
    /**
     * Quantity of each cart row, parallel to ViewList group 0. It is supplied by setcount and
     * edited in place by the plus and minus controls.
     */
    public List<Integer> count;
    /**
     * Adapter positions of the checked cart rows, held as boxed Integers. Removal passes an
     * Integer object so that it removes by value rather than by index.
     */
    public List<Integer> checkPositionlist;
    private Goods bean;
    /**
     * Footer state read by the footer binding: -1 shows footerView, 0 hides everything, 1 and 2
     * show the loading text with the spinner, 3 shows the end-of-list text.
     */
    public int STATUS = 0;
    /**
     * Created by the banner binding. It runs on the thread that binds, so messages from the timer
     * thread move the pager on the UI thread.
     */
    public Handler handler = null;
    /**
     * View types for an address row and for the trailing "add address" row. They are used only in
     * mode 5.
     */
    public static final int ADDRESS = 10;
    public static final int ADDADDRESS = 11;
    /**
     * FOOT is 0, so a footer row and a list of size zero share a value only by coincidence of
     * numbering. The other constants continue from 1 to 9.
     */
    public static final int FOOT = 0;
    public static final int SCROLLVIEW = 1;
    public static final int CARDVIEW = 2;
    public static final int MENU = 3;
    public static final int GOODS = 4;
    public static final int SHOWSTAND = 5;
    public static final int HOTPOINT = 6;
    public static final int NAVIGATION = 7;
    public static final int COMMENT = 8;
    public static final int COMMENTITEM = 9;


    /**
     * Allocates only the lists that the chosen mode reads. Any list that a mode does not allocate
     * stays null, so calling a mode-specific method in another mode can fail.
     */
    public  MyRecyclerAdapter(Context context, int type, DisplayMetrics m){
        this.context=context;
        this.type=type;
        this.m=m;
        imageLoader=new ImageLoaderX();
        switch (type) {
            case SCROLLVIEW: {
                ViewList = new ArrayList<>();
                visible = new ArrayList<>();
                // Three visible navigation rows followed by one hidden row. This gives 4 entries,
                // one for each of rows 1..4 in getItemViewType.
                for (int i = 1; i <= 3; i++) {
                    visible.add(true);
                }
                for (int i = 1; i <= 1; i++) {
                    visible.add(false);
                }
                break;
            }

            case CARDVIEW:{
                ViewList = new ArrayList<>();
                break;
            }

            case MENU:{
                ViewList = new ArrayList<>();
                checkPositionlist=new ArrayList<>();
                break;
            }

            // GOODS mode sets up the comment thread: the typeList map keys and the tag and theme
            // colours resolved from resources.
            case GOODS:{
                CommentList=new ArrayList<>();
                typeList=new ArrayList<>();
                isLoadingList=new ArrayList<>();
                own_position="p";
                parent_position="pp";
                tree_rate="t";
                TAG1=ContextCompat.getColor(context,R.color.commentTAG1);
                TAG2=ContextCompat.getColor(context,R.color.commentTAG2);
                ThemeColor=ContextCompat.getColor(context,R.color.Theme);
                break;
            }

            // Mode 5 is the address list and needs only AddressList. Its rows use view types
            // ADDRESS and ADDADDRESS, not 5.
            case 5:{
                AddressList=new ArrayList<>();
                break;
            }
        }

    }


    /**
     * Shares an existing image loader and allocates none of the mode lists. The caller must
     * therefore supply data through the change methods before any count or bind reads them.
     */
    public MyRecyclerAdapter(Context context, int type, DisplayMetrics m, ImageLoaderX imageLoader){
        this.context=context;
        this.type=type;
        this.m=m;
        this.imageLoader=imageLoader;
    }

    /**
     * Footer row shared by the card and comment modes. Its appearance is driven entirely by
     * STATUS.
     */
    public class FOOT_Holder extends RecyclerView.ViewHolder{
        private FrameLayout footer;
        private RelativeLayout footerContain;
        private TextView footerText;
        private RelativeLayout footerView;
        private ProgressBar progressBar;
        ViewGroup.LayoutParams para;

        public FOOT_Holder(View item){
            super(item);
            footer=(FrameLayout)item.findViewById(R.id.footer);
            footerContain=(RelativeLayout) item.findViewById(R.id.footerContain);
            footerText=(TextView) item.findViewById(R.id.footerText);
            footerView=(RelativeLayout) item.findViewById(R.id.footerView);
            progressBar=(ProgressBar)item.findViewById(R.id.progressBar);
            // The layout params are kept so that binding can set the footer height directly for
            // the loading and end states.
            para=footer.getLayoutParams();
        }
    }
    public class SCROLLVIEW_Holder extends RecyclerView.ViewHolder{
        private LinearLayout linearLayout;
        private HorizontalScrollView scrollview;
        private LoopViewPager viewPager;
        private CircleIndicator circleIndicator;

        /**
         * In SCROLLVIEW mode the pager takes 20% of the screen height and the indicator takes one
         * sixth of that; for example, 1920 px gives a 384 px pager and a 64 px indicator.
         */
        public SCROLLVIEW_Holder(View item){
            super(item);
            viewPager=(LoopViewPager)item.findViewById(R.id.viewpager_custom);
            circleIndicator=(CircleIndicator) item.findViewById(R.id.indicator_custom);
            switch (type){
                case SCROLLVIEW:{
                    ViewGroup.LayoutParams para1 = viewPager.getLayoutParams();
                    para1.height= m.heightPixels*20/100;
                    ViewGroup.LayoutParams para2 = circleIndicator.getLayoutParams();
                    para2.height=para1.height/6;
                    break;
                }
            }
        }
    }

    public class CARDVIEW_Holder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;
        private LinearLayout cardView;
        private ImageView imageView;
        private TextView textView;
        private ImageView imageButton;
        private TextView amount;
        private TextView price;

        /**
         * Each card is half the screen wide and 6/5 as tall as it is wide; on a 1080 px wide
         * screen that is 540 by 648 px.
         */
        public CARDVIEW_Holder(View item){
            super(item);
            cardView=(LinearLayout)item.findViewById(R.id.cardView);
            imageView=(ImageView)item.findViewById(R.id.imageView5);
            textView= (TextView) item.findViewById(R.id.textView);
            imageButton=(ImageView)item.findViewById(R.id.imageButton);
            amount=(TextView)item.findViewById(R.id.amount1);
            price=(TextView)item.findViewById(R.id.price);
            ViewGroup.LayoutParams para = cardView.getLayoutParams();
            para.width=m.widthPixels/2;
            para.height=para.width*6/5;

        }
    }

    public class MENU_Holder extends RecyclerView.ViewHolder{
        private LinearLayout menu;
        private TextView textView;
        private TextView menuname;


        public MENU_Holder(View item){
            super(item);
            menu=(LinearLayout)item.findViewById(R.id.menu);
            textView=(TextView) item.findViewById(R.id.textView);
            menuname=(TextView) item.findViewById(R.id.menuname);
        }
    }


    /**
     * Cart row: checkbox, image, description, price and quantity, plus an editor (decrease, value,
     * increase, delete) that is visible only in EDIT mode.
     */
    public class GOODS_Holder extends RecyclerView.ViewHolder{
        private SmoothCheckBox checkBox;
        private ImageView imageView;
        private TextView content;
        private TextView price;
        private TextView amount;
        private TextView textView3;
        private TextView textView4;
        private LinearLayout editcontent;
        private TextView remove;
        private TextView add;

        public GOODS_Holder(View item){
            super(item);

            checkBox=(SmoothCheckBox)item.findViewById(R.id.checkBox);
            imageView=(ImageView)item.findViewById(R.id.imageView);
            content=(TextView)item.findViewById(R.id.content);
            price=(TextView)item.findViewById(R.id.price);
            amount=(TextView)item.findViewById(R.id.amount);
            textView3=(TextView)item.findViewById(R.id.textView3);
            textView4=(TextView)item.findViewById(R.id.textView4);
            editcontent=(LinearLayout)item.findViewById(R.id.editcontent);
            remove=(TextView)item.findViewById(R.id.remove);
            add=(TextView)item.findViewById(R.id.add);
        }
    }

    public class SHOWSTAND_Holder extends RecyclerView.ViewHolder{
        /**
         * Scans getItemViewType for the first SHOWSTAND row when the holder is constructed. In
         * SCROLLVIEW mode this yields 6, so rows 6..8 map to group 1 entries 0..2.
         */
        private int firstposition=getfirstviewposition(SHOWSTAND);
        private CardView showStand;
        private ImageView imageView;
        private TextView textView;
        private TextView textView2;

        public SHOWSTAND_Holder(View item){
            super(item);
            showStand=(CardView)item.findViewById(R.id.showStand);
            imageView=(ImageView)item.findViewById(R.id.imageView);
            textView=(TextView)item.findViewById(R.id.textView);
            textView2=(TextView)item.findViewById(R.id.textView2);
        }
    }

    public class HOTPOINT_Holder extends RecyclerView.ViewHolder{
        /**
         * Same scan for HOTPOINT. In SCROLLVIEW mode it yields 10, so rows 10..13 map to group 2
         * entries 0..3.
         */
        private int firstposition=getfirstviewposition(HOTPOINT);
        private CardView hoppoint;
        private ImageView imageView;
        private TextView textView;

        public HOTPOINT_Holder(View item){
            super(item);
            hoppoint=(CardView)item.findViewById(R.id.hoppoint);
            imageView=(ImageView)item.findViewById(R.id.imageView);
            textView=(TextView)item.findViewById(R.id.textView);
            // Half the screen wide and 5/7 as tall as it is wide, in integer math: 1080 px gives
            // 540 by 385 px.
            ViewGroup.LayoutParams para = hoppoint.getLayoutParams();
            para.width=m.widthPixels/2;
            para.height=para.width*5/7;
        }
    }
    public class NAVIGATION_Holder extends RecyclerView.ViewHolder{
        private LinearLayout navigation;
        private RoundedLetterView imageView;
        private TextView textView;

        public NAVIGATION_Holder(View item){
            super(item);
            navigation=(LinearLayout)item.findViewById(R.id.navigation);
            imageView=(RoundedLetterView) item.findViewById(R.id.imageview);
            textView=(TextView)item.findViewById(R.id.textview);
        }
    }

    /**
     * Top-level comment row. Tapping its floor area starts a reply to that comment.
     */
    public class COMMENT_Holder extends RecyclerView.ViewHolder{
        private LinearLayout commentLinearLayout;
        private LinearLayout commentFloor;
        private AppCompatTextView tag;
        private RoundImageViewX userphoto;
        private AppCompatTextView rate;
        private LinearLayout comment;
        private AppCompatTextView name;
        private AppCompatTextView commentContent;
        private AppCompatTextView floorMask;
        private AppCompatTextView time;

        public COMMENT_Holder(View item){
            super(item);
            commentFloor=(LinearLayout)item.findViewById(R.id.commentFloor);
            tag=(AppCompatTextView) item.findViewById(R.id.tag);
            userphoto=(RoundImageViewX)item.findViewById(R.id.userphoto);
            rate=(AppCompatTextView)item.findViewById(R.id.rate);
            comment=(LinearLayout)item.findViewById(R.id.comment);
            name=(AppCompatTextView)item.findViewById(R.id.name);
            commentContent=(AppCompatTextView)item.findViewById(R.id.commentContent);
            floorMask=(AppCompatTextView)item.findViewById(R.id.FloorMask);
            time=(AppCompatTextView)item.findViewById(R.id.time);
        }
    }
    /**
     * Reply row under a comment. It also holds the "more replies" strip, which is shown only under
     * a parent's last reply.
     */
    public class COMMENTITEM_Holder extends RecyclerView.ViewHolder{
        private LinearLayout commentFloor;
        private LinearLayout comment;
        private RoundImageViewX userphoto;
        private AppCompatTextView name;
        private AppCompatTextView commentContent;
        private AppCompatTextView time;
        private AppCompatTextView tag;
        private AppCompatTextView rate;
        private AppCompatTextView at_name;
        private LinearLayout more;
        private AppCompatTextView moretext;
        private LinearLayout commentLinearLayout;
        private LinearLayout moreLinearLayout;

        public COMMENTITEM_Holder(View item){
            super(item);
            commentFloor=(LinearLayout)item.findViewById(R.id.commentFloor);
            comment=(LinearLayout)item.findViewById(R.id.comment);
            userphoto=(RoundImageViewX)item.findViewById(R.id.userphoto);
            name=(AppCompatTextView)item.findViewById(R.id.name);
            commentContent=(AppCompatTextView)item.findViewById(R.id.commentContent);
            time=(AppCompatTextView)item.findViewById((R.id.time));
            tag=(AppCompatTextView) item.findViewById(R.id.tag);
            rate=(AppCompatTextView)item.findViewById(R.id.rate);
            at_name=(AppCompatTextView) item.findViewById(R.id.At_name);
            more=(LinearLayout)item.findViewById(R.id.more);
            moretext=(AppCompatTextView)item.findViewById(R.id.moretext);
            moreLinearLayout=(LinearLayout)item.findViewById(R.id.moreLinearLayout);
        }
    }
    /**
     * One saved receiver. Tapping it opens the address editor for that index.
     */
    public class ADDRESS_Holder extends RecyclerView.ViewHolder{
        private LinearLayout layout;
        private AppCompatTextView name;
        private AppCompatTextView phone;
        private AppCompatTextView address;

        public ADDRESS_Holder(View item){
            super(item);
            layout=(LinearLayout) item.findViewById(R.id.Layout);
            name=(AppCompatTextView)item.findViewById(R.id.name);
            phone=(AppCompatTextView)item.findViewById(R.id.phone);
            address=(AppCompatTextView)item.findViewById(R.id.address);
        }
    }

    public class ADDADDRESS_Holder extends RecyclerView.ViewHolder{
        private LinearLayout addlayout;
        public ADDADDRESS_Holder(View item){
            super(item);
            addlayout=(LinearLayout)item.findViewById(R.id.add);
        }

    }
    /**
     * Inflates the layout that matches the view type from getItemViewType. A type with no case,
     * such as the -1 fallback, yields a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view ;
        switch (viewType){
            case SCROLLVIEW:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scrollview,parent,false);
                holder=new SCROLLVIEW_Holder(view);
                break;
            }
            case CARDVIEW:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardview,parent,false);
                holder=new CARDVIEW_Holder(view);
                break;
            }
            case MENU:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu,parent,false);
                holder=new MENU_Holder(view);
                break;
            }
            case GOODS:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods,parent,false);
                holder=new GOODS_Holder(view);
                break;
            }
            case SHOWSTAND:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_showstand,parent,false);
                holder=new SHOWSTAND_Holder(view);
                break;
            }
            case HOTPOINT:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotpoint,parent,false);
                holder=new HOTPOINT_Holder(view);
                break;
            }
            case NAVIGATION:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_h,parent,false);
                holder=new NAVIGATION_Holder(view);
                break;
            }
            case COMMENT:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment,parent,false);
                holder=new COMMENT_Holder(view);
                break;
            }
            case COMMENTITEM:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commentitem,parent,false);
                holder=new COMMENTITEM_Holder(view);
                break;
            }
            case ADDRESS:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address,parent,false);
                holder=new ADDRESS_Holder(view);
                break;
            }
            case ADDADDRESS:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addaddress,parent,false);
                holder=new ADDADDRESS_Holder(view);
                break;
            }
            case FOOT:{
                view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer,parent,false);
                holder=new FOOT_Holder(view);
                break;
            }
            default:
                holder=null;
                break;
        }
        return holder;
    }

    /**
     * Fills whichever holder class arrives. The instanceof chain lets one method serve every mode,
     * and the reply branch may return early once its "more" strip is settled. Click listeners
     * capture the bound position; because every data change ends in notifyDataSetChanged, each
     * rebind replaces those listeners with current positions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof SCROLLVIEW_Holder){
            final SCROLLVIEW_Holder svHolder=(SCROLLVIEW_Holder)holder;
            switch (type){
                case SCROLLVIEW:{
                    // The pager is rebuilt only when data exists and changeitem has flagged a
                    // refresh. Rebinding a recycled banner otherwise leaves the existing pager and
                    // timer running.
                    if ((ViewList.size()!=0) && scrollrefresh) {
                        scrollrefresh=false;
                        List<View> viewList = new ArrayList<>();
                        // Builds one full-width, stretched image per group 0 item, each with its
                        // own click target.
                        for (int i = 0; i < ViewList.get(0).size(); i++) {
                            ImageView imageview = new ImageView(context);
                            ViewGroup.LayoutParams para = new ViewPager.LayoutParams();
                            para.width = m.widthPixels;
                            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageLoader.loadImage(imageview, ViewList.get(0).get(i).getSrc());
                            final int finalI = i;
                            imageview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    // Goods type 1 opens the purchase screen with the whole item
                                    // serialized under "Bean"; type 2 opens a web page with the
                                    // item's URL. Any other type does nothing on tap.
                                    if (ViewList.get(0).get(finalI).getType() == 1) {
                                        intent.setClass(context, BuyActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("Bean", ViewList.get(0).get(finalI));
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                    if (ViewList.get(0).get(finalI).getType() == 2) {
                                        intent.setClass(context, WebActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", ViewList.get(0).get(finalI).getUrl());
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            viewList.add(imageview);
                        }

                        // The indicator is attached after the adapter is set, so it sees the new
                        // page count.
                        LoopPagerAdapter mypageradapter = new LoopPagerAdapter(viewList);
                        svHolder.viewPager.setAdapter(mypageradapter);
                        svHolder.circleIndicator.setViewPager(svHolder.viewPager);
                        mypageradapter.notifyDataSetChanged();
                        // Message 1 advances the pager by one page. The pager type's name suggests
                        // that it wraps around past the last page.
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 1:
                                        svHolder.viewPager.setCurrentItem(svHolder.viewPager.getCurrentItem() + 1);
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        };


                            // Cancels any earlier timer first, so that a rebuild never leaves two
                            // timers advancing the same pager.
                            if (timer != null) {
                                timer.cancel();
                            }
                            // A daemon timer whose task first fires after 5 s and then every 5 s.
                            // It posts through the handler, because the task runs on the timer's
                            // own thread.
                            timer = new Timer(true);
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 1;
                                    if(handler!=null) {
                                        handler.sendMessage(message);
                                    }
                                }
                            }, 5000, 5000);
                    }
                    break;
                }
            }

        }

        // Card row n shows group 0 item n. The footer is the extra last row, so card positions
        // never reach past the list.
        if(holder instanceof CARDVIEW_Holder){
            CARDVIEW_Holder cvHolder=(CARDVIEW_Holder)holder;
            cvHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(context, BuyActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("Bean",ViewList.get(0).get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // Shows the name and the remaining stock, with the stock count followed by a suffix.
            imageLoader.loadImage(cvHolder.imageView,ViewList.get(0).get(position).getSrc());
            cvHolder.textView.setText(ViewList.get(0).get(position).getName());
            cvHolder.amount.setText(""+ViewList.get(0).get(position).getRest()+"件剩余");

        }
        // Footer appearance depends only on STATUS. A value outside -1..3 leaves the recycled
        // footer as it was last bound.
        if(holder instanceof FOOT_Holder){
            FOOT_Holder ftHolder=(FOOT_Holder)holder;
            switch (STATUS){
                case -1 :{
                    ftHolder.footerView.setVisibility(View.VISIBLE);
                    ftHolder.footerContain.setVisibility(View.INVISIBLE);
                    break;
                }
                case 0 :{
                    ftHolder.footerView.setVisibility(View.INVISIBLE);
                    ftHolder.footerContain.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1 :
                case 2 :{
                    // The height is a twentieth of the screen height, for example 96 px at 1920
                    // px.
                    ftHolder.para.height=m.heightPixels/20;
                    ftHolder.footerText.setText("正在加载.....");
                    ftHolder.footerView.setVisibility(View.INVISIBLE);
                    ftHolder.footerContain.setVisibility(View.VISIBLE);
                    ftHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                }
                case 3 :{
                    ftHolder.para.height=m.heightPixels/20;
                    ftHolder.footerText.setText("已经是底部了");
                    ftHolder.footerView.setVisibility(View.INVISIBLE);
                    ftHolder.footerContain.setVisibility(View.VISIBLE);
                    ftHolder.progressBar.setVisibility(View.INVISIBLE);
                    break;
                }
            }

        }

        // In SCROLLVIEW mode only rows 5 and 9 are headers. The break inside each if leaves the
        // switch, so row 5 never reaches the row 9 check.
        if(holder instanceof MENU_Holder){
            MENU_Holder mnHolder =(MENU_Holder)holder;
            switch (type){
                case SCROLLVIEW:{
                    if(position==5){
                        mnHolder.menuname.setText("即将揭晓");
                        mnHolder.textView.setText("查看更多");
                        break;
                    }

                    if(position==9){
                        mnHolder.menuname.setText("商品上新");
                        mnHolder.textView.setText("查看更多");
                        break;
                    }
                }
            }
        }

        // Binds a cart row from ViewList group 0 and count, both indexed by position.
        if(holder instanceof GOODS_Holder){
            final GOODS_Holder gdHolder=(GOODS_Holder) holder;
            // The tag holds the row's position, so the check listener can test membership in
            // checkPositionlist.
            gdHolder.checkBox.setTag(new Integer(position));
            if(checkPositionlist!=null) {
                gdHolder.checkBox.setChecked(checkPositionlist.contains(new Integer(position)));
            }
            else{
                gdHolder.checkBox.setChecked(false);
            }
            // The listener is attached after the checked state has been restored from
            // checkPositionlist.
            onchecked(gdHolder,position);
            // The image is requested only while a network is active; offline rows keep whatever
            // image the view had.
            if(hasnetwork()) {
                imageLoader.loadImage(gdHolder.imageView, ViewList.get(0).get(position).getSrc());
            }
            gdHolder.content.setText(ViewList.get(0).get(position).getContent());
            gdHolder.price.setText("¥1");
            gdHolder.amount.setText("x"+count.get(position).toString());

            // In edit mode a single listener serves all three controls and tells them apart by
            // comparing the clicked view.
            if(EDIT){
                gdHolder.editcontent.setVisibility(View.VISIBLE);
                gdHolder.textView3.setText(count.get(position).toString());
                View.OnClickListener listener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v==gdHolder.remove) {
                            int i =count.get(position);
                            // The quantity never goes below 1: at 1, decrease does nothing; at 3,
                            // it becomes 2.
                            if (i > 1){
                                count.set(position,i-1);
                                notifyDataSetChanged();
                            }
                        }
                        if(v==gdHolder.add) {
                            count.set(position,count.get(position)+1);
                            notifyDataSetChanged();
                        }
                        if(v==gdHolder.textView4) {
                            // Deleting removes the row from both parallel lists at the same index,
                            // so goods and quantities stay aligned.
                            ViewList.get(0).remove(position);
                            count.remove(position);
                            // checkPositionlist holds row indexes too: the deleted row's mark goes,
                            // and the marks after it move up one with their rows.
                            checkPositionlist.remove(new Integer(position));
                            for(int j=0;j<checkPositionlist.size();j++) {
                                if(checkPositionlist.get(j)>position)
                                    checkPositionlist.set(j,checkPositionlist.get(j)-1);
                            }
                            // After a delete, the remaining goods and quantities are written to
                            // shared preferences as JSON under "shopJson" and committed, before
                            // the list refreshes.
                            Json_Local JsonL=new Json_Local();
                            JsonL.setViewList(ViewList);
                            JsonL.setCount(count);
                            MainActivity.editor.putString("shopJson", JSON.toJSONString(JsonL));
                            MainActivity.editor.commit();
                            notifyDataSetChanged();
                        }
                    }
                };
                gdHolder.remove.setOnClickListener(listener);
                gdHolder.add.setOnClickListener(listener);
                gdHolder.textView4.setOnClickListener(listener);
            }
            else{
                gdHolder.editcontent.setVisibility(View.INVISIBLE);
            }
        }

        // Show-stand rows read group 1. The holder's first position turns the adapter row into an
        // index into that group, and rows past the group's end are left unbound.
        if(holder instanceof SHOWSTAND_Holder){
            final SHOWSTAND_Holder ssHolder=(SHOWSTAND_Holder)holder;

            if(ViewList.size()>1){
                final int index=position-ssHolder.firstposition;
                if(index<ViewList.get(1).size()){
                    imageLoader.loadImage(ssHolder.imageView,ViewList.get(1).get(index).getSrc());
                    ssHolder.showStand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(context,BuyActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("Bean",ViewList.get(1).get(index));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    ssHolder.textView.setText(ViewList.get(1).get(index).getName());
                    ssHolder.textView2.setText("还剩"+ViewList.get(1).get(index).getRest()+"件揭晓");
                }
            }
        }
        if(holder instanceof HOTPOINT_Holder){
            final HOTPOINT_Holder hpHolder=(HOTPOINT_Holder)holder;
            // Hot-point rows read group 2 only when at least three groups exist.
            if(ViewList.size()>2){
                final int index=position-hpHolder.firstposition;
                if(index<ViewList.get(2).size()){
                    imageLoader.loadImage(hpHolder.imageView,ViewList.get(2).get(index).getSrc());
                    hpHolder.hoppoint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(context,BuyActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("Bean",ViewList.get(2).get(index));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    hpHolder.textView.setText(ViewList.get(2).get(index).getName());
                }
            }
        }

        if(holder instanceof NAVIGATION_Holder){
            NAVIGATION_Holder ngHolder=(NAVIGATION_Holder)holder;
            // Row 1 reads entry 0, and row 4 reads entry 3, which is false, so the fourth
            // navigation row is laid out but invisible.
            if(visible.get(position-1)==true) {
                ngHolder.navigation.setVisibility(View.VISIBLE);
            }
            if(visible.get(position-1)==false) {
                ngHolder.navigation.setVisibility(View.INVISIBLE);
            }
        }

        if(holder instanceof COMMENT_Holder){
            COMMENT_Holder cmHolder=(COMMENT_Holder)holder;
            // The typeList entry for this row gives the comment's index in CommentList under the
            // own_position key.
            final HashMap<String, Integer> map = typeList.get(position);
            final int realposition = map.get(own_position);
            final Comment comment=CommentList.get(realposition);
            cmHolder.commentContent.setText(comment.getContent());
            cmHolder.name.setText(comment.getName());
            // The level shown is computed from the commenter's experience points by
            // MyMath.getRate.
            MyMath_Rate myMath_rate= MyMath.getRate(comment.getEXP());
            cmHolder.rate.setText("lv"+myMath_rate.getRate());
            // A null file path falls back to the bundled default avatar; otherwise the image is
            // loaded from that path.
            if(comment.getFile_position()==null){
                cmHolder.userphoto.setImageResource(R.drawable.head);
            }
            else {
                imageLoader.loadImage(cmHolder.userphoto,comment.getFile_position());
            }
            final int TAG=comment.getTAG();

            // Only tags 1 and 2 set text and colour; any other tag value does not touch the tag
            // view.
            if(TAG==1){
                cmHolder.tag.setText("欧皇");
                cmHolder.tag.setTextColor(TAG1);
            }
            if(TAG==2){
                cmHolder.tag.setText("非洲人");
                cmHolder.tag.setTextColor(TAG2);
            }

            // Starts a reply. It builds a themed prefix span with the commenter's name and places
            // it in front of whatever the user has already typed in the comment screen's shared
            // input.
            cmHolder.commentFloor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpannableString spanText = new SpannableString("回复 "+comment.getName()+":");
                    TagImageSpan span =new TagImageSpan(context,new ColorDrawable(ThemeColor),
                            Color.WHITE,0,0);
                    spanText.setSpan(span, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A previous reply prefix is removed first, so that tapping another comment
                    // swaps the prefix instead of stacking it. A span the user already erased
                    // reports -1, and the delete is skipped.
                    if(CommentActivity.span!=null){
                        int start = CommentActivity.commentInput.getText().getSpanStart(CommentActivity.span);
                        int end = CommentActivity.commentInput.getText().getSpanEnd(CommentActivity.span);
                        if(start!=-1 && end!=-1) {
                            CommentActivity.commentInput.getText().delete(start, end);
                        }
                    }
                    CommentActivity.span=span;
                    CommentActivity.comment_id=comment.getId();
                    // An At_id of 0 marks a reply to the comment itself rather than to a
                    // particular replier.
                    CommentActivity.At_id=0;
                    // The typed text is saved after the old prefix is removed, then the field is
                    // rebuilt as the new prefix followed by that text.
                    String tmp=CommentActivity.commentInput.getText().toString();
                    CommentActivity.commentInput.getText().clear();
                    CommentActivity.commentInput.append(spanText);
                    CommentActivity.commentInput.append(tmp);
                }
            });
        }

        if(holder instanceof COMMENTITEM_Holder){
            COMMENTITEM_Holder cmiHolder=(COMMENTITEM_Holder)holder;
            final HashMap<String,Integer> map=typeList.get(position);
            // A reply row's typeList entry carries both the parent comment's index and the reply's
            // index within that parent.
            final int realparentposition = map.get(parent_position);
            final int realposition = map.get(own_position);
            final ItemComment itemComment=CommentList.get(realparentposition).getItemList().get(realposition);
            cmiHolder.commentContent.setText(itemComment.getContent());
            cmiHolder.name.setText(itemComment.getName());
            MyMath_Rate myMath_rate= MyMath.getRate(itemComment.getEXP());
            cmiHolder.rate.setText("lv"+myMath_rate.getRate());
            // A reply aimed at a specific user gets a reply-to line; otherwise the line is
            // cleared, so a recycled row does not show a stale name.
            if(itemComment.getAt_name()!=null){
                cmiHolder.at_name.setText("回复 "+itemComment.getAt_name());
            }
            else{
                cmiHolder.at_name.setText("");
            }

            if(itemComment.getFile_position()==null){
                cmiHolder.userphoto.setImageResource(R.drawable.head);
            }
            else {
                imageLoader.loadImage(cmiHolder.userphoto,itemComment.getFile_position());
            }
            int TAG=itemComment.getTAG();

            if(TAG==1){
                cmiHolder.tag.setText("欧皇");
                cmiHolder.tag.setTextColor(TAG1);
            }
            if(TAG==2){
                cmiHolder.tag.setText("非洲人");
                cmiHolder.tag.setTextColor(TAG2);
            }

            cmiHolder.commentFloor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpannableString spanText = new SpannableString("回复 "+itemComment.getName()+":");
                    TagImageSpan span =new TagImageSpan(context,new ColorDrawable(ThemeColor),
                            Color.WHITE,0,0);
                    spanText.setSpan(span, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(CommentActivity.span!=null){
                        int start = CommentActivity.commentInput.getText().getSpanStart(CommentActivity.span);
                        int end = CommentActivity.commentInput.getText().getSpanEnd(CommentActivity.span);
                        if(start!=-1 && end!=-1) {
                            CommentActivity.commentInput.getText().delete(start, end);
                        }
                    }
                    CommentActivity.span=span;
                    // The reply is filed under the parent comment's id and addressed to this
                    // reply's author.
                    CommentActivity.comment_id=CommentList.get(realparentposition).getId();
                    CommentActivity.At_id=itemComment.getUser_id();
                    String tmp=CommentActivity.commentInput.getText().toString();
                    CommentActivity.commentInput.getText().clear();
                    CommentActivity.commentInput.append(spanText);
                    CommentActivity.commentInput.append(tmp);
                }
            });

            // The "more replies" strip is sized through its layout height: 0 hides it and 40 dp
            // shows it.
            ViewGroup.LayoutParams para = cmiHolder.moreLinearLayout.getLayoutParams();
            int itemsize=CommentList.get(realparentposition).getItemList().size();
            // The strip shows only under the last reply of a parent with at least 3 replies. With
            // 5 replies, reply index 4 shows it and indexes 0..3 hide it; a parent with 2 replies
            // never shows it.
            if(itemsize<3 || (itemsize-1)!=realposition){
                para.height=0;
                return;
            }
            // The parent's entry in isLoadingList chooses among "load more", loading, and
            // collapsed.
            int isLoading=isLoadingList.get(realparentposition);
            if(isLoading==1){
                para.height= DisplayUtil.dp2px(context,40f);
                cmiHolder.moretext.setText("加载更多");
                cmiHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Requests further replies for this parent in the background. The argument
                       // 4 is passed through as given.
                       new JsonLoaderComment(context,MyRecyclerAdapter.this).getJsonByThread_item(4,realparentposition);
                    }
                });
            }
            else if(isLoading==2){
                para.height=DisplayUtil.dp2px(context,40f);
                cmiHolder.moretext.setText("正在加载...");

            }
            else if(isLoading==3){
                para.height=0;
            }
        }

        // Binds one receiver. The default address is the index stored in shared preferences under
        // "addressDefault"; the default of -1 matches no row.
        if(holder instanceof ADDRESS_Holder){
            final ADDRESS_Holder adHolder=(ADDRESS_Holder)holder;
            Receiver receiver=AddressList.get(position);
            if(MainActivity.sharedPreferences.getInt("addressDefault",-1)==position){
                SpannableString spanText = new SpannableString(" 默认 ");
                spanText.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context,R.color.Theme)),0,spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(Color.WHITE),0,spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is cleared and then appended to, so the coloured badge span is kept
                // ahead of the name.
                adHolder.name.setText("");
                adHolder.name.append(spanText);
                adHolder.name.append("  "+receiver.getName());
            }
            else {
                adHolder.name.setText(receiver.getName());
            }
            adHolder.phone.setText(receiver.getMobile());
            adHolder.address.setText(receiver.getAddress());
            adHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(context, AddressinfoActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("type",1);
                    // Editing passes type 1 and the row index as the address id.
                    bundle.putInt("address_Id",position);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

        }

        if(holder instanceof ADDADDRESS_Holder){
            final ADDADDRESS_Holder adHolder=(ADDADDRESS_Holder)holder;
            adHolder.addlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(context, AddressinfoActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("type",2);
                    // Adding passes type 2 and the current list size, which is the index a new
                    // entry would take.
                    bundle.putInt("address_Id",AddressList.size());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // SCROLLVIEW has a fixed layout of 14 rows: 0 banner, 1..4 navigation, 5 header, 6..8 show
        // stand, 9 header, 10..13 hot points.
        switch (type){
            case SCROLLVIEW:{
                if(position==0)
                    return SCROLLVIEW;
                if(position<=4){
                    return NAVIGATION;
                }
                if(position==5){
                    return MENU;
                }
                if(position>5 && position<=8){
                    return SHOWSTAND;
                }
                if(position==9){
                    return MENU;
                }
                if(position>9){
                    return HOTPOINT;
                }
                break;
            }

            // In card mode every row but the last is a card, and the last row is the footer. With
            // no data the count is 1, so row 0 is the footer.
            case CARDVIEW:{
                if(position<this.getItemCount()-1) {
                    return CARDVIEW;
                }
                else if(position==this.getItemCount()-1){
                    return FOOT;
                }
            }

            // The cart mode uses GOODS row layouts for all rows.
            case MENU:{
                return GOODS;
            }
            case GOODS:{

                // The footer check comes first, so the extra last row never indexes past typeList.
                if(position==this.getItemCount()-1){
                    return FOOT;
                }

                // Level 1 entries are comments and level 2 entries are replies, as built by
                // changetypeList.
                HashMap<String, Integer> map = typeList.get(position);
                int tree_position = map.get(tree_rate);
                if (tree_position == 1) {
                    return COMMENT;
                }
                if (tree_position == 2) {
                    return COMMENTITEM;
                }
            }

            // Address mode: saved addresses first, then one trailing "add" row.
            case 5:{
                if(position<this.getItemCount()-1) {
                    return ADDRESS;
                }
                else if(position==this.getItemCount()-1){
                    return ADDADDRESS;
                }
            }

        }
        // Unmatched cases return -1, which onCreateViewHolder turns into a null holder.
        return -1;
    }

    /**
     * Row counts per mode include the extra footer or "add" row where a mode has one.
     */
    @Override
    public int getItemCount() {
        switch (type){
            case SCROLLVIEW :{
                return 14;
            }
            case CARDVIEW:{
                // With no goods groups, only the footer row is counted.
                if(ViewList.size()==0){
                    return 1;
                }
                return ViewList.get(0).size()+1;
            }
            case MENU:{
                if(ViewList.size()==0){
                    return 0;
                }
                return ViewList.get(0).size();
            }
            case GOODS:{
                // With no comments the count is 1 (just the footer), so a stale typeList left by
                // changetypeList is never read. Otherwise it is one row per comment or reply, plus
                // the footer.
                if(CommentList.size()==0){
                    return 1;
                }
                return typeList.size()+1;
            }
            case 5:{
                if(AddressList.size()==0){
                    return 1;
                }
                return AddressList.size()+1;
            }
            default:
                return 0;
        }
    }

    /**
     * Requires that both lists already hold a group 0.
     */
    public void insertitem(List<List<Goods>> newViewList){
        // Appends the new page's goods to group 0, the group the cards show. Nothing here
        // notifies the view; the caller must.
        this.ViewList.get(0).addAll(newViewList.get(0));
    }

    /**
     * Replaces all groups by reference. Setting scrollrefresh makes the banner rebuild its pager
     * on the next bind.
     */
    public void changeitem(List<List<Goods>> newViewList) {
        this.ViewList = newViewList;
        if(type==SCROLLVIEW || type==GOODS){
            scrollrefresh=true;
    }
    }

    /**
     * Replaces the address list by reference; the caller must still notify.
     */
    public void changeaddress(List<Receiver> newAddressList) {
        Log.i("jjjjjjjj","ooooooooooo");
        this.AddressList = newAddressList;
    }

    /**
     * Appends the replies from the first comment of the loaded page onto the given parent, then
     * rebuilds the flattened rows so that the new replies get their own positions.
     */
    public void insertitemcomment(Comment comment,List<Comment> newCommentList){
        comment.getItemList().addAll(newCommentList.get(0).getItemList());
        changetypeList();
    }

    /**
     * Appends a page of comments and gives each one a loading flag of 1, so isLoadingList stays
     * indexed like CommentList.
     */
    public void insertcomment(List<Comment> newCommentList){
        this.CommentList.addAll(newCommentList);
        for(int i=0;i<newCommentList.size();i++) {
            isLoadingList.add(1);
        }
        changetypeList();
    }

    /**
     * Replaces the comments and resets every loading flag to 1 before rebuilding the row index.
     */
    public void changecomment(List<Comment> newCommentList){
        this.CommentList=newCommentList;
        isLoadingList.clear();
        for(int i=0;i<CommentList.size();i++) {
            isLoadingList.add(1);
        }
        changetypeList();
    }

    /**
     * Flattens the tree in display order. For example, comment A with 2 replies followed by
     * comment B with none gives [A, A-reply 0, A-reply 1, B], which is four rows before the
     * footer.
     */
    public void changetypeList(){
        // When there are no comments the old entries are kept, but getItemCount then reports only
        // the footer.
        if (CommentList.size() != 0) {
            typeList.clear();
            for (int i=0;i<CommentList.size();i++){
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put(tree_rate,1);
                map.put(own_position,i);
                typeList.add(map);
                // A comment whose reply list is null or empty contributes only its own row.
                if(CommentList.get(i).getItemList()!=null){
                    int size=CommentList.get(i).getItemList().size();
                    if(size!=0) {
                        for (int j=0;j<size;j++) {
                            HashMap<String, Integer> replyMap = new HashMap<String, Integer>();
                            replyMap.put(tree_rate, 2);
                            replyMap.put(parent_position,i);
                            replyMap.put(own_position,j);
                            typeList.add(replyMap);
                        }
                    }
                }
            }
        }
    }


    /**
     * Stores the quantity list by reference, so edits made by the cart controls change the
     * caller's list.
     */
    public void setcount(List<Integer> count){
        this.count=count;
    }

    /**
     * Returns the first row whose type matches, or -1 when no row has that type. It calls
     * getItemCount and getItemViewType for each row it checks.
     */
    public int getfirstviewposition(int ViewType){
        for (int i=0;i<this.getItemCount();i++){
            if(getItemViewType(i)==ViewType){
                return i;
            }
        }
        return -1;
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    private boolean hasnetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            return true;
        }
        return false;
    }



    /**
     * Keeps checkPositionlist in step with the checkbox: checking adds this row's position once,
     * and unchecking removes it by value.
     */
    private void onchecked(final GOODS_Holder gdHolder, final int position) {
        gdHolder.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    // The membership test uses the view's tag, which holds the same boxed
                    // position, so a row is never added twice.
                    if (!checkPositionlist.contains(gdHolder.checkBox.getTag())) {
                        checkPositionlist.add(new Integer(position));
                    }
                }
                else {
                    if (checkPositionlist.contains(gdHolder.checkBox.getTag())) {
                        checkPositionlist.remove(new Integer(position));
                    }
                }
            }
        });
    }

}
