package com.alsalin.games.worldship.DKbaidu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
