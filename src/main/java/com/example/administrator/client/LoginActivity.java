/*
 * Lets a user sign in with account and password, or open the registration or forgot-password
 * screen. On login the fields are first checked for emptiness, then loginTask shows a progress
 * dialog, sends the account and the SHA-256 hashed password as AES-encrypted JSON with status 4
 * over a socket, and reads one encrypted line back. "0" and "-1" put an error on the password
 * field; any other answer is stored as the user id together with the credentials and a login flag
 * through MainActivity.editor, and the activity finishes. When no answer arrives, a toast is
 * shown. The dialog field is shared between the activity and the task, which create, dismiss and
 * cancel it.
 */
package com.example.administrator.client;

import Bean.AccountInfo;
import Bean.Json_ClientSend;

import Util.AES;
import Util.CheckAuthUtil;
import Util.SHA256;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class LoginActivity extends AppCompatActivity {

    private DisplayMetrics m;
    /**
     * Set to the most recently created instance in onCreate.
     */
    static LoginActivity instance;
    private ProgressDialog dialog = null;
    /**
     * Copied from the inputs on click and read later by the task, both on its background thread
     * and in onPostExecute.
     */
    String user,pwd;

    private ImageView Image;
    private TextInputEditText account;
    private TextInputEditText password;
    private AppCompatButton register;
    private AppCompatButton login;
    private AppCompatTextView forgetpwd;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a dialog that is still showing so it does not outlive the activity.
        if(dialog!=null){
            dialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance=this;

        m = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(m);

        setContentView(R.layout.activity_login);

        Image = (ImageView)findViewById(R.id.Image);
        ViewGroup.LayoutParams para = Image.getLayoutParams();
        para.width = m.widthPixels;
        // Keeps the image at full screen width with a fixed 1192:1357 width-to-height ratio;
        // multiplying before dividing keeps integer precision, e.g. 1080 px wide gives
        // 1080*1357/1192 = 1229 px high.
        para.height = para.width *1357/ 1192;
        Image.setLayoutParams(para);

        account=(TextInputEditText)findViewById(R.id.account);
        password=(TextInputEditText)findViewById(R.id.password);

        register=(AppCompatButton)findViewById(R.id.registerButton);
        login=(AppCompatButton)findViewById(R.id.loginButton);
        forgetpwd=(AppCompatTextView)findViewById(R.id.forgetpwd);

        //事件集
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.registerButton:
                        if(!CheckAuthUtil.checkVersion(LoginActivity.this)){

                        }
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, PhoneActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.loginButton:
                        user=account.getText().toString();
                        pwd=password.getText().toString();

                        // An empty account or password sets an error on that field and breaks out
                        // before any task starts.
                        if(user.length()==0){
                            account.setError("账号不能为空!");
                            break;
                        }
                        if(pwd.length()==0){
                            password.setError("密码不能为空!");
                            break;
                        }

                        // A new task is built on each click, since an AsyncTask instance can run
                        // only once.
                        loginTask loginTask=new LoginActivity.loginTask();
                        loginTask.execute();
                        break;
                    case R.id.forgetpwd:
                        Intent intent2 = new Intent();
                        intent2.setClass(LoginActivity.this, ForgetActivity.class);
                        startActivity(intent2);
                        break;
                }
            }
        };
        register.setOnClickListener(onClickListener);
        login.setOnClickListener(onClickListener);
        forgetpwd.setOnClickListener(onClickListener);
    }

    public class loginTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Closes the dialog opened in onPreExecute when the task is cancelled.
            if(dialog!=null){
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("正在登入。。。");
            dialog.setIndeterminate(true);
            // The user can dismiss the dialog with back; no cancel listener is set, so the task
            // keeps running and still delivers its result.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Socket socket=null;
            PrintWriter pw = null;
            BufferedReader br = null;
            try {
                Json_ClientSend jsonC = new Json_ClientSend();
                jsonC.setStatus(4);

                AccountInfo accountinfo = new AccountInfo();
                accountinfo.setAccount(user);
                // Only the SHA-256 hash of the password is sent, and the same hash is stored in
                // preferences on success.
                accountinfo.setPassword(SHA256.Encrypt(pwd));
                jsonC.setAccountinfo(accountinfo);

                String jsonString = AES.Encrypt(JSON.toJSONString(jsonC));
                socket = new Socket();
                SocketAddress socAddress = new InetSocketAddress("server.example", MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println(jsonString);
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                String br_result =br.readLine();
                // Streams and socket are closed as soon as the answer line is read; the finally
                // block closes them again, which has no effect on already closed ones.
                pw.close();
                br.close();
                socket.close();
                String result=AES.Decrypt(br_result);

                return result;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if(pw!=null){
                        pw.close();
                    }
                    if(br!=null){
                        br.close();
                    }
                    if(socket!=null){
                        socket.close();
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // Reached only after an exception; null makes onPostExecute show the network toast.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            if(result!=null) {
                // Any answer other than "-1" and "0" is taken as the numeric user id, e.g. "42"
                // stores userId 42; the three checks exclude each other, so exactly one branch
                // dismisses the dialog.
                if(!result.equals("-1")&&!result.equals("0")){
                    MainActivity.static_refresh_head=true;

                    MainActivity.editor.putInt("userId",Integer.valueOf(result));
                    MainActivity.editor.putString("user", user);
                    MainActivity.editor.putString("password", SHA256.Encrypt(pwd));
                    MainActivity.editor.putBoolean("Login",true);
                    // commit writes all four values synchronously before the dialog closes and the
                    // activity finishes.
                    MainActivity.editor.commit();

                    dialog.dismiss();
                    finish();
                }
                if(result.equals("0")){
                    password.setError("密码错误>.<");
                    dialog.dismiss();
                }
                if(result.equals("-1")){
                    password.setError("不存在此账户>.<");
                    dialog.dismiss();
                }
            }
            else {
                // The server could not be reached, or its reply could not be read.
                dialog.dismiss();
                Toast.makeText(LoginActivity.this, "网络走丢了>_<", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
