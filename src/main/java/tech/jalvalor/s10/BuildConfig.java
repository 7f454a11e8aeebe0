package tech.jalvalor.s10;

public final class BuildConfig {
}
