package one.cricket.app.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingLayoutsTest {

    private LayoutInflater inflater() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return LayoutInflater.from(app);
    }

    @Test
    public void seriesListDialogBindsTheDialogsViews() {
        DialogDynamicSeriesListBinding binding = DialogDynamicSeriesListBinding.inflate(inflater());
        assertTrue(binding instanceof DialogDynamicSeriesListBindingImpl);
        assertNotNull(binding.closeIcon);
        assertNotNull(binding.seriesList);
        // the list stands outside the first-time panel, which a later opening hides
        assertSame(binding.getRoot(), binding.seriesList.getParent());
    }

    @Test
    public void statusSnackbarIsMappedToo() {
        MatchNotificationStatusSnackbarBinding binding = MatchNotificationStatusSnackbarBinding.inflate(inflater());
        assertNotNull(binding);
        assertSame(binding.container, binding.titleText.getParent());
    }
}
