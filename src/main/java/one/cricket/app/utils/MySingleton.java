package one.cricket.app.utils;

import android.content.Context;

/**
 * The app's name for the process-wide Volley queue: the ads library's singleton, one queue for both.
 */
public class MySingleton {
    public static com.dordelor.ads.MySingleton getInstance(Context context) {
        return com.dordelor.ads.MySingleton.getInstance(context);
    }
}
