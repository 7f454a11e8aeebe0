package one.cricket.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerAdViewContainerTest {

    @Test
    public void showsTheSkeletonFromTheResourcesUntilAnAdIsSwappedIn() {
        BannerAdViewContainer container = new BannerAdViewContainer(RuntimeEnvironment.getApplication(), null);
        // the skeleton placeholder is inflated from the linked resources
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());

        View ad = new View(container.getContext());
        container.setAd(ad);
        container.showAnimated();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertSame(ad, container.getChildAt(container.getChildCount() - 1));

        container.hide();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }
}
