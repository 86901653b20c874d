package com.google.android.gms.games;

/** Stand-in for Play Games' screen result codes (com.google.android.gms.games.GamesActivityResultCodes). */
public final class GamesActivityResultCodes {
    /** A Play Games screen finished because the connection must be made again (10001, as documented). */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
