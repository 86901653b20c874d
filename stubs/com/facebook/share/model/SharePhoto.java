/*
 * Only a bitmap is kept, and build checks nothing.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for Facebook's photo to share (com.facebook.share.model.SharePhoto). */
public final class SharePhoto {
    final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap image) {
            bitmap = image;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
