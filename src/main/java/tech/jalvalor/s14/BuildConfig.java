package tech.jalvalor.s14;

public final class BuildConfig {
}
