/*
 * Builds the product detail screen from a Goods object passed in the intent and wires its three
 * actions. onCreate fills the text views, puts a single image page into the ViewPager with its
 * indicator, and registers one listener for the cart button, the buy button and the comment area.
 * The cart is JSON under "shopJson" in MainActivity's shared preferences: a list of goods lists,
 * of which only the first is used, plus a parallel list of counts. Buying and comments open other
 * screens, each passed the same Goods under "Bean".
 */
package com.example.administrator.client;

import Adapter.MyPagerAdapter;
import Adapter.MyRecyclerAdapter;

import Bean.Goods;
import Bean.Json_Local;

import Task.ImageLoaderX;
import Task.JsonLoader;

import Util.CheckAuthUtil;

import Widget.CircleIndicator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Product detail screen for the Goods passed under the "Bean" extra. It shows the name, prices
 * and one image, and offers add-to-cart, buy and comments.
 */
public class BuyActivity extends Activity {
    private ViewPager viewpagerCustom;
    private CircleIndicator indicatorCustom;

    private AppCompatTextView buy_ready;
    private AppCompatTextView buy;
    private GridLayoutManager gridLayoutManager;
    private JsonLoader jsonLoader;
    private DisplayMetrics m;

    private int goods_id;
    private MyRecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private AppCompatTextView content;
    private AppCompatTextView price,originalPrice;
    private RelativeLayout comment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_buy);
            Bundle bundle = getIntent().getExtras();
            // The Goods must be present under "Bean"; its fields drive every view and every click
            // action below.
            final Goods bean = (Goods)bundle.getSerializable("Bean");

            m = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(m);
            buy_ready=(AppCompatTextView) findViewById(R.id.buy_ready);
            buy=(AppCompatTextView) findViewById(R.id.buy);
            viewpagerCustom=(ViewPager) findViewById(R.id.viewpager_custom);
            indicatorCustom=(CircleIndicator) findViewById(R.id.indicator_custom);


            content=(AppCompatTextView) findViewById(R.id.content);
            price=(AppCompatTextView) findViewById(R.id.price);
            originalPrice=(AppCompatTextView) findViewById(R.id.original_price);
            comment=(RelativeLayout) findViewById(R.id.comment) ;

            // Only type 1 goods get the current price set, to the fixed text "1"; for other goods
            // the price view keeps what the layout gives it.
            if (bean.getType() ==1)
            {
                price.setText("1");
            }
            //内容
            content.setText(bean.getName());
            //原价格
            SpannableString spanText = new SpannableString("原价:"+bean.getPrice());
            // The strike-through covers the whole text from 0 to its length, label included.
            spanText.setSpan(new StrikethroughSpan(), 0, spanText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPrice.setText(spanText);

            List<View> viewList=new ArrayList<>();

            // The pager holds exactly one page, the product image, which ImageLoaderX is asked to
            // load from the bean's src.
            ImageView imageview= new ImageView(this);
            ViewGroup.LayoutParams para=new ViewPager.LayoutParams();
            para.width=m.widthPixels;
            para.height=(m.heightPixels*2)/5;
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            new ImageLoaderX().loadImage(imageview, bean.getSrc());
            viewList.add(imageview);



            MyPagerAdapter mypageradapter = new MyPagerAdapter(viewList);
            viewpagerCustom.setAdapter(mypageradapter);
            indicatorCustom.setViewPager(viewpagerCustom);

            View.OnClickListener onClickListener= new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    if(bean==null)
                    {
                        return;
                    }
                    switch (v.getId())
                    {
                        case R.id.buy_ready:
                            // The toast appears on every press, before the cart is written.
                            Toast.makeText(BuyActivity.this,"添加到购物车了",Toast.LENGTH_SHORT).show();
                            String  shopjson = MainActivity.sharedPreferences.getString("shopJson","-1");
                            // With no cart stored yet, a new one is created holding this item in
                            // the first goods list with a count of 1.
                            if (shopjson.equals("-1")){
                                Json_Local JsonL= new Json_Local();
                                List<List<Goods>> ViewList = new ArrayList<>();
                                List<Goods> goodsList= new ArrayList<>();
                                goodsList.add(bean);
                                ViewList.add(goodsList);
                                List<Integer> count = new ArrayList<>();
                                count.add(1);
                                JsonL.setViewList(ViewList);
                                JsonL.setCount(count);
                                MainActivity.editor.putString("shopJson" ,JSON.toJSONString(JsonL));
                                MainActivity.editor.commit();
                            }
                            else{
                                Json_Local JsonL= JSON.parseObject(shopjson,Json_Local.class);
                                // Only the first inner list is searched and extended. Counts are
                                // matched to goods by position, so getCount().get(i) is the
                                // quantity of item i.
                                for (int i=0;i<JsonL.getViewList().get(0).size();i++){
                                    // An item is already in the cart when both type and goods_id
                                    // match. Example: a cart [A, B] with counts [1, 2] becomes
                                    // counts [1, 3] when B is added again.
                                    if(JsonL.getViewList().get(0).get(i).getType()==bean.getType() && JsonL.getViewList().get(0).get(i).getGoods_id()==bean.getGoods_id() ){
                                        JsonL.getCount().set(i,JsonL.getCount().get(i)+1);
                                        MainActivity.editor.putString("shopJson" ,JSON.toJSONString(JsonL));
                                        MainActivity.editor.commit();
                                        // return leaves the listener at once, so the append below
                                        // is skipped once a match has been counted.
                                        return;
                                    }
                                }
                                // With no match, the goods go to the end of the first list with a
                                // count of 1, which keeps both lists the same length.
                                JsonL.getViewList().get(0).add(bean);
                                JsonL.getCount().add(1);
                                MainActivity.editor.putString("shopJson" ,JSON.toJSONString(JsonL));
                                MainActivity.editor.commit();

                            }
                            break;


                        case R.id.buy:
                            // The purchase screen opens only when CheckAuthUtil.checkLogin returns
                            // true; otherwise this press does nothing more here.
                            if (CheckAuthUtil.checkLogin(BuyActivity.this)) {
                                Intent intent = new Intent();
                                intent.setClass(BuyActivity.this, BuyinfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Bean", bean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        break;
                        // Comments open without a login check and get the same Goods under "Bean".
                        case R.id.comment:

                            Intent intent2 = new Intent();
                            intent2.setClass(BuyActivity.this, CommentActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("Bean", bean);
                            intent2.putExtras(bundle2);
                            startActivity(intent2);

                            break;

                    }
                }

            };

            buy_ready.setOnClickListener(onClickListener);
            buy.setOnClickListener(onClickListener);
            comment.setOnClickListener(onClickListener);

        }


}
