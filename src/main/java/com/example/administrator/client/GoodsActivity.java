/*
 * Inflates the goods layout and looks up its toolbar, back button, page indicator, three text
 * views and view pager into fields. No listeners, adapters or data are attached, so the screen
 * shows only what the layout itself defines.
 */
package com.example.administrator.client;

import Widget.PageIndicatorM;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GoodsActivity extends Activity {

    private LinearLayout toolbar;
    private ImageView backButton;

    private PageIndicatorM linearLayout1;
    private AppCompatTextView text1,text2,text3;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        toolbar =(LinearLayout) findViewById(R.id.toolbar);
        backButton=(ImageView) findViewById(R.id.backButton);

        linearLayout1=(PageIndicatorM) findViewById(R.id.linearLayout1);
        text1=(AppCompatTextView) findViewById(R.id.text1);
        text2=(AppCompatTextView) findViewById(R.id.text2);
        text3=(AppCompatTextView) findViewById(R.id.text3);
        // Each lookup casts to a fixed widget type, so the ids in activity_goods must have those
        // types.
        viewpager =(ViewPager) findViewById(R.id.viewpager);

    }


}
