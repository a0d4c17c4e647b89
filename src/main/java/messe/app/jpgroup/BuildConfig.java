package messe.app.jpgroup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
