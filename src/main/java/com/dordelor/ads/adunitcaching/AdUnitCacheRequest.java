/*
 * Holds the Context used to open the app database and hands out the ad unit DAO through daoOf,
 * which same-package code calls to reach the private getter.
 */
package com.dordelor.ads.adunitcaching;

import android.content.Context;

import com.dordelor.ads.common.AppDatabaseSingleton;
import com.dordelor.ads.common.room.AdUnitDao;

public class AdUnitCacheRequest {
    Context context;

    private AdUnitDao adUnitDao;

    static AdUnitDao daoOf(AdUnitCacheRequest request) {
        return request.getAdUnitDao();
    }

    private AdUnitDao getAdUnitDao() {
        // Lazy and cached: context must be set before the first call, and later calls reuse the
        // first DAO.
        if (adUnitDao == null) adUnitDao = AppDatabaseSingleton.getInstance().getDatabase(context).getAdUnitDao();
        return adUnitDao;
    }
}
