package tech.jalvalor.customadapter;

public final class BuildConfig {
}
