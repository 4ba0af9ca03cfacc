package Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.example.administrator.client.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from http URLs off the UI thread and sets them on image views.
 */
public class ImageLoaderX {

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, false, null);
    }

    /**
     * With save true the fetched image is also written to static_Path + "/user/" + userId, the
     * file MainActivity's header shows when offline.
     */
    public void loadImage(ImageView imageView, String url, boolean save, Context context) {
        if (url == null)
            return;
        // A recycled view may be asked for another image before this one arrives; only the
        // latest url asked for is set.
        imageView.setTag(url);
        // On the pool, so image fetches do not queue ahead of the app's other AsyncTasks on the
        // serial executor.
        new ImageTask(imageView, url, save).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ImageTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView;
        private String url;
        private boolean save;

        ImageTask(ImageView imageView, String url, boolean save) {
            this.imageView = imageView;
            this.url = url;
            this.save = save;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                byte[] bytes = out.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null && save) {
                    File file = new File(MainActivity.static_Path + "/user/"
                            + MainActivity.sharedPreferences.getInt("userId", -1));
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();
                }
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
