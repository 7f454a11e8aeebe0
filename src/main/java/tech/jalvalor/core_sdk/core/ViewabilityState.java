/*
 * Final class whose body declares nothing at all.
 */
package tech.jalvalor.core_sdk.core;

public final class ViewabilityState {
}
