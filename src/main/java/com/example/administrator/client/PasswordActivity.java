/*
 * Final registration step. It takes the phone number passed in the extras, checks the password
 * length and confirmation, and hashes the password with SHA256. It then sends a status-3 request
 * holding account, hash and name through JsonTask, while a progress dialog shows. A reply of "-1"
 * reports failure and "0" only closes the dialog. Any other reply is read as the new user id: it
 * is stored via MainActivity.editor, and the static instances of PhoneActivity, RegisterActivity
 * and LoginActivity are finished together with this screen.
 */
package com.example.administrator.client;

import Bean.AccountInfo;
import Bean.Json_ClientSend;

import Util.AES;
import Util.SHA256;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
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

public class PasswordActivity extends AppCompatActivity {
    /**
     * Shared with JsonTask: it is created in onPreExecute and dismissed in onPostExecute or
     * onCancelled. onDestroy cancels it so it does not outlive the window.
     */
    private ProgressDialog dialog = null;
    private AppCompatButton next;
    private AppCompatEditText username, password, repassword;
    private AppCompatTextView yhxy;
    private Bundle bundle;
    private String phone;
    /**
     * The hash is kept in a field so onPostExecute can store it in preferences once the server
     * confirms.
     */
    private String passwordtext;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        bundle = this.getIntent().getExtras();
        // Expects a "phone" extra. If the intent carries no extras, bundle is null and this line
        // throws.
        phone = bundle.getString("phone");
        next = (AppCompatButton) findViewById(R.id.next);
        username = (AppCompatEditText) findViewById(R.id.username);
        password = (AppCompatEditText) findViewById(R.id.password);
        repassword = (AppCompatEditText) findViewById(R.id.repassword);
        yhxy=(AppCompatTextView)findViewById(R.id.yhxy);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.next:
                        // Counts characters of the raw text: "12345" is rejected and "123456"
                        // passes.
                        if (password.getText().toString().length() < 6) {
                            password.setError("密码不能少于6位数!");
                        } else {
                            if (!password.getText().toString().equals(repassword.getText().toString())) {
                                repassword.setError("两次输入的密码不一样!");
                            } else {
                                String s;
                                Json_ClientSend jsonC = new Json_ClientSend();
                                jsonC.setStatus(3);
                                // Only the SHA256 hash is sent and later stored; the typed
                                // password is never saved.
                                passwordtext = SHA256.Encrypt(password.getText().toString());
                                AccountInfo accountinfo = new AccountInfo();
                                accountinfo.setAccount(phone);
                                accountinfo.setPassword(passwordtext);
                                accountinfo.setName(username.getText().toString());
                                jsonC.setAccountinfo(accountinfo);
                                s = JSON.toJSONString(jsonC);
                                try {
                                    s = AES.Encrypt(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Without an available network nothing is sent and no message is
                                // shown.
                                if (hasnetwork()) {
                                    JsonTask jsonTask = new JsonTask();
                                    jsonTask.execute(s);
                                }
                            }
                        }
                        break;
                    case R.id.yhxy:
                        Intent intent=new Intent();
                        intent.setClass(PasswordActivity.this,TextActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
        next.setOnClickListener(onClickListener);
        yhxy.setOnClickListener(onClickListener);
    }

    private boolean hasnetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            return true;
        }
        else{
            return false;
        }
    }

    public class JsonTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PasswordActivity.this);
            dialog.setMessage("正在登入。。。");
            dialog.setIndeterminate(true);
            // Back can cancel the dialog, but that only closes it; the running task continues.
            dialog.setCancelable(true);
            dialog.show();
        }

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
            if (result != null) {
                // "-1" is the failure reply: the dialog closes and a toast reports it.
                if (result.equals("-1") ) {
                    dialog.dismiss();
                    Toast.makeText(PasswordActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                }else if (result.equals("0")) {

                }
                else {
                    MainActivity.static_refresh_head=true;
                    MainActivity.static_InitHead=false;
                    // Integer.valueOf throws NumberFormatException for a non-numeric reply, for
                    // example "ok", so every reply besides "-1" and "0" must be digits.
                    MainActivity.editor.putInt("userId", Integer.valueOf(result));
                    MainActivity.editor.putString("user", phone);
                    MainActivity.editor.putString("password", passwordtext);
                    MainActivity.editor.putBoolean("Login", true);
                    MainActivity.editor.commit();
                    // Each of these static instance fields must already be set, or this throws.
                    // Finishing them drops the earlier screens from the back stack.
                    PhoneActivity.instance.finish();
                    RegisterActivity.instance.finish();
                    LoginActivity.instance.finish();
                    dialog.dismiss();
                    PasswordActivity.this.finish();
                }
                // The empty "0" branch above relies on this check to close the dialog.
                if(result.equals("0")){
                    dialog.dismiss();
                }
            }
            else {
                // The server could not be reached, or its reply could not be read.
                dialog.dismiss();
                Toast.makeText(PasswordActivity.this, "网络走丢了>_<", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
