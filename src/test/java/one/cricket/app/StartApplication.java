package one.cricket.app;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import org.robolectric.Shadows;

/**
 * MyApplication as a device starts it: Android installs the content providers (Firebase's init
 * provider makes the default FirebaseApp from the app's google_app_id resources; then each one the
 * manifest declares, in its order: androidx startup's starts WorkManager and the process lifecycle,
 * the ad networks' SdkInitialization register their adapters) before the application's onCreate.
 * Robolectric installs none, so this runs them first.
 */
public class StartApplication extends MyApplication {
    @Override
    public void onCreate() {
        // the Firebase components a device build lists in its merged manifest (not Sessions: its failing
        // start makes Crashlytics exit the VM)
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        for (String registrar : new String[] {"com.google.firebase.FirebaseCommonKtxRegistrar",
                "com.google.firebase.crashlytics.CrashlyticsRegistrar", "com.google.firebase.datatransport.TransportRegistrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar",
                "com.google.firebase.messaging.FirebaseMessagingRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar, "com.google.firebase.components.ComponentRegistrar");
        }
        Shadows.shadowOf(getPackageManager()).addOrUpdateService(discovery);
        FirebaseApp.initializeApp(this);
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
