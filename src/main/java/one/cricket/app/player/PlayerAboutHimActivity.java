/*
 * Shows a player's about text on its own screen, with the player's name split over two lines. The
 * text, the player id and two gradient colours arrive as intent extras. The theme is read from the
 * preferences and applied before super.onCreate. The colours are read and the gradient background
 * is applied only after the layout is set. The back button closes the screen.
 */
package one.cricket.app.player;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;

public class PlayerAboutHimActivity extends BaseActivity {
    private String upColor, downColor;
    private int currentTheme = 1, themeSetting = 0;

    @Override
    public void reloadContent() {
    }

    /**
     * The gradient is drawn only when the theme is not 0 and both colours were supplied.
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private void applyGradientBackground() {
        if (currentTheme != 0) {
            if (upColor != null && downColor != null) {
                int[] colors = {Color.parseColor(upColor), Color.parseColor(downColor)};
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                findViewById(R.id.layout).setBackground(gradientDrawable);
            }
        }
    }

    private MyApplication app;

    /**
     * Casts and caches the application object on first use.
     */
    private MyApplication getApp() {
        if (app == null)
            app = (MyApplication) getApplication();
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //choose the theme according to the SharedPreferences
        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", 0);
        // A themeSetting of 0 means automatic: the theme is recomputed and saved back, so
        // currentTheme in the preferences follows it.
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getAutoTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up. A stored value other than 0 or 1 falls back to the automatic theme,
        // which is not saved.
        if (currentTheme == 1)
            setTheme(R.style.pinkTheme);
        else if (currentTheme == 0)
            setTheme(R.style.AppTheme);
        else {
            currentTheme = StaticHelper.getAutoTheme(this);
            setTheme(currentTheme == 0 ? R.style.AppTheme : R.style.pinkTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_about_him);

        TextView txt = findViewById(R.id.textView3);
        txt.setText(getIntent().getStringExtra("text"));

        String fullName = getApp().getPlayerName(getIntent().getStringExtra("playerId"));
        // A limit of 2 keeps every word after the first together. For example, "A B C" gives "A"
        // and "B C", and a single word gives a one-element array.
        String[] name = fullName.split(" ", 2);
        TextView name1 = findViewById(R.id.name1);
        name1.setText(name[0]);
        if (name.length == 2) {
            TextView name2 = findViewById(R.id.name2);
            name2.setText(name[1]);
        } else {
            TextView name2 = findViewById(R.id.name2);
            // Cleared explicitly so the second line shows nothing for a one-word name.
            name2.setText("");
        }

        // These must be read before applyGradientBackground, which does nothing while either one
        // is null.
        upColor = getIntent().getStringExtra("upColor");
        downColor = getIntent().getStringExtra("downColor");

        applyGradientBackground();

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
