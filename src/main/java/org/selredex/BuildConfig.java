package org.selredex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
