/*
 * Shows one Goods passed in the Intent extras under "Bean": its name, its price after a yen sign,
 * and its image loaded from src.
 */
package com.example.administrator.client;

import Bean.Goods;

import Task.ImageLoaderX;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class BuyinfoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyinfo);
        // A missing extras Bundle throws here, and a missing "Bean" entry throws at the first
        // getter below.
        Goods bean = (Goods) getIntent().getExtras().getSerializable("Bean");
        ImageView image = (ImageView) findViewById(R.id.image);
        TextView name = (TextView) findViewById(R.id.name);
        TextView price = (TextView) findViewById(R.id.price);
        name.setText(bean.getName());
        price.setText("¥" + bean.getPrice());
        new ImageLoaderX().loadImage(image, bean.getSrc());
    }
}
