/*
 * The builder keeps only the content URL, and build checks nothing.
 */
package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's link to share (com.facebook.share.model.ShareLinkContent). */
public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        return "link " + contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
