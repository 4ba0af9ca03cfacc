/*
 * Settings screen that offers an update check and a logout. Pressing update sends an AES-encrypted
 * status-0 request through urlTask, which reads one encrypted JSON line back and compares its
 * version with MainActivity.static_version. If the versions differ and the user accepts,
 * downloadCompleteReceiver is registered and the reported address is handed to DownloadManager.
 * When a download finishes, installApk checks the file's package name and signatures against the
 * running app before opening the installer. Logout deletes the cached user file and removes the
 * login keys through MainActivity's shared editor, so MainActivity's static preferences and paths
 * must already be set up.
 */
package com.example.administrator.client;

import Bean.Json_ClientSend;
import Bean.Json_ServerSend;
import Bean.UpdateInfo;

import Listener.OnDataFinishedListener;

import Util.AES;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class OptionActivity extends AppCompatActivity {
    /**
     * Registered only once the user accepts an update in urlTask.onPostExecute. The intent is
     * never read, because installApk checks the file at its fixed path itself.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            installApk();//安装apk
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        LinearLayout update = (LinearLayout) findViewById(R.id.update);
        LinearLayout logout = (LinearLayout) findViewById(R.id.logout);
        TextView version = (TextView) findViewById(R.id.Version);
        version.setText("当前版本:" + MainActivity.static_versionname);
        // The logout row shows only while the stored "Login" flag is true. INVISIBLE still keeps
        // its space in the layout.
        if (MainActivity.sharedPreferences.getBoolean("Login", false)) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.INVISIBLE);
        }
        View.OnClickListener mylistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows share this one listener, and the clicked view's id picks the action.
                switch (v.getId()) {
                    case R.id.update:
                        Json_ClientSend jsonC = new Json_ClientSend();
                        // Status 0 is the request whose reply urlTask parses as Json_ServerSend
                        // with update info. The JSON is encrypted before it is sent as a single
                        // line.
                        jsonC.setStatus(0);
                        try {
                            // If serialising or encrypting throws, no task starts and the user
                            // sees nothing.
                            new urlTask().execute(AES.Encrypt(JSON.toJSONString(jsonC)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.logout:
                        AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("注销当前账号？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cached file is named after the stored userId. If that key is
                                // absent the path ends in "/user/-1", which normally does not
                                // exist, so nothing is deleted.
                                File file = new File(MainActivity.static_Path + "/user/" + MainActivity.sharedPreferences.getInt("userId", -1));
                                if (file.exists()) {
                                    file.delete();
                                }
                                // This is the same flag pair PasswordActivity sets after a
                                // registration, here marking the logged-out state for
                                // MainActivity.
                                MainActivity.static_refresh_head = true;
                                MainActivity.static_InitHead = false;
                                MainActivity.editor.remove("Id");
                                MainActivity.editor.remove("user");
                                MainActivity.editor.remove("password");
                                MainActivity.editor.remove("Login");
                                // commit writes synchronously, so the keys are gone before the
                                // activity finishes.
                                MainActivity.editor.commit();
                                OptionActivity.this.finish();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                }
            }
        };
        update.setOnClickListener(mylistener);
        logout.setOnClickListener(mylistener);
    }

    /**
     * Only enqueues the request and returns at once. Completion arrives later as the
     * ACTION_DOWNLOAD_COMPLETE broadcast caught by downloadCompleteReceiver. Wi-Fi or mobile data
     * are allowed, but not roaming.
     */
    private void downloadApk(String apkUrl) {
        Uri uri = Uri.parse(apkUrl);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("download...");
        request.setVisibleInDownloadsUi(true);
        // Since Android 10 only a standard directory is accepted here; "/download" threw.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "downloadtest.apk");
        downloadManager.enqueue(request);
    }

    private void installApk() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Where downloadApk puts it.
        String filePath = "/sdcard/" + Environment.DIRECTORY_DOWNLOADS + "/downloadtest.apk";
        if (!matchesInstalledPackage(filePath)) {
            return;
        }
        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * Returns true only when the archive parses, its package name equals this app's, it carries at
     * least one signature, and its signature array equals the installed one element by element.
     * For example, an APK of another package fails at the name test before signatures are
     * compared. A NameNotFoundException gives false.
     */
    private boolean matchesInstalledPackage(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null
                    && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public class urlTask extends AsyncTask<String, Integer, Json_ServerSend> {
        private OnDataFinishedListener onDataFinishedListener;
        private String result;

        public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
            this.onDataFinishedListener = onDataFinishedListener;
        }

        public String getUrl() {
            return result;
        }

        @Override
        protected Json_ServerSend doInBackground(String... params) {
            Json_ServerSend send;
            try {
                Socket socket = new Socket();
                SocketAddress socAddress = new InetSocketAddress("client-server.example", MainActivity.static_UpdatePort);
                // Disables Nagle's algorithm so the single short request line is not held back
                // waiting for more data.
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);
                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Autoflush is on, so println pushes the request out before readLine blocks for
                // the reply.
                PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println(params[0]);
                String br_result = br.readLine();
                pw.close();
                br.close();
                socket.close();
                br_result = AES.Decrypt(br_result);
                send = JSON.parseObject(br_result, Json_ServerSend.class);
            } catch (Exception e) {
                e.printStackTrace();
                send = null;
            }
            return send;
        }

        @Override
        protected void onPostExecute(Json_ServerSend result) {
            // A null result, meaning a network, decrypt or parse failure, shows no dialog at all.
            if (result != null) {
                final UpdateInfo updateInfo = result.getUpdateinfo();
                // Plain string inequality, so any differing version counts as new. For example, a
                // server "1.0" against a local "1.1" also offers an update.
                if (!updateInfo.getVersion().equals(MainActivity.static_version)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("发现新版本了，是否更新?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The receiver is registered before the download is enqueued, so the
                            // completion broadcast cannot arrive before anything listens for it.
                            OptionActivity.this.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            downloadApk(updateInfo.getUpdateaddress());
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("已经是最新版本了");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

}
