/*
 * Sends a JSON string to a server over a plain TCP socket in the background and acts on the
 * one-line reply on the UI thread. uploading starts a JsonTask. Its doInBackground connects,
 * writes the string as one line and reads one line back. onPostExecute then acts on that reply
 * according to the type chosen at construction. The state it shares is the outer type and
 * accountInfo fields, plus MainActivity's static editor, which type 1 writes to.
 */
package Task;

import Bean.AccountInfo;

import android.content.Context;
import android.os.AsyncTask;

import com.example.administrator.client.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class JsonUploading {
    private Context context;
    /**
     * Zero unless the three-argument constructor sets it, and zero matches no case in
     * onPostExecute, so the reply is then ignored.
     */
    private int type;
    private AccountInfo accountInfo;
    /**
     * Each call creates a fresh task, since an AsyncTask instance can be executed only once.
     */
    public void uploading(String jsonString){
        JsonTask jsonTask = new JsonTask();
        jsonTask.execute(jsonString);
    }

    public JsonUploading(Context context) {
        this.context = context;
    }

    // Type 1: on success the name in accountInfo is kept as the local "username".
    public JsonUploading(Context context, int type, AccountInfo accountInfo) {
        this(context);
        this.type = type;
        this.accountInfo = accountInfo;
    }

    public class JsonTask extends AsyncTask<String,Integer,String>{


        @Override
        protected String doInBackground(String... params) {
            SocketAddress socAddress = null;
            Socket socket = null;
            PrintWriter pw = null;
            BufferedReader br = null;
            // Stays "-1" when connecting, writing or reading throws, and onPostExecute treats that
            // as failure.
            String result = "-1";
            try {

                socket = new Socket();
                socAddress = new InetSocketAddress("upload-server.example", MainActivity.static_UpdatePort);
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);
                // Autoflush is on, so println below sends the string and its line separator at
                // once.
                pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                pw.println(params[0]);
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                result= br.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (pw != null) {
                        pw.close();
                    }
                    if (br != null) {
                        br.close();
                    }

                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // null: the server closed without answering.
            if (s != null && !s.equals("-1")){
                switch (type){
                    case 1:
                    {
                        // accountInfo is read only here, so it may be null when type is not 1;
                        // commit writes the preference synchronously on the UI thread.
                        MainActivity.editor.putString("username",accountInfo.getName());
                        MainActivity.editor.commit();
                        break;
                    }
                }
            }
        }
    }
}
