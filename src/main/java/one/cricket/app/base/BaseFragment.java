/*
 * Base fragment that calls reloadContent when a connectivity broadcast finds a network available.
 * Its receiver is registered on the host activity in onCreate and unregistered in onDestroyView.
 * It is registered again in onViewStateRestored when the view is rebuilt, and receiverRegistered
 * keeps the first view from registering it twice.
 */
package one.cricket.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import one.cricket.app.StaticHelper;

public abstract class BaseFragment extends Fragment {

    private NetworkChangeReceiver networkReceiver;

    /**
     * True while the receiver is registered; onViewStateRestored checks it so it registers only
     * after onDestroyView has cleared it.
     */
    private boolean receiverRegistered;

    public void onNetworkAvailable() {
        reloadContent();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // getActivity is non-null here because onCreate runs after the fragment is attached.
        networkReceiver = new NetworkChangeReceiver();
        // Registered here, and again in onViewStateRestored whenever the view is recreated.
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (networkReceiver != null && !receiverRegistered) {
            getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkReceiver != null) {
            try {
                // Throws IllegalArgumentException when the receiver is not currently
                // registered.
                getActivity().unregisterReceiver(networkReceiver);
            } catch (Exception e) {

            }
            // Cleared even when unregistering threw, so the next restored view registers the
            // receiver again.
            receiverRegistered = false;
        }
    }

    public abstract void reloadContent();

    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked against the activity because the broadcast also arrives when the connection
            // drops.
            if (StaticHelper.isNetworkAvailable(getActivity())) {
                onNetworkAvailable();
            }
        }
    }
}
