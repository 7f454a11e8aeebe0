/*
 * Shows a splash animation, then replaces itself with the favourite-team screen. onCreate picks a
 * light or dark style from stored preferences or the system theme. It then loads a Lottie
 * animation named by a theme attribute and plays it. A delayed callback on the main thread opens
 * the next screen 800 ms later. If decoding the animation runs out of memory, it moves on at once
 * instead.
 */
package one.cricket.app.splash;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;

import com.airbnb.lottie.LottieAnimationView;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.favorites.FavoriteTeamActivity;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Shared across instances; postDelayed waits this many milliseconds before leaving the splash.
     */
    private static int splashDelay = 800; // delay in milliseconds
    private int currentTheme;
    private int themeSetting;

    /**
     * finish() drops the splash from the back stack, so Back from the favourite-team screen does
     * not return here.
     */
    private void openFavoriteTeams() {
        Intent i = new Intent(this, FavoriteTeamActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both preferences fall back to -1 when unset, which lands in the final else branch below
        // and follows the system theme.
        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", -1);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", -1);
        // With themeSetting 0 the stored theme is replaced by the system value, so the next block
        // applies the same style a second time.
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            if (currentTheme == 0) {
                setTheme(R.style.ContentLightTheme);
            } else {
                setTheme(R.style.ContentDarkTheme);
            }
        }

        // Example: stored 1 gives the dark style and 0 gives light. With -1 or any other value the
        // system is asked, and any system value but 0 gives dark.
        if (currentTheme == 1) {
            setTheme(R.style.ContentDarkTheme);
        } else if (currentTheme == 0) {
            setTheme(R.style.ContentLightTheme);
        } else {
            currentTheme = StaticHelper.getSystemTheme(this);
            if (currentTheme == 0) {
                setTheme(R.style.ContentLightTheme);
            } else {
                setTheme(R.style.ContentDarkTheme);
            }
        }

        setContentView(R.layout.activity_splash);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.splash_animation);
        // The attribute is read from the AppTheme style resource, not from the Content style set
        // above.
        try {

            // theme attribute holding the splash animation resource
            TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                    R.style.AppTheme,
                    new int[]{R.attr.splashAnimation}
            );
            // Index 0 is the single requested attribute; 0 comes back when the style does not
            // define it.
            int attributeResourceId = styledAttributes.getResourceId(0, 0);
            lottieAnimationView.setAnimation(attributeResourceId);
            lottieAnimationView.playAnimation();
            // Returns the array to the shared pool; it must not be read after this.
            styledAttributes.recycle();

        } catch (OutOfMemoryError om) {
            om.printStackTrace();
            // Out of memory while decoding skips the splash at once rather than waiting for the
            // delay.
            Intent i = new Intent(this, FavoriteTeamActivity.class);
            startActivity(i);
            finish();
        }

        // The Handler binds to the looper of the thread running onCreate, the main thread, so
        // openFavoriteTeams runs on the UI thread.
        new Handler().postDelayed(this::openFavoriteTeams, splashDelay);
    }


    @Override
    public void reloadContent() {
    }

}
