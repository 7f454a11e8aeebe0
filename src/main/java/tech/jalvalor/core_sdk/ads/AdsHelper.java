/*
 * Final class with no fields or methods; it holds no state.
 */
package tech.jalvalor.core_sdk.ads;

public final class AdsHelper {
}
