/*
 * Turns each document of a Firestore query result into a NewsData wrapped in a NewsUpdatedData and
 * appends it to both articleItems and displayList of the held fragment. It then calls
 * onFeedLoaded(3) once, so the fragment hides its shimmer and hands displayList to its adapter.
 * All state is written straight into the fragment's package-private fields, so fragment must be
 * assigned before the query succeeds.
 */
package one.cricket.app.news;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Map;

import one.cricket.app.StaticHelper;

class NewsSuccessListener implements OnSuccessListener<QuerySnapshot> {
    /**
     * Target of every write; if it is null, onSuccess throws on the first document or, for an
     * empty result, at the final onFeedLoaded call.
     */
    NewsUpdatedFragment fragment;

    @Override
    public void onSuccess(QuerySnapshot snapshot) {
        Map mainMap;

        for (QueryDocumentSnapshot documentSnapshot : snapshot) {
            fragment.isFeedLoading = false;
            mainMap = documentSnapshot.getData();

            NewsData newsLocal = new NewsData();
            NewsUpdatedData newsUpdatedLocal = new NewsUpdatedData();
            if (snapshot.size() != 0) {
                // The same final document of the whole result is stored on every pass.
                fragment.lastDocument = snapshot.getDocuments().get(snapshot.size() - 1);
            }

            // Concatenating with "" turns any stored type into its string form; a key present with
            // a null value yields the text "null".
            if (mainMap.containsKey("content")) {
                newsLocal.setId("" + mainMap.get("content"));
            }
            if (mainMap.containsKey("nContent")) {
                newsLocal.setSummary("" + mainMap.get("nContent"));
            } else {
                // Only the summary is forced to an empty string when missing; the other fields
                // keep NewsData's default.
                newsLocal.setSummary("");
            }
            if (mainMap.containsKey("header")) {
                newsLocal.setTitle("" + mainMap.get("header"));
            }
            if (mainMap.containsKey("username")) {
                newsLocal.setDescription("" + mainMap.get("username"));
            }
            if (mainMap.containsKey("subheading")) {
                newsLocal.setSlug("" + mainMap.get("subheading"));
            }
            if (mainMap.containsKey("tag_type")) {
                newsLocal.setSection("" + mainMap.get("tag_type"));
            }
            if (mainMap.containsKey("timestamp")) {
                newsLocal.setType("" + mainMap.get("timestamp"));
                StaticHelper.applyNewsType(1, newsLocal.getType(), newsUpdatedLocal);

            }
            if (mainMap.containsKey("timestamp2")) {
                // timestamp2 must be stored as a Long; any other type fails this cast with
                // ClassCastException and aborts the callback before onFeedLoaded runs.
                newsLocal.setTimestamp((Long) mainMap.get("timestamp2"));
            }
            if (mainMap.containsKey("url")) {
                newsLocal.setImageUrl("" + mainMap.get("url"));
            }

            newsUpdatedLocal.setNews(newsLocal);
            newsUpdatedLocal.setPosition(1);

            fragment.articleItems.add(newsUpdatedLocal);
            fragment.displayList.add(newsUpdatedLocal);
        }

        fragment.onFeedLoaded(3);
    }
}
