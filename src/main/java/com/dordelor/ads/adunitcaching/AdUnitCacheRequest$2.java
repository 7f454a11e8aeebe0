/*
 * Clears every cached ad unit through the DAO of ac, then records cache state 0 through
 * StaticAdHelper.
 */
package com.dordelor.ads.adunitcaching;

import com.dordelor.ads.StaticAdHelper;

class AdUnitCacheRequest$2 implements Runnable {
    AdUnitCacheRequest ac;

    @Override
    public void run() {
        AdUnitCacheRequest.daoOf(ac).deleteAll();
        StaticAdHelper.updateAdUnitCacheState(ac.context, 0);
    }
}
