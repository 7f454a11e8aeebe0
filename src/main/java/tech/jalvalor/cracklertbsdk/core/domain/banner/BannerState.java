/*
 * Three display states a banner can be in: loading, default and hidden.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner;

public enum BannerState {
    LOADING,
    DEFAULT,
    HIDDEN
}
