package com.zalvovan;

/**
 * The SDK's UI views, such as the forum.
 */
public class UIView {
    /**
     * These are the events a UI view reports to the game. Which events a view sends, and in what
     * order, depends on the view.
     */
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }
}
