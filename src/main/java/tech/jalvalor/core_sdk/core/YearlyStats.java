/*
 * Declares an empty final class without any members.
 */
package tech.jalvalor.core_sdk.core;

public final class YearlyStats {
}
