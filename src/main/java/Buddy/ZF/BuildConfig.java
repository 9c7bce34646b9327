package Buddy.ZF;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
