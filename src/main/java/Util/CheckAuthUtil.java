/*
 * Static guards for features: checkLogin passes only when the "Login" preference is true and
 * otherwise shows a short toast, while checkVersion always shows a toast and returns false.
 */
package Util;

import android.content.Context;
import android.widget.Toast;

import com.example.administrator.client.MainActivity;

public class CheckAuthUtil {
    public static Boolean checkLogin(Context context){
        if (!MainActivity.sharedPreferences.getBoolean("Login",false)){
            Toast.makeText(context,"请先登入",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    public static Boolean checkVersion(Context context){
        Toast.makeText(context,"非常抱歉，该功能上线时间待定",Toast.LENGTH_SHORT).show();
        return false;
    }
}
