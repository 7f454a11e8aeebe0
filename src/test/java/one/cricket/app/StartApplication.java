package one.cricket.app;

import android.content.pm.ServiceInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * MyApplication as a device starts it: Android installs the manifest's content providers (Firebase's
 * init provider makes the default FirebaseApp from the app's google_app_id resources; androidx
 * startup's starts WorkManager) before the application's onCreate. Robolectric installs none, so this
 * runs them first.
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
        Robolectric.setupContentProvider(InitializationProvider.class, "one.cricket.app.androidx-startup");
        super.onCreate();
    }
}
