/*
 * Shows the fixed activity_text layout; the registration agreement link opens it.
 */
package com.example.administrator.client;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TextActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
    }
}
