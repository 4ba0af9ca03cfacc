/*
 * First registration step: it asks the server whether a phone number is already taken. The number
 * is sent as a status-4 request with the fixed password "-1", encrypted, over one socket exchange
 * in JsonTask. A "-1" reply opens RegisterActivity with the number as the "phone" extra, and "0"
 * shows that the account exists. Other replies and failures show nothing. onCreate publishes this
 * activity in the static instance field so PasswordActivity can finish it later.
 */
package com.example.administrator.client;

import Bean.AccountInfo;
import Bean.Json_ClientSend;

import Util.AES;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class PhoneActivity extends AppCompatActivity {
    private AppCompatButton next;
    private AppCompatEditText textInputEditText;
    private String phone;
    /**
     * Set in onCreate and never cleared here. PasswordActivity calls finish on it after a
     * successful registration.
     */
    static PhoneActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.activity_phone);
        next = (AppCompatButton) findViewById(R.id.next);
        textInputEditText = (AppCompatEditText) findViewById(R.id.phone);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.next:
                        // Only empty input is rejected; the number's format is not checked.
                        if(textInputEditText.getText().toString().length()==0){
                            textInputEditText.setError("不能为空");
                        }else {
                            // Saved in a field so onPostExecute forwards the number that was
                            // actually sent, even if the box is edited meanwhile.
                            phone = textInputEditText.getText().toString();

                            Json_ClientSend jsonC = new Json_ClientSend();
                            jsonC.setStatus(4);
                            AccountInfo accountinfo = new AccountInfo();
                            accountinfo.setAccount(phone);
                            // A fixed "-1" takes the password's place at this step.
                            accountinfo.setPassword("-1");
                            jsonC.setAccountinfo(accountinfo);
                            try {
                               // If encryption throws, no task starts and nothing is shown.
                               String s = AES.Encrypt(JSON.toJSONString(jsonC));
                                JsonTask jsonTask = new JsonTask();
                                jsonTask.execute(s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        next.setOnClickListener(onClickListener);
    }
    public class JsonTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                Socket socket = new Socket();
                SocketAddress socAddress = new InetSocketAddress("client-server.example", MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);
                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println(params[0]);
                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String br_result = br.readLine();
                pw.close();
                br.close();
                socket.close();
                s = AES.Decrypt(br_result);
            } catch (Exception e) {
                e.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result from a failed exchange is ignored without a message.
            if (result != null) {
                // "-1" is the reply that continues registration, passing the same phone number on
                // to RegisterActivity.
                if (result.equals("-1")) {
                    Intent intent=new Intent();
                    intent.setClass(PhoneActivity.this,RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    intent.putExtras(bundle);
                    PhoneActivity.this.startActivity(intent);
                }
                if (result.equals("0")) {
                    Toast.makeText(PhoneActivity.this, "账号已存在", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
