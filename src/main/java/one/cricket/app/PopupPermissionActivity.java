/*
 * Shows a themed prompt asking the user to grant the draw-over-other-apps permission. onCreate
 * picks a light or dark theme from saved preferences before it inflates the layout. It wires the
 * continue button to the system overlay-settings screen and the not-now button to finish, then
 * tints the views with the app colour. Each onResume checks the permission, and once it is granted
 * it logs an analytics event and closes the screen, which covers the return from settings.
 */
package one.cricket.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import one.cricket.app.base.BaseActivity;

public class PopupPermissionActivity extends BaseActivity {
    private MyApplication app;
    private Context context;
    /**
     * A themeSetting of 0 means follow the device. A currentTheme of 0 selects the dark style and
     * 1 the light style.
     */
    private int themeSetting;
    private int currentTheme = 1;
    private String upColor;
    private String themeName;

    MaterialButton continueButton;
    TextView permissionTitle;
    TextView notNowButton;


    private MyApplication getApp() {
        if (app == null) {
            app = ((MyApplication) getApplication());
        }

        return app;
    }

    private Context getContext() {
        if (context == null)
            context = this;

        return context;
    }

    // Tints the texts and the button with the app colour
    private void applyColors() {
        // When currentTheme is 0 the colour is mixed 60% toward white, so pure red #ff0000 becomes
        // about #ff9999. Any other theme uses a ratio of 0 and keeps upColor unchanged.
        // Color.parseColor throws if upColor is not a valid colour string.
        int titleColor = androidx.core.graphics.ColorUtils.blendARGB(Color.parseColor(upColor), Color.parseColor("#ffffff"), (currentTheme == 0) ? 0.6f : 0f);
        permissionTitle.setTextColor(titleColor);


        int notNowColor = androidx.core.graphics.ColorUtils.blendARGB(Color.parseColor(upColor), Color.parseColor("#ffffff"), (currentTheme == 0) ? 0.6f : 0f);
        notNowButton.setTextColor(notNowColor);

        // The button uses the raw upColor in both themes, with no blending.
        continueButton.setBackgroundColor(Color.parseColor(upColor));

    }

    @Override public void reloadContent() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to -1 when the preference is unset, which falls to the final else branch below.
        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", -1);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);

        // In device-following mode the device theme replaces the stored value and is saved back.
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getDeviceTheme(PopupPermissionActivity.this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }

        if (currentTheme == 1) {
            setTheme(R.style.LightTheme);
        } else if (currentTheme == 0) {
            setTheme(R.style.DarkTheme);
        } else {
        // is auto theme/get theme and set it

            currentTheme = StaticHelper.getDeviceTheme(getContext());
            setTheme(currentTheme == 0 ? R.style.DarkTheme : R.style.LightTheme);
        }
        // setTheme must run before super.onCreate and setContentView, or the style will not apply
        // to the inflated views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup_permission);


        upColor = getApp().getUpColor();
        themeName = getApp().getDownColor();

        continueButton = findViewById(R.id.continue_textview);
        permissionTitle = findViewById(R.id.permission_title);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // The outcome is checked in onResume, which runs again when the settings screen
                // returns.
                startActivityForResult(intent, 2084);
            }
        });


        // handle not now button
        notNowButton = findViewById(R.id.not_now);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // applyColors reads upColor and all three views, so it must run after they are assigned.
        applyColors();
    }

    @Override protected void onResume() {
        super.onResume();
        // close once the overlay permission is granted
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getApplication());
            Bundle params = new Bundle();

            firebaseAnalytics.logEvent("permission_granted", params);
            finish();
        }
    }
}
