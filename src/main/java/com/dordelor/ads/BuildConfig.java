package com.dordelor.ads;

public final class BuildConfig {
}
