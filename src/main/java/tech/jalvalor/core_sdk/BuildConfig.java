package tech.jalvalor.core_sdk;

public final class BuildConfig {
}
