package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import mg.r_2;

/**
 * Provides a {@link r_2} which executes actions on the Android main thread.
 *
 * @see AndroidSchedulers#getMainThread()
 */
public final class AndroidSchedulers {
    /**
     * A {@link r_2} which executes actions on the Android main thread.
     */
    private static final r_2 mainThread = ng.a_2.d(new Callable<r_2>() {
        @Override
        public r_2 call() {
            return MainThreadHolder.scheduler;
        }
    });

    /**
     * Returns the stored instance as passed through ng.a_2.e, on every call.
     */
    public static r_2 getMainThread() {
        return ng.a_2.e(mainThread);
    }

    // Lazy holder class idiom for static fields
    private static final class MainThreadHolder {
        /**
         * The main-looper Handler is bound to the main thread, whichever thread first touches this
         * holder.
         */
        static final r_2 scheduler =
                new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
