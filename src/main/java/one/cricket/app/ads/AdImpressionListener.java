/*
 * Single-method callback for reporting that an ad registered an impression.
 */
package one.cricket.app.ads;

public interface AdImpressionListener {

    void onAdImpression();

}
