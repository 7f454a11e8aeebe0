package one.cricket.app;

public final class BuildConfig {
}
