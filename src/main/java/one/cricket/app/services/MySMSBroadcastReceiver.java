/*
 * Handles two kinds of broadcasts: SMS User Consent results, which it forwards to the assigned
 * listener, and every other action, which it hands to a background thread that may remove a
 * dismissed inbox title from the application's preferences. MyFirebaseMessagingService sends the
 * notification_cancelled broadcast when an inbox notification is dismissed.
 */
package one.cricket.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import one.cricket.app.MyApplication;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    private MyApplication application;
    private Context context;

    public interface SmsBroadcastReceiverListener {
        void onSmsRetrieved(Intent intent);

        void onFailure();
    }

    /**
     * Must be assigned before an SMS_RETRIEVED broadcast arrives, since it is called without a
     * null check.
     */
    public SmsBroadcastReceiverListener listener;

    /**
     * Depends on context, which onReceive assigns before any call.
     */
    private MyApplication getApplication() {
        if (application == null) {
            application = (MyApplication) context.getApplicationContext();
        }
        return application;
    }

    private void clearNotificationData(final Intent intent) {

        // Acts only on notification_cancelled with an inboxHeading; removing the title from both
        // stores makes the next message with that title start a new list and notification id.
        if (intent.getAction().equals("notification_cancelled") && intent.hasExtra("inboxHeading")) {
            String inboxHeading = intent.getStringExtra("inboxHeading");
            SharedPreferences.Editor editor = getApplication().getNotificationsPrefs().edit();
            editor.remove(inboxHeading);
            editor.apply();

            editor = getApplication().getExtrasPrefs().edit();
            editor.remove(inboxHeading);
            editor.apply();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            int statusCode;
            try {
                statusCode =
                        ((Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS")).getStatusCode();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                statusCode = 15;
            }
            // Status codes other than SUCCESS and TIMEOUT are ignored.
            switch (statusCode) {
                case CommonStatusCodes.SUCCESS:
                    Intent smsIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                    listener.onSmsRetrieved(smsIntent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    listener.onFailure();
                    break;
            }
        } else {
            // shutdown after execute still lets the queued task finish; it only stops the executor
            // from accepting more work.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> clearNotificationData(intent));
            executorService.shutdown();
        }
    }
}
