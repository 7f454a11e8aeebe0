/*
 * Shows the settings screen. It reads profile text and three notification toggles from the
 * "notificationP" preferences, writes each toggle back as it changes, and tints the page with a
 * gradient stored in "app_color" unless the saved current theme is 0. Row taps go through onClick
 * to rankings, favorite-team and about screens, social pages, the store page or a share intent.
 * The theme row opens a bottom sheet, where showThemeSheet and applyThemeMode preview light (1) or
 * dark (0) and a system-default switch. Tapping the switch card stores themeSetting and
 * currentTheme in the application's extras preferences and relaunches the host activity when the
 * mode changes.
 */
package one.cricket.app.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.aboutus.AboutUsContentActivity;
import one.cricket.app.favorites.FavoriteTeamActivity;
import one.cricket.app.rankings.ICCRankingsActivity;

/**
 * Listens for row clicks itself; onCreateView registers this instance on each clickable row so one
 * switch in onClick routes them all.
 */
public class SettingsHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached by getFragmentContext and onCreateView, and cleared again in onDestroy.
     */
    private Context context;
    private MyApplication application;
    SharedPreferences notificationPrefs, prefs;
    private ImageView avatarView;
    private TextView usernameView, locationView, languageView, favTeamView;
    private Button actionButton;
    private Switch notificationSwitch, soundSwitch, vibrationSwitch;
    private final int onIndex=1, offIndex=0;
    /**
     * themeSetting is the saved choice: 0 follows the system night mode, 1 uses a manual mode.
     * pendingThemeSetting is what the open sheet currently shows and is only saved when the switch
     * card is tapped.
     */
    private int themeSetting, pendingThemeSetting;
    /**
     * 1 is light and 0 is dark, as applyThemeMode and the night-mode switch show. onCreateView
     * overwrites this initial value from preferences, with default 0.
     */
    private int currentTheme = 1;
    /**
     * The mode being previewed in the sheet. Only applyThemeMode assigns it, so it can differ from
     * currentTheme until the choice is confirmed.
     */
    private int themeMode;
    private int spareIndex = 1;
    /**
     * Built on the first showThemeSheet call and reused afterwards, so listeners and views set on
     * it persist between openings.
     */
    private BottomSheetDialog themeSheet;

    /**
     * Lazily takes the host activity's application and casts it. This needs the fragment to be
     * attached, because it reads getActivity().
     */
    private MyApplication getMyApplication() {
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        return application;
    }

    /**
     * Returns the cached context, falling back to getContext() only when the cache is null, as it
     * is after onDestroy.
     */
    private Context getFragmentContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    View rootView;

    public SettingsHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned root to the container.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        context = getContext();

        // Reads the saved mode and setting before anything is tinted, because applyGradientColors
        // at the end of this method checks currentTheme.
        currentTheme=getMyApplication().getExtrasPrefs().getInt("currentTheme",0);
        themeSetting=getMyApplication().getExtrasPrefs().getInt("themeSetting",0);
        // When the setting follows the system, the stored currentTheme is refreshed from
        // StaticHelper.getSystemTheme. This way the saved value tracks a system night-mode change
        // made since the last visit.
        if(themeSetting==0)
        {
            currentTheme= StaticHelper.getSystemTheme(getFragmentContext());
            getMyApplication().getExtrasPrefs().edit().putInt("currentTheme",currentTheme).apply();//setting currentTheme to SystemTheme if themeSetting is SystemBased
        }

        // Both fields open the same "notificationP" file, so the profile fields and the toggles
        // come from one store.
        notificationPrefs = context.getSharedPreferences("notificationP", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("notificationP", Context.MODE_PRIVATE);

        avatarView = rootView.findViewById(R.id.my_account_avatar);
        usernameView = rootView.findViewById(R.id.tv_my_account_username);
        locationView = rootView.findViewById(R.id.tv_my_account_location);
        languageView = rootView.findViewById(R.id.tv_settings_language);
        favTeamView = rootView.findViewById(R.id.settings_favTeam);
        actionButton = rootView.findViewById(R.id.settings_btnlogout);
        notificationSwitch = rootView.findViewById(R.id.notification_switch);
        soundSwitch = rootView.findViewById(R.id.sound_switch);
        vibrationSwitch = rootView.findViewById(R.id.vibration_switch);

        // Initial states are set before the listeners below are attached, so filling the switches
        // does not write the same values straight back to preferences.
        loadNotificationSwitchStates();

        // Missing keys fall back to avatar index 0, "Guest User" and "-" for location, language
        // and favorite team.
        avatarView.setImageResource(StaticHelper.getAvatarResource(prefs.getInt("avatar", 0)));
        usernameView.setText(prefs.getString("username", "Guest User"));
        locationView.setText(prefs.getString("location", "-"));
        languageView.setText(prefs.getString("language", "-"));
        favTeamView.setText(prefs.getString("favTeam", "-"));

        // Each listener saves its own key and then reloads all three switches. The reload does not
        // fire again, because setChecked only notifies listeners when the state actually changes.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            notificationPrefs.edit().putBoolean("notificationOn", isChecked).apply();
            loadNotificationSwitchStates();
        });

        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            notificationPrefs.edit().putBoolean("soundOn", isChecked).apply();
            loadNotificationSwitchStates();
        });

        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            notificationPrefs.edit().putBoolean("vibrationOn", isChecked).apply();
            loadNotificationSwitchStates();
        });

        // Every row listed here is handled by onClick; a row left out of this list would ignore
        // taps.
        rootView.findViewById(R.id.ll_settings_top_odi).setOnClickListener(this);
        rootView.findViewById(R.id.ll_settings_top_test).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_account_team).setOnClickListener(this);
        rootView.findViewById(R.id.settings_theme).setOnClickListener(this);
        rootView.findViewById(R.id.settings_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.settings_twitter).setOnClickListener(this);
        rootView.findViewById(R.id.settings_instagram).setOnClickListener(this);
        rootView.findViewById(R.id.settings_about_like).setOnClickListener(this);
        rootView.findViewById(R.id.ll_settings_rateUs).setOnClickListener(this);
        rootView.findViewById(R.id.settings_about_contribute).setOnClickListener(this);
        rootView.findViewById(R.id.tv_about_share).setOnClickListener(this);
        rootView.findViewById(R.id.ll_settings_privacyPolicy).setOnClickListener(this);
        rootView.findViewById(R.id.tv_about_thanks).setOnClickListener(this);
        rootView.findViewById(R.id.ll_settings_eula).setOnClickListener(this);
        rootView.findViewById(R.id.ll_settings_about_contact_us).setOnClickListener(this);

        // The gradient's start and end colors come from the "app_color" preferences as color
        // strings, which are parsed in applyGradientColors.
        SharedPreferences sharedPreferencesGradeint = getActivity().getSharedPreferences("app_color", Context.MODE_PRIVATE);

        upColor = sharedPreferencesGradeint.getString("up_color", "");
        downColor = sharedPreferencesGradeint.getString("down_color", "");
        applyGradientColors(upColor, downColor);
        return rootView;
    }

    /**
     * Every toggle defaults to on when its key has never been written.
     */
    private void loadNotificationSwitchStates() {
        notificationSwitch.setChecked(notificationPrefs.getBoolean("notificationOn", true));
        soundSwitch.setChecked(notificationPrefs.getBoolean("soundOn", true));
        vibrationSwitch.setChecked(notificationPrefs.getBoolean("vibrationOn", true));
    }

    /**
     * Static values passed as the "gradient" extra to the rankings screen: the ODI row sends
     * rankingGenderFirst (0) and the test row sends rankingGenderSecond (1).
     */
    private static int rankingGenderFirst = 0;
    private static int rankingGenderSecond = 1;

    @Override
    public void onClick(final View v) {
        // Ids not listed in any case fall through and do nothing.
        switch (v.getId()) {
            // Both ranking rows open the same activity with from=1; only the gender extra differs
            // between them.
            case R.id.ll_settings_top_odi:
                startActivity(new Intent(getContext(),
                        ICCRankingsActivity.class)
                        .putExtra("from", 1).putExtra("gender", rankingGenderFirst));
                break;

            case R.id.ll_settings_top_test:
                startActivity(new Intent(getContext(),
                        ICCRankingsActivity.class)
                        .putExtra("from", 1).putExtra("gender", rankingGenderSecond));
                break;

            // Opens the favorite-team picker with from=1 and type=1.
            case R.id.ll_my_account_team:
                startActivity(new Intent(getContext(),
                        FavoriteTeamActivity.class).putExtra("from", 1).putExtra("type", 1));
                break;
            case R.id.settings_theme:
                showThemeSheet();
                break;
            // The social rows open their page with ACTION_VIEW and let the system choose the
            // handler.
            case R.id.settings_facebook:
                Uri uri = Uri.parse("https://www.facebook.example/ScoreBuddy/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.settings_twitter:
                uri = Uri.parse("https://twitter.example/ScoreBuddyApp");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.settings_instagram:
                uri = Uri.parse("https://www.instagram.example/scorebuddy.official");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            // The like row and the rate row share one action. It first tries the market: scheme
            // and, if no app can handle it, opens the web store page for this package.
            case R.id.settings_about_like:
            case R.id.ll_settings_rateUs:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                break;

            // Sends a fixed plain-text promotion through ACTION_SEND, with no chooser wrapped
            // around it.
            case R.id.tv_about_share:
                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_TEXT, "Wow I found ScoreBuddy App.\n Fast ball and score update.\n" +
                        " Upcoming Matches \n Recent Results \n Points Table \n No Ads.\n Download now. \n" +
                        " स्कोरबडी एप्प\n" +
                        "अपकमिंग मैच\n" +
                        "रीसेंट रिजल्ट\n" +
                        "पॉइंट टेबल \n" +
                        "डाउनलोड करे\n" +
                        "https://play.google.com/store/apps/details?id=" + "com.example.app");
                intentShare.setType("text/plain");
                startActivity(intentShare);
                break;
            // Each AboutUsContentActivity row differs only in its type extra: 1 is privacy policy,
            // 2 is contact and contribute, 3 is thanks and 4 is EULA.
            case R.id.tv_about_thanks:
                startActivity(new Intent(context, AboutUsContentActivity.class).putExtra("type", 3));
                break;
            case R.id.ll_settings_about_contact_us:
            case R.id.settings_about_contribute:
                startActivity(new Intent(context, AboutUsContentActivity.class).putExtra("type", 2));
                break;
            case R.id.ll_settings_eula:
                startActivity(new Intent(context, AboutUsContentActivity.class).putExtra("type", 4));
                break;
            case R.id.ll_settings_privacyPolicy:
                startActivity(new Intent(context, AboutUsContentActivity.class).putExtra("type", 1));
                break;
        }
    }

    /**
     * Drops the cached context and application so that later getter calls fetch them again rather
     * than holding references past destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        application = null;
    }

    String upColor, downColor;

    /**
     * Returns at once in dark mode (0), leaving the layout's own colors. Otherwise the scroll
     * background becomes a two-color gradient from bottom-right to top-left. Listed labels paint
     * with a vertical text shader from y 0 to 40 px, clamped, so any pixels below 40 keep the end
     * color. Listed icons get the end color through SRC_IN, which keeps their shape and replaces
     * their color.
     */
    public void applyGradientColors(String startColor, String endColor) {

        if(currentTheme==0)
            return;
        int[] colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
        gradientDrawable.setCornerRadius(0f);
        rootView.findViewById(R.id.scrollSettings).setBackground(gradientDrawable);
        Shader textShader = new LinearGradient(0, 0, 0, 40,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)},
                new float[]{0, 1}, Shader.TileMode.CLAMP);

        ((TextView) rootView.findViewById(R.id.tv_my_account_team)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_my_account_team_count)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.notification)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_theme_txt)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_theme)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_facebook)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_twitter)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_instagram)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tvswitch_backup)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_about_like)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_rateUs)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_help)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_ll_settings_about_contact_us)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_ll_settings_eula)).getPaint().setShader(textShader);
        ((TextView) rootView.findViewById(R.id.tv_settings_privacyPolicy)).getPaint().setShader(textShader);

        ((AppCompatImageView) rootView.findViewById(R.id.settings_theme_img)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.img_eula)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.settings_facebook_img)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.settings_instagram_img)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.settings_twitter_img)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.settings_about_like_img)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.about_privacy_policy)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.about_contact)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        ((AppCompatImageView) rootView.findViewById(R.id.about_share)).setColorFilter(Color.parseColor(endColor), PorterDuff.Mode.SRC_IN);
        // One drawable instance becomes the background of both ranking icons, so they share its
        // end-color tint and alpha of 40 out of 255, about 16% opacity.
        Drawable drawable = ContextCompat.getDrawable(getFragmentContext(), R.drawable.roundbtntransparent);
        drawable.setTint(Color.parseColor(endColor));
        drawable.setAlpha(40);
        ((AppCompatImageView) rootView.findViewById(R.id.iv_settings_top_odi)).setBackground(drawable);
        ((AppCompatImageView) rootView.findViewById(R.id.iv_settings_top_test)).setBackground(drawable);
    }


    /**
     * Each opening starts the preview from the saved setting, so switch changes left unconfirmed
     * from a previous opening are discarded.
     */
    public void showThemeSheet() {
        pendingThemeSetting=themeSetting;
        if(themeSheet==null) {
            themeSheet = new BottomSheetDialog(getFragmentContext(),R.style.AppBottomSheetDialogTheme);
            View sheetView = getLayoutInflater().inflate(R.layout.sheet_choose_theme, null);
            themeSheet.setContentView(sheetView);
        }

        // The theme's colorPrimary colors the track when the setting is manual; the application's
        // down color is used when the setting follows the system.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int primaryColor = typedValue.data;
        ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setTrackTintList(ColorStateList.valueOf(
                pendingThemeSetting == 0 ? Color.parseColor(getMyApplication().getDownColor()) : primaryColor));
        ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setThumbTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setThumbDrawable(ContextCompat.getDrawable(getFragmentContext(),R.drawable.switch_thumb));
        if(pendingThemeSetting==0)
            ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setChecked(true);
        else ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setChecked(false);

        // Tapping the switch card confirms the choice. It saves themeSetting from the switch and
        // closes the sheet. If the previewed themeMode already equals currentTheme, only
        // currentTheme is saved and no restart follows. Example: currentTheme 1 with the switch
        // turned on in a night system previews themeMode 0; 1 differs from 0, so currentTheme
        // becomes the system theme, is saved, and the activity restarts.
        themeSheet.findViewById(R.id.system_default_layout).setOnClickListener(v -> {
            if(((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).isChecked())
                themeSetting=0;
            else themeSetting=1;
            pendingThemeSetting=themeSetting;
            getMyApplication().getExtrasPrefs().edit().putInt("themeSetting",themeSetting).apply();
            if (themeSheet != null && themeSheet.isShowing())
                themeSheet.dismiss();
            // Compares against the previewed mode, not the switch, so flipping only the switch
            // without a visible mode change does not relaunch.
            if (currentTheme==themeMode) {
                getMyApplication().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
                return;
            }
            // With the switch on, the mode comes from the system instead of the preview; with it
            // off, the previewed themeMode becomes the new current theme.
            if(((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).isChecked()) {
                currentTheme= StaticHelper.getSystemTheme(getFragmentContext());
                themeSetting= 0;
                getMyApplication().getExtrasPrefs().edit().putInt("currentTheme",currentTheme).apply();
                restartForThemeChange();
            }else {
                themeSetting = 1;
                currentTheme= themeMode;
                getMyApplication().getExtrasPrefs().edit().putInt("currentTheme",currentTheme).apply();
                restartForThemeChange();
            }
        });
        ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                pendingThemeSetting=0;
                ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setTrackTintList(ColorStateList.valueOf(
                        Color.parseColor(getMyApplication().getDownColor())));
                themeSheet.findViewById(R.id.layout_settings_theme).setAlpha(0.3f);
                // preview the mode that follows the system night setting
                switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES :
                        applyThemeMode(0,false);
                        break;

                    case Configuration.UI_MODE_NIGHT_NO :
                        applyThemeMode(1,false);
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED :
                        break;
                }
            }
            else {
                pendingThemeSetting=1;
                ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setTrackTintList(ColorStateList.valueOf(
                        getResources().getColor(themeMode==1? R.color.light_grey :R.color.grey)));
                themeSheet.findViewById(R.id.layout_settings_theme).setAlpha(1f);
            }
        });

        // Opens fully expanded and shows the full theme block, while the single and dual theme
        // layouts stay hidden.
        themeSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        themeSheet.findViewById(R.id.bottomSheetActionBar).setVisibility(View.VISIBLE);
        themeSheet.findViewById(R.id.theme_line).setVisibility(View.VISIBLE);
        themeSheet.findViewById(R.id.layout_settings_theme).setVisibility(View.VISIBLE);
        ((TextView)themeSheet.findViewById(R.id.bottomSheetActionBarTitle)).setText(getString(R.string.theme));
        themeSheet.findViewById(R.id.layout_settings_theme_single).setVisibility(View.GONE);
        themeSheet.findViewById(R.id.theme_line).setVisibility(View.VISIBLE);
        themeSheet.findViewById(R.id.layout_settings_theme_dual).setVisibility(View.GONE);
        // The light and dark tiles are ignored while the switch is on, because the system then
        // decides the mode.
        themeSheet.findViewById(R.id.theme_light).setOnClickListener(v -> {
            if(!((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).isChecked())
                applyThemeMode(1,false);
        });
        themeSheet.findViewById(R.id.theme_dark).setOnClickListener(v -> {
            if(!((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).isChecked())
                applyThemeMode(0, false);
        });

        // init=true forces a full redraw, even when themeMode already equals currentTheme, and
        // makes the helper animations last 1 ms instead of 200.
        applyThemeMode(currentTheme,true);
        themeSheet.show();
    }

    /**
     * Skips work when the mode is unchanged, unless init forces it. Each pair array is filled with
     * the mode==1 ? 0 : 1 pattern, so its order flips with the mode. For example, textColor is
     * {grey_text, sky_white} for light (1) and {sky_white, grey_text} for dark (0). The pairs are
     * then handed to the StaticHelper animation helpers.
     */
    private void applyThemeMode(int mode, boolean init) {
        if(themeMode==mode && !init)
            return;

        themeMode = mode;

        // Rebinds the tile listeners with the same behavior that showThemeSheet sets, so the tiles
        // respond after every redraw.
        themeSheet.findViewById(R.id.theme_light).setOnClickListener(v -> {
            if(!((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).isChecked())
                applyThemeMode(1,false);
        });
        themeSheet.findViewById(R.id.theme_dark).setOnClickListener(v -> {
            if(!((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).isChecked())
                applyThemeMode(0, false);
        });

        // The selected overlay and the plain light layer swap places according to the mode, and
        // the corner pair below swaps the same way.
        Drawable[] shapeDrawables = new Drawable[2];
        shapeDrawables[mode==1 ? 0 : 1] = ContextCompat.getDrawable(getFragmentContext(), R.drawable.layer_theme_selected_overlay);
        shapeDrawables[mode==1 ? 1 : 0] = ContextCompat.getDrawable(getFragmentContext(), R.drawable.layer_theme_light_left);
        Drawable[] corners = new Drawable[2];
        corners[mode==1 ? 0 : 1] = ContextCompat.getDrawable(getFragmentContext(), R.drawable.layer_theme_category_corner_selected);
        corners[mode==1 ? 1 : 0] = ContextCompat.getDrawable(getFragmentContext(), R.drawable.layer_theme_corner_left);
        Drawable FrameDrawable= ContextCompat.getDrawable(getFragmentContext(), R.drawable.theme_frame);
        FrameDrawable.setTint(Color.parseColor(application.getDownColor()));
        // Index 0 is the frame tinted with the down color, index 1 a sun icon picked by mode. The
        // frame goes on the tile of the current mode: the light image for 1, the dark image for 0.
        Drawable[] icons = new Drawable[]{FrameDrawable ,ContextCompat.getDrawable(getFragmentContext(), mode==0?R.drawable.ic_sun_rise:R.drawable.ic_sun_rise_light)};

        // Title text colors, sub-text colors and divider stroke colors each form a two-entry pair,
        // ordered by mode like the drawables.
        int[] textColor=new int[2];
        textColor[mode==1 ? 0 : 1]=getResources().getColor(R.color.grey_text);
        textColor[mode==1 ? 1 : 0]=getResources().getColor(R.color.sky_white);
        int[] subTextColor =new int[2];
        subTextColor[mode==1 ? 0 : 1]=getResources().getColor(R.color.grey_sub_text);
        subTextColor[mode==1 ? 1 : 0]=getResources().getColor(R.color.sky_text);
        int[] strokeColor=new int[2];
        strokeColor[mode==1 ? 0 : 1]=getResources().getColor(R.color.grey);
        strokeColor[mode==1 ? 1 : 0]=getResources().getColor(R.color.light_grey);
        int[] boxFrameColor =new int[2];
        // themeMode already equals mode at this point. In dark (0), index 1 is the down color
        // blended 10% toward white and index 0 is the plain down color. In light (1), index 0
        // blends at ratio 0, giving the plain down color, so both entries match.
        boxFrameColor[mode==1 ? 0 : 1]= ColorUtils.blendARGB(Color.parseColor(getMyApplication().getDownColor()), getResources().getColor(R.color.white), themeMode==0? 0.1f:0);
        boxFrameColor[mode==1 ? 1 : 0]= Color.parseColor(getMyApplication().getDownColor());

        StaticHelper.animateDrawables(themeSheet.findViewById(R.id.theme_light_frame),shapeDrawables,1,init?1:200);
        StaticHelper.animateDrawables(themeSheet.findViewById(R.id.theme_dark_frame),corners,0,init?1:200);
        StaticHelper.animateCardColors((CardView) themeSheet.findViewById(R.id.system_default_layout),boxFrameColor);
        ((AppCompatImageView)themeSheet.findViewById(R.id.theme_light_img)).setImageDrawable(icons[themeMode==1 ? 0 : 1]);
        ((AppCompatImageView)themeSheet.findViewById(R.id.theme_dark_img)).setImageDrawable(icons[themeMode!=0 ? 1 : 0]);
        StaticHelper.animateTextColors((TextView)themeSheet.findViewById(R.id.theme_header_txt),textColor);
        StaticHelper.animateTextColors((TextView)themeSheet.findViewById(R.id.theme_light_txt),textColor);
        StaticHelper.animateTextColors((TextView)themeSheet.findViewById(R.id.theme_dark_txt),textColor);
        StaticHelper.animateTextColors((TextView)themeSheet.findViewById(R.id.theme_system_default_txt),textColor);
        StaticHelper.animateTextColors((TextView)themeSheet.findViewById(R.id.system_default_txt),subTextColor);
        StaticHelper.animateViewColors(themeSheet.findViewById(R.id.theme_line),strokeColor);

        // After a redraw, the dimming of the manual tiles and the track color are reapplied from
        // the pending setting, so the preview matches the switch.
        if(pendingThemeSetting==0) {
            themeSheet.findViewById(R.id.layout_settings_theme).setAlpha(0.3f);
            ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setTrackTintList(ColorStateList.valueOf(Color.parseColor(getMyApplication().getDownColor())));
        }
        else {
            themeSheet.findViewById(R.id.layout_settings_theme).setAlpha(1f);
            ((SwitchMaterial) themeSheet.findViewById(R.id.system_default_switch)).setTrackTintList(ColorStateList.valueOf(
                    getResources().getColor(themeMode == 1 ? R.color.light_grey : R.color.grey)));
        }
    }

    /**
     * Waits 300 ms on the looper of the calling thread, here the UI thread from the click handler.
     * It then relaunches the host activity's own intent with a themeChanged extra and CLEAR_TOP,
     * using a fade. The fragment must still be attached when this runs, because it calls
     * getActivity().
     */
    private void restartForThemeChange() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                final Intent intent = getActivity().getIntent();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                intent.putExtra("themeChanged",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The transition is overridden both before and after the start call, so the fade
                // is requested around the relaunch. The request code 0 is passed to
                // startActivityForResult.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                themeSheet.dismiss();
            }
        }, 300);
    }
}
