/*
 * Result holds the shared content, with no post id.
 */
package com.facebook.share;

import com.facebook.share.model.ShareContent;

/** Stand-in for Facebook's sharing result holder (com.facebook.share.Sharer). */
public interface Sharer {
    final class Result {
        private final ShareContent content;

        public Result(ShareContent content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "Sharer.Result{shared " + content + "}";
        }
    }
}
