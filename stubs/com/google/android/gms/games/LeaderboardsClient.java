package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games' leaderboards client (com.google.android.gms.games.LeaderboardsClient).
 * Submitted scores are kept in memory, per player and leaderboard; without a signed-in account
 * nothing is kept and the screen's task fails.
 */
public class LeaderboardsClient {
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    /** Submitted scores, by "email/leaderboardId". */
    public static final Map<String, Long> scores = new ConcurrentHashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        if (account != null) {
            // Replaces any earlier score, even a better one, unlike Play Games, which keeps the
            // player's best.
            scores.put(account.getEmail() + "/" + leaderboardId, score);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(account != null,
                new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }
}
