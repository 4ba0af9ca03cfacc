/*
 * Uploads a user's picture to a server over TCP and, when the server answers "1", saves and
 * displays it. uploading starts an UploadingTask for a file. Its doInBackground connects and reads
 * one reply line first, then sends the stored userId as an int followed by the image re-encoded as
 * a JPEG of about 30 KB. onPostExecute runs on the UI thread and uses the bitmap field decoded in
 * the background, writing it under MainActivity.static_Path and into both image views.
 */
package Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.example.administrator.client.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Uploading {
    private Context context;
    private ImageView imageView;
    private ImageView imageView2;

    public Uploading(Context context,ImageView imageView,ImageView imageView2){
        this.context = context;
        this.imageView = imageView;
        this.imageView2 = imageView2;
    }
    public void uploading(File path){
        UploadingTask uploadingTask = new UploadingTask(path);
        uploadingTask.execute();
    }

    /**
     * Reads the whole file into an array sized by its length and Base64-encodes it with DEFAULT,
     * which breaks the output into lines; returns null when opening or reading fails.
     */
    public static String GetImageStr(File imgFile) {
        byte b[] = null;
        try {
            InputStream in = new FileInputStream(imgFile);
            b = new byte[(int) imgFile.length()];
            //将图片流写入到byte数组中
            in.read(b, 0, b.length);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        //对字符进行Base64编码
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public class UploadingTask extends AsyncTask<String,Integer,String> {
        private Socket socket = null;
        private SocketAddress socAddress;
        private BufferedReader br = null;
        private DataOutputStream dos = null;
        private FileInputStream fis = null;
        private Bitmap bitmap;
        private File file;

        public UploadingTask(File file){
            this.file = file;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                socket = new Socket();
                socAddress = new InetSocketAddress("upload-server.example",MainActivity.static_UploadPort);
                socket.setTcpNoDelay(true);
                socket.connect(socAddress, MainActivity.static_Timeout);
                br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // The server's first line is read before anything is sent, and it is what the task
                // returns when the rest succeeds.
                result = br.readLine();
                dos = new DataOutputStream(socket.getOutputStream());
                fis = new FileInputStream(file);
                int Id = MainActivity.sharedPreferences.getInt("userId",-1);
                // With no stored userId the task returns "0" without sending anything; finally
                // still closes the socket and streams.
                if(Id==-1)
                    return "0";
                // writeInt sends the id as four big-endian bytes ahead of the image bytes.
                dos.writeInt(Id);
                bitmap = BitmapFactory.decodeStream(fis);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Quality starts at 80 and drops by 10 while the output is 31744 bytes or more
                // (length/1024 is integer division), or until quality reaches 0; for example a 40
                // KB result at 80 is re-encoded at 70, then 60, and so on, for at most nine
                // encodings.
                int options = 80;
                bitmap.compress(Bitmap.CompressFormat.JPEG,options,os);
                // Quality 0 is the lowest that compress takes.
                while(os.toByteArray().length / 1024>30 && options>0){
                    os.reset();
                    options -=10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG,options,os);
                }

                // No length is sent, so the image bytes end where the socket is closed in finally.
                dos.write(os.toByteArray());
                dos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a file that cannot be decoded into a bitmap, yields "0".
                return "0";
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                    if (dos != null) {
                        dos.close();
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
            // The bitmap saved here is the one decoded in doInBackground, not the compressed bytes
            // that were sent.
            if ("1".equals(s)) {
                try{
                    File newfile = new File(MainActivity.static_Path+"/user/" + MainActivity.sharedPreferences.getInt("userId",-1));
                    if(newfile.exists())
                    {newfile.delete();}
                    FileOutputStream outStream = new FileOutputStream(newfile);
                    // Stored at quality 100, so the local copy is not the reduced version the
                    // server received.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                    imageView.setImageBitmap(bitmap);
                    imageView2.setImageBitmap(bitmap);

                }catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
