package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import mg.r_2;

import app.disposables.c_2;

/**
 * {@link r_2} for Android using a {@link Handler} to schedule operation.
 */
final class HandlerScheduler extends r_2 {
    private final Handler handler;

    HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public r_2.b_2 a() {
        return new HandlerWorker(handler);
    }

    /**
     * Posts with no message token, so only this task's own f() removes it; a worker's f() never
     * does.
     */
    @Override
    public pg.b_2 c(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = hh.a_2.s(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        // toMillis truncates, so a sub-millisecond delay posts at once; Handler clamps a negative
        // delay to zero.
        handler.postDelayed(scheduled, unit.toMillis(delay));
        return scheduled;
    }

    private static final class ScheduledRunnable implements Runnable, pg.b_2 {
        private final Handler handler;
        private final Runnable delegate;
        private volatile boolean disposed; // Tracked solely for g().

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override public void f() {
            // Closing a runnable is simply removing its last remaining message.
            disposed = true;
            handler.removeCallbacks(this);
        }

        @Override
        public boolean g() {
            return disposed;
        }

        /**
         * A Throwable from the task goes to hh.a_2.q instead of escaping into the Looper.
         */
        @Override public void run() {
            try {
                delegate.run();
            } catch (Throwable t) {
                hh.a_2.q(t);
            }

        }
    }

    /**
     * Every task from this worker carries the worker as message token, so one f() drops all still
     * pending.
     */
    private static final class HandlerWorker extends r_2.b_2 {
        private final Handler handler;
        private volatile boolean disposed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
        }

        @Override public pg.b_2 c(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // disposed is volatile so we don't need to synchronize here.
            if (disposed) {
                return c_2.a();
            }

            run = hh.a_2.s(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            // When delivered, the Message runs scheduled as its callback; obj only tags it for
            // removal.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to f().
            if (disposed) {
                // Removes only this task; the one that slipped past the first check will not run
                // if still queued.
                handler.removeCallbacks(scheduled);
                return c_2.a();
            }

            return scheduled;
        }

        @Override public void f() {
            disposed = true;

            // Removes every pending message posted with this worker as token.
            handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean g() {
            return disposed;
        }
    }


}
