package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play Games' achievements client (com.google.android.gms.games.AchievementsClient).
 * Unlocked achievements are kept in memory, per player; without a signed-in account nothing is
 * kept and the screen's task fails.
 */
public class AchievementsClient {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /** Unlocked achievements, as "email/achievementId". */
    public static final Set<String> unlocked = Collections.synchronizedSet(new HashSet<String>());

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void unlock(String achievementId) {
        if (account != null) {
            unlocked.add(account.getEmail() + "/" + achievementId);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(account != null, new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
