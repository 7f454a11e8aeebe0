/*
 * Turns each document of a Firestore query result into a NewsData, wraps it in a NewsUpdatedData
 * at position 1, and appends the wrapper to the fragment's article lists. While doing so it clears
 * the fetching flag and stores the result's last document in the fragment. After the loop it calls
 * onDataLoaded with code 3.
 */
package one.cricket.app.news;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Iterator;
import java.util.Map;

import one.cricket.app.StaticHelper;

class NewsUpdatedFragment$5 implements OnSuccessListener<QuerySnapshot> {
    NewsUpdatedFragment fragment;

    @Override
    public void onSuccess(QuerySnapshot querySnapshot) {
        Iterator it = querySnapshot.iterator();
        while (it.hasNext()) {
            QueryDocumentSnapshot queryDocumentSnapshot = (QueryDocumentSnapshot) it.next();
            // The flag is cleared inside the loop, so an empty result leaves it unchanged.
            NewsUpdatedFragment.setFetchingArticles(fragment, false);
            Map map = queryDocumentSnapshot.getData();
            NewsData newsData = new NewsData();
            NewsUpdatedData newsUpdatedData = new NewsUpdatedData();
            // This always holds inside the loop, so every pass stores the same last document.
            if (querySnapshot.size() != 0) {
                NewsUpdatedFragment.setLastNewsSnapshot(fragment, (DocumentSnapshot) querySnapshot.getDocuments().get(querySnapshot.size() - 1));
            }
            if (map.containsKey("content")) {
                // Concatenating with "" turns the value into a string; a null value becomes
                // "null".
                newsData.setLink(map.get("content") + "");
            }
            if (map.containsKey("nContent")) {
                newsData.setCaptionAlternate(map.get("nContent") + "");
            } else {
                // Only the alternate caption gets a default; other fields stay unset when their
                // key is absent.
                newsData.setCaptionAlternate("");
            }

            if (map.containsKey("header")) {
                newsData.setTitle(map.get("header") + "");
            }

            if (map.containsKey("username")) {
                newsData.setDescription(map.get("username") + "");
            }

            if (map.containsKey("subheading")) {
                newsData.setSummary(map.get("subheading") + "");
            }

            if (map.containsKey("tag_type")) {
                newsData.setAuthor(map.get("tag_type") + "");
            }

            if (map.containsKey("timestamp")) {
                newsData.setSource(map.get("timestamp") + "");
                // This runs only when "timestamp" exists, after the string has been stored as the
                // source.
                StaticHelper.applyTimestamp(1, newsData.getSource(), newsUpdatedData);
            }

            if (map.containsKey("timestamp2")) {
                // The cast needs a Long value; any other type throws ClassCastException.
                newsData.setTimestamp((Long) map.get("timestamp2"));
            }

            if (map.containsKey("url")) {
                newsData.setImageUrl(map.get("url") + "");
            }

            newsUpdatedData.setNews(newsData);
            newsUpdatedData.setPosition(1);

            // The same object goes into both lists.
            NewsUpdatedFragment.getAllArticles(fragment).add(newsUpdatedData);
            NewsUpdatedFragment.getArticleList(fragment).add(newsUpdatedData);
        }
        // This is called even when the result held no documents.
        fragment.onDataLoaded(3);
    }
}
