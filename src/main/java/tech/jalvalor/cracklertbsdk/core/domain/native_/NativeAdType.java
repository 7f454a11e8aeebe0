/*
 * Empty marker interface for native ad types; it declares no methods.
 */
package tech.jalvalor.cracklertbsdk.core.domain.native_;

public interface NativeAdType {
}
