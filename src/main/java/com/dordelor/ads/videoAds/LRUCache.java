package com.dordelor.ads.videoAds;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps cached file paths in recency order: LinkedHashSet iteration order runs from least to most
 * recently used. The order is saved as one comma-joined string under "cacheSet".
 */
class LRUCache {
    Set cacheSet;
    int maxSize;
    Context context;
    private SharedPreferences prefs;

    public LRUCache(int maxSize, Context context) {
        this.cacheSet = new LinkedHashSet(maxSize);
        this.maxSize = maxSize;
        this.context=context;
        // This replaces the set built above. Each stored entry is replayed through useEntry, so
        // loading also rewrites the preference and may evict entries.
        loadCacheSet(getPrefs().getString("cacheSet",""));
    }

    private SharedPreferences getPrefs(){
        if(prefs==null){
            prefs=context.getSharedPreferences("parthAds", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private String buildCacheString(){
        StringBuilder sb = new StringBuilder();
        int count=0;
        for(Object item:cacheSet){
            if(count!=0){
                sb.append(",");
            }
            sb.append((String)item);
            count++;
        }
        return sb.toString();
    }

    /**
     * Updates the last used value of a key in the cache set. If the key isnt present, returns false.
     */
    public boolean touch(String key) {
        if (!cacheSet.contains(key))
            return false;
        // Removing and then adding moves the key to the end. A plain add of an existing key would
        // keep its old position.
        cacheSet.remove(key);
        cacheSet.add(key);
        return true;
    }

    /**
     * Adds the key to cache. If the list is maximum size, then least recently used item is removed from the list and its file deleted.
     * If the item is already present in the list, then it is removed and added again as the most recent one.
     */
    public void addToCache(String key) {
        if (cacheSet.contains(key)) {
            cacheSet.remove(key);
        } else if (cacheSet.size() == maxSize) {
            // The first element in iteration order is the least recently used entry.
            Iterator itr = cacheSet.iterator();
            String first = (String) itr.next();
            File file = new File(first);
            if (file.exists()) {
                if (!file.delete()) {
                    file = new File(first);
                }
            }
            // The entry is dropped from the set even when the file delete fails.
            cacheSet.remove(first);
        }
        cacheSet.add(key);
        // Every add rewrites the whole list. A touch alone is not saved, so its reordering is lost
        // on the next load.
        getPrefs().edit().putString("cacheSet",buildCacheString()).apply();
    }

    /**
     * Cache utility method to update an item in cache or add it to cache if its not already present.
     */
    public void useEntry(String key) {
        boolean updated = touch(key);
        if (!updated)
            addToCache(key);
    }

    /**
     * @param cacheString Cache string is a comma separated version of ordered cache list and is loaded into the cache.
     */
    public void loadCacheSet(String cacheString) {
        cacheSet = new LinkedHashSet(maxSize);
        if(cacheString==null || cacheString.equals("")){
            return;
        }
        // Entries are replayed in saved order, so the oldest stays first. Duplicates collapse into
        // one entry.
        String[] arr = cacheString.split(",");
        for (String item : arr) {
            useEntry(item);
        }
    }
}
