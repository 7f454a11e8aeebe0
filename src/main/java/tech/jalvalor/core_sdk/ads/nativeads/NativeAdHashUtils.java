/*
 * Returns (str.hashCode() + prime) * seed; a null str throws.
 */
package tech.jalvalor.core_sdk.ads.nativeads;

public abstract class NativeAdHashUtils {
    public static int hashCombine(String str, int prime, int seed) {
        return (str.hashCode() + prime) * seed;
    }
}
