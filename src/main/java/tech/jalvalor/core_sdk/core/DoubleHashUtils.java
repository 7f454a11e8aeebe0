/*
 * Returns (factor + Double.hashCode(prime)) * baseHash, wrapping on int overflow.
 */
package tech.jalvalor.core_sdk.core;

public abstract class DoubleHashUtils {
    public static int hashCombine(double prime, int factor, int baseHash) {
        return (factor + Double.hashCode(prime)) * baseHash;
    }
}
