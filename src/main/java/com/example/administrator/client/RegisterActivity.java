/*
 * Shows the phone number handed in by the starting intent's "phone" extra. The next button starts
 * PasswordActivity with that same number in a "phone" extra. onCreate also publishes the activity
 * through the static instance field.
 */
package com.example.administrator.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Holds the most recently created instance; sign-up code and AccountTest use it to reach this
     * screen and check that it is finishing.
     */
    static RegisterActivity instance;
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_register);
        // The starting intent must carry extras holding "phone".
        phone = getIntent().getExtras().getString("phone");
        TextView phoneText = (TextView) findViewById(R.id.phone);
        phoneText.setText("手机号: " + phone);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, PasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
