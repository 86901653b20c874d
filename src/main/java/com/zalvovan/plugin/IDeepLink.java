package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A plug-in that takes the app's deep links for its host.
 */
public interface IDeepLink {
    /**
     * Gets the whole link; the scheme is checked before it arrives here.
     */
    void onDeepLink(Uri uri);
}
