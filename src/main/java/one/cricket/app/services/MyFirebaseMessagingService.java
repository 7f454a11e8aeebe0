/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * handles data messages by downloading the optional image, preparing the preference stores through
 * initPreferences and passing the payload to showNotification. Messages without data get a plain
 * notification built from their notification part. showNotification picks a sound or silent
 * builder, then a tap target from activity_to_open: a news screen, a live-match screen with open
 * and turn-off buttons, or the home screen or a link. For live matches, storeInboxEntry keeps a
 * per-title list of bodies and a shared notification id in shared preferences, so repeated
 * messages with one title update a single inbox notification until MySMSBroadcastReceiver clears
 * that title on dismissal.
 */
package one.cricket.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;

import com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.utils.Log;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Serializes each title's message list to and from the JSON array string kept in
     * notificationPrefs.
     */
    private final Gson gson = new Gson();
    /**
     * Maps an inbox title to the JSON list of its message bodies, newest first; opened lazily by
     * initPreferences.
     */
    private SharedPreferences notificationPrefs;
    /**
     * Maps an inbox title to the notification id reused for every message with that title; opened
     * lazily by initPreferences.
     */
    private SharedPreferences extrasPrefs;
    /**
     * Message bodies for the inbox notification being built; initPreferences resets it to an empty
     * list before each data message, and storeInboxEntry replaces it with the full list for the
     * current title.
     */
    private ArrayList inboxMessages;
    /**
     * Image for the latest data message, or null when the payload has no usable image URL or the
     * download fails.
     */
    Bitmap imageBitmap;

    /**
     * Records inboxBody under inboxHeading and returns the notification id for that heading.
     * Requires initPreferences to have run, since it reads both preference stores and prepends to
     * inboxMessages. A heading starts fresh when either store lacks it or its saved list is an
     * empty string; otherwise the saved list and id are loaded. Example: the first "A vs B"
     * message saves a new id X and the list ["Four"]; a second one with body "Wicket" loads
     * ["Four"] and X, saves ["Wicket","Four"] and returns X again.
     */
    private int storeInboxEntry(String inboxHeading, String inboxBody) {
        // Candidate id for a new heading; the cast keeps only the low 32 bits of the millisecond
        // clock, so it can be negative.
        int notificationId = (int) System.currentTimeMillis();
        // Check if there are already message links being tracked.
        if (!notificationPrefs.contains(inboxHeading) || notificationPrefs.getString(inboxHeading, "").equals("") || !extrasPrefs.contains(inboxHeading)) {
            // Remember the notification id used for this heading.
            SharedPreferences.Editor editor = extrasPrefs.edit();
            editor.putInt(inboxHeading, notificationId);
            editor.apply();
        } else {
            String jsonPreviousMessages = notificationPrefs.getString(inboxHeading, "");
            // Generate array list from saved data
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // Replaces the empty list set by initPreferences with the saved bodies for this
            // heading.
            inboxMessages = gson.fromJson(jsonPreviousMessages, type);
            // Reuses the id stored with the heading's first message, so notify replaces that
            // notification instead of adding another.
            notificationId = extrasPrefs.getInt(inboxHeading, (int) System.currentTimeMillis());
        }
        // A new list is built rather than inserting into the loaded one, so the newest body comes
        // first and older ones keep their order.
        ArrayList<String> templateArray = new ArrayList<>();
        // Put the new string at top
        templateArray.add(inboxBody);
        // Add previous saved items
        templateArray.addAll(inboxMessages);
        inboxMessages = templateArray;
        // Create the json string
        String jsonMessagesLink = gson.toJson(inboxMessages);
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // message already sees this list.
        SharedPreferences.Editor editor = notificationPrefs.edit();
        editor.putString(inboxHeading, jsonMessagesLink);
        editor.apply();

        return notificationId;
    }

    /**
     * Builds the broadcast sent when the user dismisses an inbox notification;
     * MySMSBroadcastReceiver handles the notification_cancelled action by removing the title from
     * both preference stores, so the next message with that title starts a new list and id. Using
     * notificationId as the request code keeps one PendingIntent per inbox, and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private PendingIntent createDeleteIntent(String title, int notificationId) {
        Intent intent = new Intent(getApplicationContext(), MySMSBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("inboxHeading", title);
        return PendingIntent.getBroadcast(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds and posts one notification from a data payload; image may be null. Missing text
     * fields default to empty strings. Any exception, such as a non-numeric match_type or
     * format_type_id, is caught at the end, so that message posts no notification and only writes
     * a debug log entry.
     */
    private void showNotification(JSONObject data, Bitmap image) {
        try {
            String url = "";
            if (data.has("link"))
                url = data.getString("link");

            String body = "";
            if (data.has("body"))
                body = data.getString("body");
            String title = "";
            if (data.has("title"))
                title = data.getString("title");
            String sound_enabled = "";
            if (data.has("sound"))
                sound_enabled = data.getString("sound");
            Intent deepLinkedIntent;

            // Default id in the range 0 to 9999; for example a clock of 1700000012345 ms gives
            // 2345. The live-match branch replaces it with the per-title id.
            int notificationId = (int) (System.currentTimeMillis() % 10000);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Channels exist only from Android 8.0 (API 26); creating an existing channel again is
            // allowed, and the system keeps the user's importance settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "Default", "Default",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("");
                channel.enableVibration(true);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "", "Default",
                        NotificationManager.IMPORTANCE_DEFAULT);

                channel.setDescription("");
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }

            // Sound plays for any non-empty sound value except the exact string "false"; a missing
            // or empty value, or "false", takes the silent branch.
            NotificationCompat.Builder notificationBuilder;
            /*
             * Sounds On/Off Check
             * */
            if (!sound_enabled.isEmpty() && !sound_enabled.equals("false")) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // With an image, the picture is both the large icon and the expanded
                // BigPictureStyle picture, with the body as its summary.
                notificationBuilder = new NotificationCompat.Builder(this, "Default").setLargeIcon(image)
                        .setContentText(body)
                        .setColor(Color.BLACK)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(new Date().getTime())
                        .setContentTitle(title).setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(body).setBigContentTitle(title).bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
                // Without an image the builder is rebuilt with no style or large icon, keeping the
                // same text, priority and sound.
                if (image == null) {
                    notificationBuilder = new NotificationCompat.Builder(this, "Default")
                            .setContentText(body)
                            .setColor(Color.BLACK)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setWhen(new Date().getTime())
                            .setSound(defaultSoundUri);
                }
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, "Default").setContentText(body)
                        .setColor(Color.BLACK)
                        .setLargeIcon(image)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(new Date().getTime())
                        .setContentTitle(title).setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(body).setBigContentTitle(title).bigPicture(image))
                        .setAutoCancel(true);
                if (image == null) {
                    notificationBuilder = new NotificationCompat.Builder(this, "Default").setContentText(body)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setColor(Color.BLACK)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setWhen(new Date().getTime());
                }
                // Marks this notification to be posted without sound or vibration.
                notificationBuilder.setSilent(true);

            }

            // Chooses the tap target: NewsActivity, LiveMatchActivity when match_key is present,
            // or anything else, including a missing key.
            String navigate_to = "";
            navigate_to = data.optString("activity_to_open", "");
            if (navigate_to.equals("NewsActivity")) {
                // The news link comes from the url key, not from link; CLEAR_TOP brings an
                // existing HomeActivity forward and removes activities above it.
                deepLinkedIntent = new Intent(getApplicationContext(), HomeActivity.class);
                deepLinkedIntent.putExtra("news_url", data.optString("url", ""));
                deepLinkedIntent.putExtra("notification_id", notificationId);
                deepLinkedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (data.has("activity_to_open") && data.getString("activity_to_open").equals("LiveMatchActivity") && data.has("match_key")) {

                // Messages with the same heading share one inbox notification id
                notificationId = storeInboxEntry(title, body);
                // Lists every stored body for this title, newest first, so each new message
                // redraws the whole history under the same id.
                NotificationCompat.InboxStyle inboxStyle =
                        new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);

                for (Object message: inboxMessages) {
                    inboxStyle.addLine((String) message);
                }
                // setStyle replaces any BigPictureStyle chosen above; the group key and the delete
                // intent tie this inbox to its stored history.
                notificationBuilder.setStyle(inboxStyle)
                        .setGroup("com.android.example.INBOX_MESSAGE")
                        .setDeleteIntent(createDeleteIntent(title, notificationId))
                        ;

                // The match fields below are copied into two nearly identical intents:
                // turnOnIntent opens the match and turnOffIntent also carries the unsubscribe
                // action.
                String matchKey = data.has("match_key") ? data.getString("match_key") : "";
                String team1Short = data.has("team1_name") ? data.getString("team1_name") : "";
                String team2Short = data.has("team2_name") ? data.getString("team2_name") : "";
                String seriesFKey = data.has("series_f_key") ? data.getString("series_f_key") : "";
                String seriesEndDate = data.has("sed") ? data.getString("sed") : "";
                String matchTime = data.has("time") ? data.getString("time") : "";

                // Open the live match
                Intent turnOnIntent;
                turnOnIntent = new Intent(getApplicationContext(), NewLiveMatchActivity.class);
                turnOnIntent.putExtra("seriesEndDate", data.has("sed") ? data.getString("sed") : "");
                turnOnIntent.putExtra("availableMFKey", matchKey);
                turnOnIntent.putExtra("key", data.has("match_key") ? data.getString("match_key") : "");
                // parseInt throws on a non-numeric match_type, which aborts the notification
                // through the outer catch; a missing key gives 0.
                turnOnIntent.putExtra("match_type", Integer.parseInt(data.has("match_type") ? data.getString("match_type").trim() : "0"));
                turnOnIntent.putExtra("team1FKey", data.has("team1FKey") ? data.getString("team1FKey") : "");
                turnOnIntent.putExtra("team2FKey", data.has("team2FKey") ? data.getString("team2FKey") : "");
                turnOnIntent.putExtra("team1_short", team1Short);
                turnOnIntent.putExtra("team2_short", team2Short);

                turnOnIntent.putExtra("seriesName", data.has("series_name") ? data.getString("series_name") : "");
                turnOnIntent.putExtra("sf", seriesFKey);
                turnOnIntent.putExtra("status", data.has("match_status") ? data.getString("match_status") : "");
                turnOnIntent.putExtra("mn", data.has("mn") ? data.getString("mn") : "");
                turnOnIntent.putExtra("time", matchTime);
                turnOnIntent.putExtra("notification_id", notificationId);
                turnOnIntent.putExtra("inboxHeading", title);

                // Without format_type_id, format_type_id defaults to 2 and type to 0; with it,
                // type comes from StaticHelper.getTypeFromFormatId.
                turnOnIntent.putExtra("format_type_id", data.has("format_type_id") ? Integer.parseInt(data.getString("format_type_id").trim()) : 2);
                turnOnIntent.putExtra("type", data.has("format_type_id") ? Integer.parseInt(StaticHelper.getTypeFromFormatId(data.getString("format_type_id")).trim()) : 0);
                // Maps "0" to "W", any other value to "M", and a missing key to an empty string.
                turnOnIntent.putExtra("gender", data.has("gender") ? (data.getString("gender").equals("0") ? "W" : "M") : "");
                turnOnIntent.putExtra("sed", seriesEndDate);
                turnOnIntent.putExtra("noti_type", data.optString("noti_type", ""));
                // SINGLE_TOP with CLEAR_TOP delivers the intent to an existing
                // NewLiveMatchActivity in the task instead of stacking a new one.
                turnOnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                turnOnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Sets the same two keys again from the trimmed id, replacing the values written
                // above.
                if (data.has("format_type_id")) {
                    String format = data.getString("format_type_id").trim();
                    turnOnIntent.putExtra("type", Integer.parseInt(StaticHelper.getTypeFromFormatId(format)));
                    turnOnIntent.putExtra("format_type_id", Integer.parseInt(format));
                }
                deepLinkedIntent = turnOnIntent;

                // Turn Off notifications
                Intent turnOffIntent;
                turnOffIntent = new Intent(getApplicationContext(), NewLiveMatchActivity.class);
                turnOffIntent.putExtra("seriesEndDate", data.has("sed") ? data.getString("sed") : "");
                turnOffIntent.putExtra("availableMFKey", matchKey);
                turnOffIntent.putExtra("key", data.has("match_key") ? data.getString("match_key") : "");
                turnOffIntent.putExtra("match_type", Integer.parseInt(data.has("match_type") ? data.getString("match_type").trim() : "0"));
                turnOffIntent.putExtra("team1FKey", data.has("team1FKey") ? data.getString("team1FKey") : "");
                turnOffIntent.putExtra("team2FKey", data.has("team2FKey") ? data.getString("team2FKey") : "");
                turnOffIntent.putExtra("team1_short", team1Short);
                turnOffIntent.putExtra("team2_short", team2Short);

                turnOffIntent.putExtra("seriesName", data.has("series_name") ? data.getString("series_name") : "");
                turnOffIntent.putExtra("sf", seriesFKey);
                turnOffIntent.putExtra("status", data.has("match_status") ? data.getString("match_status") : "");
                turnOffIntent.putExtra("mn", data.has("mn") ? data.getString("mn") : "");
                turnOffIntent.putExtra("time", matchTime);
                turnOffIntent.putExtra("notification_id", notificationId);
                turnOffIntent.putExtra("inboxHeading", title);

                turnOffIntent.putExtra("format_type_id", data.has("format_type_id") ? Integer.parseInt(data.getString("format_type_id").trim()) : 2);
                turnOffIntent.putExtra("type", data.has("format_type_id") ? Integer.parseInt(StaticHelper.getTypeFromFormatId(data.getString("format_type_id").trim())) : 0);
                turnOffIntent.putExtra("gender", data.has("gender") ? (data.getString("gender").equals("0") ? "W" : "M") : "");
                turnOffIntent.putExtra("sed", seriesEndDate);
                turnOffIntent.putExtra("noti_type", data.optString("noti_type", ""));
                // The action gives this intent a different identity from turnOnIntent, because
                // extras are ignored when PendingIntents are matched; without it both
                // PendingIntents below, sharing one request code, would resolve to the same one.
                turnOffIntent.putExtra("action", "notification_unsubscribed");
                turnOffIntent.setAction("notification_unsubscribed");
                turnOffIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                turnOffIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Both PendingIntents use notificationId as request code; FLAG_UPDATE_CURRENT
                // replaces the extras of an existing match, so the buttons carry this message's
                // data.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        getApplicationContext(),
                        notificationId,
                        deepLinkedIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                PendingIntent turnOffPendingIntent = PendingIntent.getActivity(
                        getApplicationContext(),
                        notificationId,
                        turnOffIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                notificationBuilder.addAction(R.drawable.ic_scorecard,
                        HtmlCompat.fromHtml("<font color=\"" + Color.parseColor("#4587DF") + "\">Open Match</font>", HtmlCompat.FROM_HTML_MODE_LEGACY),
                                resultPendingIntent).setAutoCancel(true);
                // Series topics (topic_type "s") name the series on the turn-off button, others
                // name both teams, e.g. "Turn off for A VS B"; a missing series_name throws here
                // and drops the notification.
                if (data.has("topic_type") && data.getString("topic_type").equals("s")) {
                    String turnOffText = "Turn off for " + data.getString("series_name");
                    notificationBuilder.addAction(R.drawable.ic_alarm_off,
                            HtmlCompat.fromHtml("<font color=\"" + Color.parseColor("#4587DF") + "\">" + turnOffText + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY),
                            turnOffPendingIntent).setAutoCancel(true);

                } else {
                    String turnOffText = "Turn off for " + team1Short + " VS " + team2Short;
                    notificationBuilder.addAction(R.drawable.ic_alarm_off,
                            HtmlCompat.fromHtml("<font color=\"" + Color.parseColor("#4587DF") + "\">" + turnOffText + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY),
                            turnOffPendingIntent).setAutoCancel(true);
                }

            } else {
                // Default target is HomeActivity, replaced by an ACTION_VIEW intent when link is
                // non-empty.
                deepLinkedIntent = new Intent(this, HomeActivity.class);
                deepLinkedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!url.isEmpty()) {
                    deepLinkedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }

            // In the live-match branch this matches resultPendingIntent (same request code and
            // intent), so that PendingIntent is reused and updated.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    notificationId,
                    deepLinkedIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            notificationBuilder.setContentIntent(pendingIntent);

            // Android rejects notifications without a valid small icon, so it must be set before
            // build.
            notificationBuilder.setSmallIcon(R.drawable.cricketing_logo);

            // notify with an existing id replaces that notification, which keeps inbox updates for
            // a title in one entry.
            if (notificationManager != null) notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            Log.debug("FirebaseMessageService", "Could not post notification with payload " + e.getMessage());
        }
    }

    /**
     * Payloads with data take the custom path even if they also have a notification part; only
     * data-less messages use the notification part's title and body.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.debug("FirebaseMessageService", "onMessageReceived: " + message.getData());
        if (!message.getData().isEmpty()) {
            JSONObject obj = new JSONObject(message.getData());
            // A missing image key passes null to downloadBitmap, whose catch turns the resulting
            // exception into a null bitmap.
            imageBitmap = downloadBitmap((String) message.getData().get("image"));
            // Must run before showNotification: it opens the preference stores and empties
            // inboxMessages so the previous message's list is not reused.
            initPreferences();
            showNotification(obj, imageBitmap);
        } else {
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT: this PendingIntent can be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(
                            "Default", "Default",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription("consoleNotificationOC");
                    if (notificationManager != null)
                        notificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default").setContentText(notification.getBody()).setContentTitle(notification.getTitle()).setColor(Color.BLACK).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT).setWhen(new Date().getTime()).setContentIntent(pendingIntent).setSmallIcon(R.drawable.cricketing_logo);

                // Using the title's hash as id makes a later message with the same title replace
                // the earlier one; a null title hashes as the string "null".
                if (notificationManager != null) notificationManager.notify(("" + notification.getTitle()).hashCode(), notificationBuilder.build());
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    /**
     * Fetches and decodes an image synchronously; returns null on any failure, such as a null or
     * malformed URL or a network error, and decodeStream itself returns null for data it cannot
     * decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens each preference file only once per service instance, but resets inboxMessages on every
     * call.
     */
    public void initPreferences() {
        if (notificationPrefs == null)
            notificationPrefs = getApplicationContext().getSharedPreferences("notifications", MODE_PRIVATE);
        if (extrasPrefs == null)
            extrasPrefs = getApplicationContext().getSharedPreferences("extras", MODE_PRIVATE);
        inboxMessages = new ArrayList<>();
    }
}
