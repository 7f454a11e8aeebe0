/*
 * Plain holder for an ad unit id, a cache expiry timestamp and a response string, all set once in
 * the constructor and never changed afterwards, since no setters are shown. Only the response and
 * the expiry have getters, and the ad unit id can be read back only through toString.
 */
package com.dordelor.ads.utils;

public class AdCaching {
    private String adUnitId;
    private long cacheExpirationTimestamp;
    private String adUnitIdResponse;

    public AdCaching(String adUnitId, long cacheExpirationTimestamp, String adUnitIdResponse) {
        this.adUnitId = adUnitId;
        this.cacheExpirationTimestamp = cacheExpirationTimestamp;
        this.adUnitIdResponse = adUnitIdResponse;
    }

    public String getAdUnitIdResponse() {
        return adUnitIdResponse;
    }

    public long getCacheExpirationTimestamp() {
        return cacheExpirationTimestamp;
    }

    @Override
    public String toString() {
        return "AdCaching{" +
                "adUnitId='" + adUnitId + '\'' +
                ", cacheExpirationTimestamp=" + cacheExpirationTimestamp +
                ", adUnitIdResponse=" + adUnitIdResponse +
                '}';
    }
}
