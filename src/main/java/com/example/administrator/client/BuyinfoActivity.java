package com.example.administrator.client;

import Bean.Bean_2;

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
        Bean_2 bean = (Bean_2) getIntent().getExtras().getSerializable("Bean");
        ImageView image = (ImageView) findViewById(R.id.image);
        TextView name = (TextView) findViewById(R.id.name);
        TextView price = (TextView) findViewById(R.id.price);
        name.setText(bean.buildGoodsName());
        price.setText("¥" + bean.getPrice());
        new ImageLoaderX().loadImage(image, bean.getSrc());
    }
}
