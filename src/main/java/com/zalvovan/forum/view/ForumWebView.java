/*
 * Opens a forum web page in a dialog over the current activity, and handles the deep links that
 * open it, close it or fire its callback. One instance, reached through getInstance, owns the
 * single live ForumWebViewDialog, the listener of the page opened by the public static show, and
 * the callback value of a deep-link open. Host lifecycle calls reach the dialog only while it is
 * showing. The static show checks the activity, the url, the game token and a per-url once-a-day
 * skip before showDialog posts the dialog to the main thread, where any dialog still open is ended
 * and replaced. Screen orientation can change while the page is open and goes back to the value
 * saved when the session was created.
 */
package com.zalvovan.forum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvovan.ForumGuild;
import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.forum.Impl.ConfigurationImpl;
import com.zalvovan.forum.view.common.ForumWebViewDataManager;
import com.zalvovan.forum.view.common.ForumWebViewDeepLinkManager;
import com.zalvovan.forum.view.common.ForumWebViewDialog;
import com.zalvovan.forum.view.common.ForumWebViewLog;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class ForumWebView
        implements IUIView, IDeepLink
{
    private static final String TAG = ForumWebView.class.getName();
    /**
     * Holds the callback query value of the last /show deep link that opened a page. It is cleared
     * by /close, by the deep-link page's onClosed and by the static show wrapper's onClosed.
     * getCallback exposes it.
     */
    private String callbackKit;

    /**
     * The instance is created once, when getInstance first touches this holder class.
     */
    private static class ForumWebViewHolder
    {
        static final ForumWebView instance = new ForumWebView();
    }

    /**
     * Static, captured from the current activity in onCreatedSession. showDialog applies it when
     * rotation is not requested, and the dismiss listener puts it back.
     */
    private static int savedOrientation;

    /**
     * Starts true in the constructor. When false, showDialog and dismiss leave the activity's
     * orientation alone.
     */
    private boolean useOrientation;

    /**
     * These two type values are what showDeepLink passes on for guild pages and official pages.
     */
    public static final int TYPE_GUILD = 20;
    public static final int TYPE_OFFICIAL = 10;

    public static int FORUM_WEBVIEW;

    /**
     * Holds the wrapper listener built by the static show. A /callback deep link calls its
     * onClosed, and that onClosed sets this field back to null.
     */
    private UIViewListener savedListener;

    public static final String VERSION = "1.4.4.4100.1";

    public static ForumWebView getInstance()
    {
        return ForumWebViewHolder.instance;
    }

    private ForumWebView()
    {
        android.util.Log.i(TAG, "[Plug-in Version] Forum : " + VERSION);
        useOrientation = true;
    }

    @Override
    public void setLocation(int location, int option)
    {
        FORUM_WEBVIEW = location;
    }

    @Override
    public void show(int type, @Nullable UIViewListener listener)
    {
        // This overload has no url to load, so it only logs and reports onFailed straight away.
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if (listener != null)
        {
            listener.onFailed();
        }
    }

    @Override
    public void close()
    {
        // The dialog field is null before the first show and after a dismiss, so every forwarding
        // method checks it and also checks isShowing.
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing())
        {
            forumWebViewDialog.close();
        }
    }

    @Override
    public void onResume()
    {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing())
        {
            forumWebViewDialog.onResume();
        }
    }

    @Override
    public void onPause()
    {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing())
        {
            forumWebViewDialog.onPause();
        }
    }

    @Override
    public void onStop()
    {
        // NOP
    }

    @Override
    public void onDestroy()
    {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing())
        {
            // Destroying the host closes a showing dialog exactly as close does.
            forumWebViewDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing())
        {
            forumWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onInitializedSession()
    {
        // NOP
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // WebView should process activity result
        if (forumWebViewDialog != null && forumWebViewDialog.isShowing())
        {
            // Results are forwarded only while the dialog is showing, so a result that arrives
            // after it closes is dropped.
            forumWebViewDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // NOP
    }

    private void showAlertDialog(Activity activity, String errorCode)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The message is the localized error text followed by the code in brackets. If a
            // string resource is missing, NotFoundException is caught and printed, and no dialog
            // appears.
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_forum_webview_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_forum_webview_confirm"));
            builder.setMessage(message + " [" + errorCode + "]").setPositiveButton(confirm, null);

            // A finishing activity gets no dialog, although the builder has already been filled.
            if (!activity.isFinishing())
            {
                builder.create().show();
            }
        }
        catch (Resources.NotFoundException exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * for DeepLink from Plugin
     *
     * @param uri
     */
    @Override
    public void onDeepLink(Uri uri)
    {
        Log.d(TAG, "onDeepLink: " + uri);
        Activity activity = ActivityManager.getInstance().getActivity();
        // Without an activity there is nowhere to show an alert, so this case only logs.
        if (activity == null)
        {
            Log.w(TAG, "activity is null");
            return;
        }
        if (uri == null)
        {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-6210100");
            return;
        }

        final String path = uri.getPath();
        if (TextUtils.isEmpty(path))
        {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-6210101");
            return;
        }

        // The path picks one of three actions. Any other path, including an unknown one, gets an
        // alert with its own code.
        switch (path)
        {
            case "/show":
                String type = uri.getQueryParameter("type");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");

                Log.d(TAG, "/show type: " + type + ", callback: " + callback + ", close: " + close);

                // The game token is checked before the type is parsed, so an unauthenticated /show
                // always ends at this alert, whatever its type.
                if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken()))
                {
                    Log.w(TAG, "not authenticated.");
                    showAlertDialog(activity, "-6211001");
                    return;
                }

                // validation (1 : Official, 2 : Guild)
                try
                {
                    // A missing type makes parseInt throw NumberFormatException, just as text
                    // does, so both end in the same alert code as an unknown number.
                    int typeInt = Integer.parseInt(type);
                    if (typeInt == 1)
                    {
                        ForumGuild.officialCafeId(new ForumGuild.OfficialCafeIdListener()
                        {
                            @Override
                            public void onReceived(Result result, String cafeId)
                            {
                                if (result.isSuccess())
                                {
                                    // The official page url is the forum base plus the cafe id
                                    // from the server. For example, base W and cafe id 42 give
                                    // W/42.
                                    String url = ConfigurationImpl.getInstance().getForumWebViewURL() + "/" + cafeId;
                                    Log.d(TAG, "url : " + url);
                                    // The callback is stored only once the page is actually going
                                    // to open.
                                    ForumWebView.this.callbackKit = callback;
                                    showDeepLink(activity, url, close, TYPE_OFFICIAL, callback);
                                }
                                else
                                {
                                    Log.w(TAG, "Fail to get forum data.");
                                    showAlertDialog(activity, "-6211103");
                                }
                            }
                        });
                    }
                    else if (typeInt == 2)
                    {
                        // guildId is read only for type 2, and the existence check runs before any
                        // dialog, so a missing guild gets an alert instead of a page.
                        final String guildId = uri.getQueryParameter("guildId");

                        if (TextUtils.isEmpty(guildId))
                        {
                            Log.w(TAG, "guildId is null or empty.");
                            showAlertDialog(activity, "-6211102");
                            return;
                        }

                        ForumGuild.checkGuildExistence(guildId, new ForumGuild.CheckGuildExistenceListener()
                        {
                            @Override
                            public void onReceived(Result result, boolean existed)
                            {
                                if (result.isSuccess())
                                {
                                    if (existed)
                                    {
                                        // The guild page url joins the game code and the guild id
                                        // with an underscore. For example, game code G and guild
                                        // 77 give W/G_77.
                                        String url = ConfigurationImpl.getInstance().getForumWebViewURL() + "/" + com.zalvovan.Configuration.getGameCode() + "_" + guildId;
                                        Log.d(TAG, "url : " + url);
                                        ForumWebView.this.callbackKit = callback;
                                        showDeepLink(activity, url, close, TYPE_GUILD, callback);
                                    }
                                    else
                                    {
                                        Log.w(TAG, "Not existed guild.");
                                        showAlertDialog(activity, "-6211104");
                                    }
                                }
                                else
                                {
                                    Log.w(TAG, "Fail to get forum data.");
                                    showAlertDialog(activity, "-6211103");
                                }
                            }
                        });
                    }
                    else
                    {
                        Log.w(TAG, "not defined type.");
                        showAlertDialog(activity, "-6211101");
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                    Log.w(TAG, "invalid type.");
                    showAlertDialog(activity, "-6211101");
                }
                break;

            case "/close":
                if (forumWebViewDialog != null)
                {
                    // The close log is sent before dismiss. Dismiss runs the dismiss listener,
                    // which restores the orientation and clears the dialog field. callbackKit is
                    // cleared even when no dialog exists.
                    forumWebViewDialog.sendCloseLog();
                    forumWebViewDialog.dismiss();
                }

                callbackKit = null;
                break;

            case "/callback":
                if (savedListener != null)
                {
                    // This reaches the wrapper built by the static show. Its onClosed clears
                    // savedListener and callbackKit and tells the caller, but it does not dismiss
                    // the dialog.
                    savedListener.onClosed();
                }
                break;

            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-6210102");
                break;
        }
    }

    public void showDeepLink(Activity activity, final String url, final String close, int type, final String callback)
    {
        // A non-empty close value fires its close deep link before the page is opened.
        if (!TextUtils.isEmpty(close))
        {
            Log.d(TAG, "start close deeplink.");
            ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getCloseUri(close));
        }

        // This calls showDialog directly, so the token, url and once-a-day checks of the static
        // show do not run, and savedListener is not replaced. The listener turns the page's close
        // into the callback deep link and its reward into the rewarded deep link.
        showDialog(activity, url, new ForumViewConfiguration.Builder().build(), type, new UIViewListener()
        {
            @Override
            public void onOpened()
            {
                Log.d(TAG, "onDeepLink ForumWebView Opened");
            }

            @Override
            public void onClosed()
            {
                Log.d(TAG, "onDeepLink ForumWebView Closed");

                // An empty callback only clears callbackKit, and no deep link is sent.
                if (!TextUtils.isEmpty(callback))
                {
                    Log.d(TAG, "start callback deeplink.");
                    ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getCallbackUri(callback));
                }

                callbackKit = null;
            }

            @Override
            public void onFailed()
            {
                Log.d(TAG, "onDeepLink ForumWebView Failed");
            }

            @Override
            public void onRewarded()
            {
                Log.d(TAG, "onDeepLink ForumWebView Rewarded");
                ForumWebViewDeepLinkManager.startDeepLink(ForumWebViewDeepLinkManager.getRewardedUri());
            }
        });
    }

    /**
     * At most one dialog is held. showDialog replaces it, and the dialog's own dismiss sets it
     * back to null.
     */
    private ForumWebViewDialog forumWebViewDialog;

    @Override
    public void onCreatedSession()
    {
        // isNewVersion stores the current version as a side effect, so the new-version log goes
        // out once per version change.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext()))
        {
            ForumWebViewLog.sendNewVersion("Forum", VERSION,
                    com.zalvovan.core.ConfigurationImpl.getInstance().getGameCode());
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        // This orientation is what showDialog and the dismiss listener go back to. Until this
        // runs, the static field holds 0.
        savedOrientation = activity.getRequestedOrientation();
    }

    @Override
    public void onSignedSession()
    {
// NOP
    }

    @Override
    public void onUpdatedSession(int status)
    {
// NOP
    }

    public String getCallback()
    {
        return callbackKit;
    }

    /**
     * Set only through the deprecated setters. The static show builds a default configuration when
     * this is null.
     */
    private ForumViewConfiguration configuration;

    @Deprecated
    public void setConfiguration(ForumViewConfiguration uiViewConfiguration)
    {
        Log.w(TAG, "setConfiguration api is deprecated at 1.4.0");
        configuration = uiViewConfiguration;
    }

    public ForumViewConfiguration getConfiguration()
    {
        return configuration;
    }

    @Deprecated
    public static void setViewConfiguration(ForumViewConfiguration uiViewConfiguration)
    {
        getInstance().setConfiguration(uiViewConfiguration);
    }

    public static void show(String url, int type, UIViewListener uiViewListener)
    {
        ForumViewConfiguration configuration = getInstance().getConfiguration();
        show(url, configuration != null ? configuration : new ForumViewConfiguration.Builder().build(), type, uiViewListener);
    }

    public static void show(final String url, final ForumViewConfiguration configuration, final int type, final UIViewListener uiViewListener)
    {
        Log.d(TAG, "url : " + url +
                "\nconfiguration : " + configuration +
                "\nlistener : " + uiViewListener);
        // The checks run in order: activity, url, game token, daily skip. Each of the first three
        // reports onFailed and returns.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null)
        {
            Log.w(TAG, "activity is null");

            if (uiViewListener != null)
            {
                uiViewListener.onFailed();
            }
            return;
        }
        if (TextUtils.isEmpty(url))
        {
            Log.w(TAG, "url is null or empty");
            if (uiViewListener != null)
            {
                uiViewListener.onFailed();
            }
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken()))
        {
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null)
            {
                uiViewListener.onFailed();
            }

            return;
        }

        // The date stored for this url is compared with today's yyyyMMdd string in the default
        // locale. When they match, the page is skipped and the caller gets onClosed, not onFailed.
        String saveDate = ForumWebViewDataManager.loadTransactions(activity.getApplicationContext(),
                url);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar nowDate = Calendar.getInstance();
        String nowDateString = format.format(nowDate.getTime());
        if (saveDate.equals(nowDateString))
        {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null)
                uiViewListener.onClosed();

            return;
        }

        // This wrapper passes each event through to the caller. On close, it first clears
        // savedListener and callbackKit so that a later /callback finds nothing to call.
        UIViewListener viewListener = new UIViewListener()
        {
            @Override
            public void onOpened()
            {
                if (uiViewListener != null)
                {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed()
            {
                getInstance().savedListener = null;
                getInstance().callbackKit = null;
                if (uiViewListener != null)
                {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed()
            {
                if (uiViewListener != null)
                {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded()
            {
                if (uiViewListener != null)
                {
                    uiViewListener.onRewarded();
                }
            }
        };

        // savedListener is set before the dialog is posted, so a /callback that arrives before the
        // dialog appears still reaches this wrapper.
        ForumWebView.getInstance().savedListener = viewListener;
        ForumWebView.getInstance().showDialog(activity, url, configuration, type, viewListener);
    }

    private void showDialog(final Activity activity, final String url,
                            final ForumViewConfiguration configuration, final int type,
                            final UIViewListener uiViewListener)
    {
        // The rest runs later, on the main thread. onOpened or onFailed therefore arrives after
        // show has returned.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The Material theme is used from Lollipop onward, and the translucent theme below
                // it.
                final int themeResId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                        android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Translucent_NoTitleBar;

                final Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();
                // Cookies are set before the dialog is built, so they are already in place when
                // the page loads.
                CookieHelper.setZalvovanCookies(activity, cookies);

                Log.d(TAG, "useOrientation :" + useOrientation);
                if (useOrientation)
                {
                    Log.d(TAG, "change Android Orientation");
                    // A configuration that asks for rotation follows the sensor. Otherwise the
                    // orientation saved at session creation is applied.
                    if (configuration != null && configuration.isUseRotation())
                    {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    else
                    {
                        activity.setRequestedOrientation(savedOrientation);
                    }
                }

                final ForumWebView instance = ForumWebView.getInstance();
                // A dialog still showing is ended as its /close link ends it, and the new one
                // takes its place.
                if (instance.forumWebViewDialog != null && instance.forumWebViewDialog.isShowing())
                {
                    instance.forumWebViewDialog.sendCloseLog();
                    instance.forumWebViewDialog.dismiss();
                }
                // The new dialog goes into the field before its dismiss listener is set. That
                // listener compares against the field, so only the current dialog clears it.
                instance.forumWebViewDialog = new ForumWebViewDialog(activity, themeResId, url,
                        configuration, type, uiViewListener);
                instance.forumWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // A dialog that a newer show replaced leaves the orientation and the
                        // field to that one.
                        if (forumWebViewDialog != dialogInterface)
                        {
                            return;
                        }
                        if (useOrientation)
                        {
                            Log.d(TAG, "restore saved Orientation");
                            // Orientation is restored on the activity ActivityManager holds at
                            // dismiss time, which is not necessarily the activity the dialog was
                            // built with.
                            ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);
                        }
                        forumWebViewDialog = null;
                    }
                });

                if (!activity.isFinishing())
                {
                    // The not-focusable flag is set just before show and cleared just after it, so
                    // the window lacks focus only while it is being shown.
                    instance.forumWebViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    instance.forumWebViewDialog.show();
                    instance.forumWebViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    if (uiViewListener != null)
                    {
                        uiViewListener.onOpened();
                    }
                }
                else
                {
                    // For a finishing activity, the dialog is built and stored but never shown.
                    // Since isShowing is false, close and the lifecycle calls ignore it.
                    if (uiViewListener != null)
                    {
                        uiViewListener.onFailed();
                    }
                }
            }
        });
    }

    boolean isNewVersion(Context context)
    {
        // Compares the version stored in app data with VERSION and writes VERSION on any mismatch.
        // It returns true only on the first call after the stored value differs.
        String savedVersion = ForumWebViewDataManager.getVersion(context);

        if (!savedVersion.equals(VERSION))
        {
            ForumWebViewDataManager.setVersion(context, VERSION);

            return true;
        }

        return false;
    }

    /**
     * [Advanced Option] Use device rotation of Webview UI
     * @param useOrientation
     */
    public void setUseOrientation(boolean useOrientation)
    {
        Log.d(TAG, "setUseOrientation " + useOrientation);
        // The flag is read in each later showDialog and dismiss, so a change affects the next page
        // opened and the next orientation restore.
        this.useOrientation = useOrientation;
    }
}
