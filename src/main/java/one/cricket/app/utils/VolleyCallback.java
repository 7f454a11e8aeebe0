package one.cricket.app.utils;

import java.util.HashSet;

/**
 * Result of a batch download (teams, series, players, venues ...): the set the callee reports on
 * success, or the error. Listeners written against onFailure get the error through onError.
 */
public interface VolleyCallback {
    void onSuccess(HashSet<String> set);

    default void onError(Exception e) {
        onFailure(e);
    }

    default void onFailure(Exception e) {
    }
}
