/*
 * Shows one of four text sections (privacy policy, about us, terms and conditions, content
 * grievance redressal), picked by the integer "type" intent extra, under a dark or light theme
 * read from the extras preferences. onCreate settles the theme first, then inflates the layout,
 * titles the toolbar and reveals the matching section. For the dark theme only, it paints a
 * top-left to bottom-right gradient from the application's two colours.
 */
package one.cricket.app.aboutus;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;

public class AboutUsContentActivity extends BaseActivity {
    /**
     * The switch in onCreate makes at most one of these visible; a type outside 1 to 4 reveals
     * none.
     */
    RelativeLayout section1Layout, section2Layout, section3Layout, section4Layout;
    /**
     * 1 selects the dark AppTheme and 0 the LightTheme; onCreate overwrites this default before
     * setGradientBackground reads it.
     */
    private int currentTheme = 1;
    private int themeSetting;
    private MyApplication application;
    String gradientStartColor, gradientEndColor;
    int contentType;

    private MyApplication getApplicationInstance() {
        if (application == null) {
            application = (MyApplication) getApplication();
        }
        return application;
    }
    public void setGradientBackground(String startColor, String endColor) {
        // The light theme keeps the layout's own background, so only the dark theme gets the
        // gradient.
        if (currentTheme == 0) {
            // Light Theme: Leave as is
            return;
        }

        // Parse the colors
        int start = Color.parseColor(startColor);
        int end = Color.parseColor(endColor);

        // Create the gradient drawable
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{start, end}
        );

        // Set the corners radius
        gradient.setCornerRadius(0f);

        // Apply the gradient to the main_layout
        View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setBackground(gradient);
    }
    @Override
    public void reloadContent() {

    }
    /**
     * Takes a View so it fits a layout click handler signature; it only finishes the activity.
     */
    public void back_button(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -1 means no theme has been stored yet, which falls through to the system-theme fallback
        // below.
        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", -1);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);

        // themeSetting 0 means follow the system; the resolved value is written back so the stored
        // currentTheme matches what is shown.
        if (themeSetting == 0) {
            //Default Theme is System Default
            currentTheme = StaticHelper.getSystemTheme(this);
            getApplicationInstance().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }

        // setTheme runs before super.onCreate and setContentView so the views are inflated with
        // the chosen theme.
        if (currentTheme == 1) {
            setTheme(R.style.AppTheme);
        } else if (currentTheme == 0) {
            setTheme(R.style.LightTheme);
        }
        else {
            //Fall back option.
            currentTheme = StaticHelper.getSystemTheme(this);
            // Reached for any stored value other than 0 or 1, such as the -1 default; the system
            // theme decides, and anything but 0 gets the dark theme.
            if (currentTheme == 0) {
                setTheme(R.style.LightTheme);
            } else {
                setTheme(R.style.AppTheme);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus_content);
        // getInt returns 0 when "type" is absent, which matches no case below and leaves every
        // section as the layout defines it.
        contentType = getIntent().getExtras().getInt("type");

        section1Layout = findViewById(R.id.section_layout_1);
        section2Layout = findViewById(R.id.section_layout_2);
        section3Layout = findViewById(R.id.section_layout_3);
        section4Layout = findViewById(R.id.section_layout_4);

        Toolbar toolbar = findViewById(R.id.section_toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        // Blank title so only the custom toolbar_title view shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The home arrow arrives as android.R.id.home in onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowCustomEnabled(true);
        }

        switch (contentType) {
            case 1:
                toolbar_title.setText(getString(R.string.privacy_policy));
                section1Layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                toolbar_title.setText(getString(R.string.about_us));
                section2Layout.setVisibility(View.VISIBLE);
                break;
            case 3:
                toolbar_title.setText(getString(R.string.terms_condition));
                section3Layout.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar_title.setText(getString(R.string.content_grievance_redressal));
                section4Layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Runs after setContentView because setGradientBackground looks up main_layout among the
        // inflated views.
        gradientStartColor = getApplicationInstance().getUpColor();
        gradientEndColor = getApplicationInstance().getDownColor();
        setGradientBackground(gradientStartColor, gradientEndColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
