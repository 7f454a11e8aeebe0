// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. The bid handler loads and shows as its plain twin does;
// the bid token is not read (no ad is fetched).
package com.mbridge.msdk.out;

import android.content.Context;
import java.util.Map;

public class MBBidNativeHandler extends MBNativeHandler {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String token) { startLoad(); }

    public void bidRelease() { releaseViews(); }
}
