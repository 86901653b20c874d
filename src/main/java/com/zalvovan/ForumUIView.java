package com.zalvovan;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.forum.Impl.ConfigurationImpl;
import com.zalvovan.forum.view.ForumWebView;

/**
 * Static entry points that open the forum web view. Every path ends in exactly one onFailed call
 * when the page cannot be shown.
 */
public class ForumUIView {
    private static final String TAG = "ForumUIView";

    /**
     * Sets the view configuration used by the forum web view.
     *
     * @param configuration a viewConfiguration
     */
    @Deprecated
    public static void setViewConfiguration(ForumViewConfiguration configuration) {
        String parameters = "Parameters" + "\nconfiguration : " + configuration;
        Log.APICalled("void ForumUIView.setViewConfiguration()", parameters);
        Log.d(TAG, parameters);

        ForumWebView.setViewConfiguration(configuration);
    }
    /**
     * Shows the official cafe page of the game.
     * <p>
     * <b>Firstly</b>
     * It is necessary to initialize before 'Session.createSession (Activity activity)' method is called.<br>
     * </p>
     *
     * @param listener this listener is called after it tries to show forum
     */
    public static void showForumWebView(final UIView.UIViewListener listener) {
        String parameters = "Parameters" + "\nlistener : " + listener;
        Log.APICalled("void ForumUIView.showForumWebView()", parameters);
        Log.d(TAG, parameters);

        // Without an Activity no view can be opened, so the caller gets onFailed at once, on the
        // calling thread, and no network lookup is made.
        if ( ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            // show 실행을 실패했던 경우 Callback을 호출해주도록 한다.
            Log.d(TAG, "ForumUIView.show_callback onFailed");
            Log.APICallback("void ForumUIView.showForumWebView()", "Activity is null\nonFailed");

            if ( listener != null ) {
                listener.onFailed();
            }

            return;
        }

        // Logs each callback and forwards it to the caller's listener on the main thread.
        final UIView.UIViewListener _listener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "ForumUIView.show_callback onOpened");
                Log.APICallback("void ForumUIView.showForumWebView()", "onOpened");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onOpened();
                    }
                });
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "ForumUIView.show_callback onClosed");
                Log.APICallback("void ForumUIView.showForumWebView()", "onClosed");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onClosed();
                    }
                });
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "ForumUIView.show_callback onFailed");
                Log.APICallback("void ForumUIView.showForumWebView()", "onFailed");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onFailed();
                    }
                });
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "ForumUIView.show_callback onRewarded");
                Log.APICallback("void ForumUIView.showForumWebView()", "onRewarded");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onRewarded();
                    }
                });
            }
        };

        // The cafe id comes from the lookup, not from the caller. The page URL is the configured
        // forum base plus "/" plus that id, with TYPE_OFFICIAL passed as the second argument to show.
        ForumGuild.officialCafeId(new ForumGuild.OfficialCafeIdListener() {
            @Override
            public void onReceived(final Result result, final String cafeId) {
                if (result.isSuccess()) {
                    ForumWebView.show(ConfigurationImpl.getInstance().getForumWebViewURL() + "/" + cafeId, ForumWebView.TYPE_OFFICIAL, _listener);
                } else {
                    // A failed lookup is reported through the wrapper, so onFailed still arrives
                    // on the main thread.
                    _listener.onFailed();
                }
            }
        });
    }

    /**
     * Enter a guild using the specified guild<br/>
     * <p>
     * Shows the forum page of the given guild if it exists.
     * <br>
     * <b>Firstly</b>
     * It is necessary to initialize before 'Session.createSession (Activity activity)' method is called.<br>
     * </p>
     *
     * @param guildId The guild ID you want to use
     * @param listener this listener is called after it tries to show forum
     */
    public static void showForumWebView(final String guildId, final UIView.UIViewListener listener) {
        // Only the listener is logged; guildId is not part of the logged parameters.
        String parameters = "Parameters" + "\nlistener : " + listener;
        Log.APICalled("void ForumUIView.showForumWebView()", parameters);
        Log.d(TAG, parameters);

        if ( ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            // show 실행을 실패했던 경우 Callback을 호출해주도록 한다.
            Log.d(TAG, "ForumUIView.show_callback onFailed");
            Log.APICallback("void ForumUIView.showForumWebView()", "Activity is null\nonFailed");

            if ( listener != null ) {
                listener.onFailed();
            }

            return;
        }

        // Logs each callback and forwards it to the caller's listener on the main thread.
        final UIView.UIViewListener _listener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "ForumUIView.show_callback onOpened");
                Log.APICallback("void ForumUIView.showForumWebView()", "onOpened");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onOpened();
                    }
                });
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "ForumUIView.show_callback onClosed");
                Log.APICallback("void ForumUIView.showForumWebView()", "onClosed");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onClosed();
                    }
                });
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "ForumUIView.show_callback onFailed");
                Log.APICallback("void ForumUIView.showForumWebView()", "onFailed");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onFailed();
                    }
                });
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "ForumUIView.show_callback onRewarded");
                Log.APICallback("void ForumUIView.showForumWebView()", "onRewarded");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null )
                            listener.onRewarded();
                    }
                });
            }
        };
        // Existence is checked first so that a missing guild is reported as onFailed instead of
        // opening a page for it.
        ForumGuild.checkGuildExistence(guildId, new ForumGuild.CheckGuildExistenceListener() {
            @Override
            public void onReceived(final Result result, final boolean exist) {
                if (result.isSuccess()) {
                    if (exist) {
                        // The path joins the game code and the guild id with an underscore, for
                        // example base + "/" + gameCode + "_" + guildId, and passes TYPE_GUILD where
                        // the other overload passes TYPE_OFFICIAL.
                        ForumWebView.show(ConfigurationImpl.getInstance().getForumWebViewURL() + "/" + Configuration.getGameCode() + "_" + guildId, ForumWebView.TYPE_GUILD, _listener);
                    } else {
                        _listener.onFailed();
                    }
                } else {
                    // Request failures and a missing guild both end in the same onFailed, so the
                    // caller cannot tell them apart.
                    _listener.onFailed();
                }
            }
        });
    }
}
