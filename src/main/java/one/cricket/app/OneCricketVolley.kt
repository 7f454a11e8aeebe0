/*
 * Lazily creates one shared Volley request queue and returns the same holder to every later
 * caller.
 */
package one.cricket.app

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class OneCricketVolley private constructor(context: Context) {
    val requestQueue: RequestQueue
    companion object{
        private var instance: OneCricketVolley? = null

        /**
         * Synchronized so concurrent first calls build only one instance.
         */
        @Synchronized
        fun getInstance(context: Context): OneCricketVolley {
            if (instance == null) {
                instance = OneCricketVolley(context)
            }
            return instance!!
        }
    }


    init {
        // Application context avoids holding on to a passed Activity.
        requestQueue = Volley.newRequestQueue(context.applicationContext)
    }
}
