/*
 * Shows the signed-in user's nickname and sex from MainActivity's shared preferences and lets the
 * user change them through dialogs, or open the address screen. Confirming a dialog builds a
 * Json_ClientSend request with status 8 (nickname) or 9 (sex), turns it into JSON with fastjson,
 * encrypts it with AES and hands it to JsonTask. JsonTask sends the request as one line over a TCP
 * socket on a background thread and reads one line back. On any reply other than "-1" it updates
 * the label, stores the new value through MainActivity.editor and raises
 * MainActivity.static_refresh_head. This class reads and writes MainActivity's static preferences,
 * editor and flag rather than holding that state itself.
 */
package com.example.administrator.client;

import Bean.AccountInfo;
import Bean.Json_ClientSend;

import Util.AES;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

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

public class UserinfoActivity extends AppCompatActivity {

    /**
     * Clickable row layouts and the labels inside them, bound once in onCreate; JsonTask writes to
     * the two labels after a successful update.
     */
    private LinearLayout usernameParent;
    private LinearLayout usersexParent;
    private AppCompatTextView username;
    private AppCompatTextView usersex;
    private LinearLayout useraddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        usernameParent=(LinearLayout)findViewById(R.id.usernameParent);
        usersexParent=(LinearLayout)findViewById(R.id.usersexParent);
        username=(AppCompatTextView) findViewById(R.id.username);
        usersex=(AppCompatTextView)findViewById(R.id.usersex);
        useraddress=(LinearLayout)findViewById(R.id.useraddress);

        // With nothing stored, the name shows as empty and sex reads as -1, so no sex text is set
        // here.
        username.setText(MainActivity.sharedPreferences.getString("username",""));
        int sex=MainActivity.sharedPreferences.getInt("usersex",-1);
        if(sex==1)
            usersex.setText("男");
        if(sex==2)
            usersex.setText("女");

        // One listener serves all three rows and chooses its action by the id of the clicked view.
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.usernameParent:
                        AlertDialog.Builder dialog_name=new AlertDialog.Builder(UserinfoActivity.this);
                        dialog_name.setTitle("昵称");
                        final EditText edittext=new EditText(UserinfoActivity.this);
                        dialog_name.setView(edittext);
                        dialog_name.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Json_ClientSend jsonC=new Json_ClientSend();
                                // Status 8 marks the request as a nickname change, paired with
                                // JsonTask type 1 below.
                                jsonC.setStatus(8);
                                AccountInfo accountinfo=new AccountInfo();
                                int id=MainActivity.sharedPreferences.getInt("userId",-1);
                                // A userId of -1 means none is stored; the dialog then closes
                                // without sending anything.
                                if(id!=-1){
                                    accountinfo.setId(id);
                                    accountinfo.setName(edittext.getText().toString());
                                    jsonC.setAccountinfo(accountinfo);
                                    try{
                                        // Serialising or encrypting may throw; the stack trace is
                                        // printed and no task is started.
                                        String jsonString= AES.Encrypt(JSON.toJSONString(jsonC));
                                        // The task keeps accountinfo so that on success it applies
                                        // exactly the name that was sent.
                                        new JsonTask(1,accountinfo).execute(jsonString);//传输数据
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                        dialog_name.setNegativeButton("取消",null).show();
                        break;
                    case R.id.usersexParent:
                        AlertDialog.Builder dialog_sex=new AlertDialog.Builder(UserinfoActivity.this);
                        dialog_sex.setTitle("性别");
                        final int lastSex=MainActivity.sharedPreferences.getInt("usersex",-1);
                        // With no stored sex the dialog is never built or shown, so tapping the
                        // row does nothing.
                        if(lastSex!=-1){
                            LayoutInflater inflater=LayoutInflater.from(UserinfoActivity.this);
                            final View v=inflater.inflate(R.layout.selectdialog,null);

                            final RadioGroup radioGroup=(RadioGroup) v.findViewById(R.id.radiogroup);
                            // Preselects the button for the stored value: 1 to radioButton1, 2 to
                            // radioButton2, 0 to radioButton3.
                            if(lastSex==1)
                                radioGroup.check(R.id.radioButton1);
                            else if(lastSex==2)
                                radioGroup.check(R.id.radioButton2);
                            else if(lastSex==0)
                                radioGroup.check(R.id.radioButton3);

                            dialog_sex.setView(v);
                            dialog_sex.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Json_ClientSend jsonC=new Json_ClientSend();
                                    // Status 9 marks the request as a sex change, paired with
                                    // JsonTask type 2.
                                    jsonC.setStatus(9);
                                    AccountInfo accountinfo=new AccountInfo();
                                    int id=MainActivity.sharedPreferences.getInt("userId",-1);
                                    if(id!=-1) {
                                        accountinfo.setId(id);
                                        // Maps the checked button back to the stored codes, the
                                        // reverse of the preselection above.
                                        if(radioGroup.getCheckedRadioButtonId()==R.id.radioButton1)
                                            accountinfo.setSex(1);
                                        else if(radioGroup.getCheckedRadioButtonId()==R.id.radioButton2)
                                            accountinfo.setSex(2);
                                        else if(radioGroup.getCheckedRadioButtonId()==R.id.radioButton3)
                                            accountinfo.setSex(0);
                                        // Sends only when the choice differs from the stored one;
                                        // for example, lastSex 1 with radioButton1 still checked
                                        // sends nothing.
                                        if(accountinfo.getSex()!=lastSex){
                                            jsonC.setAccountinfo(accountinfo);
                                            try{
                                                String jsonString= AES.Encrypt(JSON.toJSONString(jsonC));
                                                new JsonTask(2,accountinfo).execute(jsonString);//传输数据
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            });
                            dialog_sex.setNegativeButton("取消",null).show();
                        }
                        break;
                    case R.id.useraddress:
                        startActivity(new Intent(UserinfoActivity.this,AddressActivity.class));
                        break;
                }
            }
        };

