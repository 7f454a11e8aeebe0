/*
 * Final class that holds no fields and defines no methods.
 */
package tech.jalvalor.core_sdk.core;

public final class YieldTracker {
}
