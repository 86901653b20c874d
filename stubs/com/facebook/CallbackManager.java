package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's activity-result router (com.facebook.CallbackManager). The stand-in
 * dialogs report their result at once, so no Facebook result ever arrives through
 * onActivityResult, and it answers that it handled nothing.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike Facebook's, which handles registered request codes.
                    return false;
                }
            };
        }
    }
}