        usernameParent.setOnClickListener(listener);
        usersexParent.setOnClickListener(listener);
        useraddress.setOnClickListener(listener);
    }

    /**
     * Runs one request per instance: the network exchange in doInBackground, then the UI and
     * preference update in onPostExecute on the main thread. As an inner class it can reach this
     * activity's labels.
     */
    public class JsonTask extends AsyncTask<String, Integer,String> {

        /**
         * Chooses which field onPostExecute applies after success.
         */
        private int type;//识别该任务请求的功能：1-修改昵称，2-修改性别
        private AccountInfo accountinfo;


        JsonTask(int type,AccountInfo accountinfo){
            this.type=type;
            this.accountinfo=accountinfo;
        }

        @Override
        protected String doInBackground(String... params){
            Socket socket=null;
            PrintWriter pw=null;
            BufferedReader br=null;
            // "-1" stands for failure throughout; every error path below resets to it.
            String statusCode="-1";
            try{
                socket=new Socket();
                SocketAddress socAddress = new InetSocketAddress("server.example", MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                // static_Timeout (5000 ms) covers connecting only. No read timeout is set, so readLine
                // waits until a line arrives or the server closes.
                socket.connect(socAddress, MainActivity.static_Timeout);//建立连接并设置超时
                // Auto-flush is on, so println pushes the line out at once, before the code blocks
                // waiting for the reply.
                pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);
                pw.println(params[0]);
                br=new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The reply is a single line; null means the server closed the stream without
                // sending one.
                statusCode=br.readLine();
                if (statusCode==null){
                    statusCode="-1"; //返回异常
                }
            }catch (Exception e){
                e.printStackTrace();
                statusCode="-1";
            }finally {
                try{
                    if(pw!=null) pw.close();
                    if(br!=null) br.close();
                    if(socket!=null) socket.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(String result){

            // Any reply other than "-1" counts as success, so both "0" and "1" update the screen;
            // on failure the labels and stored values stay unchanged.
            if(!result.equals("-1")){
                switch (type){
                    case 1:
                        String newname=accountinfo.getName();//修改前端昵称
                        username.setText(newname);
                        // commit writes the preference before returning, so later reads of
                        // "username" see the new name.
                        MainActivity.editor.putString("username",newname);//保存在本地
                        MainActivity.editor.commit();
                        // Raises the shared flag after the stored name has changed.
                        MainActivity.static_refresh_head=true;
                        break;
                    case 2:
                        // Unlike onCreate, value 0 gets its own label here.
                        int newsex=accountinfo.getSex();//修改前端性别
                        if(newsex==0)
                            usersex.setText("不公开");
                        if(newsex==1)
                            usersex.setText("男");
                        if(newsex==2)
                            usersex.setText("女");
                        // Saving under "usersex" lets the next sex dialog preselect this value and
                        // compare against it.
                        MainActivity.editor.putInt("usersex",newsex);//保存在本地
                        MainActivity.editor.commit();
                        MainActivity.static_refresh_head=true;
                        break;
                }
            }
        }
    }
}
