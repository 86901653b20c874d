/*
 * Both clients ignore the activity and use only the account.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Stand-in for Play Games' entry point (com.google.android.gms.games.Games). */
public class Games {
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }
}
