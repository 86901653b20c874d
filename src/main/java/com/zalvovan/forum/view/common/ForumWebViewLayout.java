/*
 * Binds a dialog's inflated views to a supplied WebView and a ForumViewConfiguration. Each view is
 * found by resource name, and the code wires click handlers for closing, history navigation,
 * refresh and stop, opening in a browser, sharing, retrying after an error and a "not show today"
 * option, then sets visibility from the configuration. The constructor runs initLayout only when a
 * dialog is given, and each init step logs a warning and returns at its first missing view. All
 * handlers act on the shared webView field, and the closing paths call the dialog's sendCloseLog
 * before close. The getters expose the found views, which may be null.
 */
package com.zalvovan.forum.view.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.ForumViewConfiguration;
import com.zalvovan.Log;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포럼의 웹뷰 레이아웃 클래스
 */
public class ForumWebViewLayout {
    private static final String TAG = ForumWebViewLayout.class.getName();

    /**
     * Used for resolving view ids through its application context, converting dp to pixels,
     * reading orientation and starting external intents.
     */
    private Activity activity;
    /**
     * Used only for localized string lookups in the error view and the "not show today" text; when
     * it is null the texts from the layout stay as they are.
     */
    private Context resourceContext;

    private ForumWebViewDialog dialog;
    /**
     * Shared by every click handler below; each handler checks it for null at click time rather
     * than at setup.
     */
    private WebView webView;
    private FrameLayout webViewFrameLayout;
    /**
     * Moved by initWebView into the nm_forum_webview_frame container, taken from whatever parent
     * it had before.
     */
    private FrameLayout fullScreenView;

    private ForumViewConfiguration configuration;

    // 닫기 버튼
    private Button closeButton;

    // 제목바
    private LinearLayout titlebarLayout;
    private TextView titleTextView;

    // floating back button
    private Button floatingBackButton;

    // controller button
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;

    private ProgressBar progressBar;

    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;
    private View errorView;

    /**
     * WebView Layout 생성
     * @param activity: activity context
     * @param resourceContext: resource관련 context
     * @param dialog: ForumWebViewDialog
     * @param webview: dialog에서 구성한 webview
     * @param fullScreenView: dialog에서 구성한 fullscreen webview
     * @param configuration: 설정값
     */
    public ForumWebViewLayout(Activity activity, Context resourceContext, ForumWebViewDialog dialog, WebView webview, FrameLayout fullScreenView, ForumViewConfiguration configuration) {
        this.activity = activity;
        this.resourceContext = resourceContext;
        this.dialog = dialog;
        this.webView = webview;
        this.configuration = configuration;
        this.fullScreenView = fullScreenView;

        // Every init step dereferences dialog, so without one no lookup runs and all view fields,
        // and therefore all getters, stay null.
        if (this.dialog != null) {
            initLayout();
        }
    }

    /**
     * 레이아웃 생성
     */
    public void initLayout() {

        // The steps only write their own fields, so a missing view in one step leaves the other
        // steps working; only the rest of the failing step is skipped.
        initCloseButton();

        initTitleBar();

        initStroke();

        initErrorView();

        initWebView();

        initFloatingBack();

        initController();

        initProgressBar();

        initNotShowToday();
    }

    /**
     * 닫기 버튼 초기화
     */
    private void initCloseButton() {
        // Ids are resolved by name at runtime, so a renamed or removed view is not caught at build
        // time; it only produces this warning and leaves the field null.
        closeButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_forum_webview_close is not found. nm_forum_webview.xml is modified?");
            return;
        }
        // The close log is sent before close() so it is recorded while the dialog is still open.
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");
                dialog.sendCloseLog();
                dialog.close();
            }
        });
    }

    /**
     * 제목바 관련 초기화
     */
    private void initTitleBar() {
        titlebarLayout = (LinearLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_titlebar"));

        if (titlebarLayout == null) {
            Log.w(TAG, "nm_forum_webview_titlebar is not found. nm_forum_webview.xml is modified?");
            return;
        }

        titleTextView = (TextView) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_title"));

        // Returning here also skips the visibility choice below, so the title bar keeps whatever
        // visibility the layout gives it.
        if (titleTextView == null) {
            Log.w(TAG, "nm_forum_webview_title is not found. nm_forum_webview.xml is modified?");
            return;
        }

        // A null configuration is treated like a disabled title bar.
        if (configuration != null && configuration.isUseTitleBar()) {

            titlebarLayout.setVisibility(View.VISIBLE);

        } else {
            titlebarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 포럼 Strokeview 생성 및 설정
     */
    private void initStroke() {
        // A null configuration or an empty color string both fall back to the default hex color.
        String strokeColor = (configuration == null ? null : configuration.getStrokeColor());
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#006dcd";
        }

        // The title stroke is styled only when the title bar is in use.
        if (configuration != null && configuration.isUseTitleBar()) {
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                    "nm_forum_webview_title_stroke_view"));

            if (strokeView == null) {
                Log.w(TAG, "nm_forum_webview_stroke_view is not found. nm_forum_webview.xml is modified?");
                // This return also skips the dimmed-stroke setup below, so a missing title stroke
                // view leaves the dimmed stroke unstyled.
                return;
            }

            // Color.parseColor rejects strings it cannot read; NumberFormatException is a subclass
            // of IllegalArgumentException, so both catches apply the same default color and a bad
            // configured value never aborts layout setup.
            try {
                strokeView.setBackgroundColor(Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                strokeView.setBackgroundColor(Color.parseColor("#006dcd"));
            } catch (IllegalArgumentException e) {
                strokeView.setBackgroundColor(Color.parseColor("#006dcd"));
            }
        }

        if (configuration != null && configuration.isUseDim()) {
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                    "nm_forum_webview_dimmed_stroke_view"));

            if (strokeView == null) {
                Log.w(TAG, "nm_forum_webview_dimmed_stroke_view is not found. nm_forum_webview.xml is modified?");
                return;
            }

            // The stroke is 6 dp wide, converted to pixels with the dialog's context.
            int strokeSize = Utils.dpToPixel(6, dialog.getContext());

            // The cast assumes the view's background is a GradientDrawable; any other background
            // type throws ClassCastException here.
            GradientDrawable backgroundShape = (GradientDrawable) strokeView.getBackground();
            try {
                backgroundShape.setStroke(strokeSize, Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                backgroundShape.setStroke(strokeSize, Color.parseColor("#006dcd"));
            } catch (IllegalArgumentException e) {
                backgroundShape.setStroke(strokeSize, Color.parseColor("#006dcd"));
            }
            // The stroke shape is prepared but the view starts hidden; nothing in this class shows
            // it again.
            strokeView.setVisibility(View.GONE);
        }
    }

    /**
     * floating back 버튼 초기화
     */
    private void initFloatingBack() {
        floatingBackButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_floating_back"));

        if (floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_forum_webview.xml is modified?");
            return;
        }

        floatingBackButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : floatingBackButton");

                // When there is history it steps back; on the first page the same button closes
                // the dialog, sending the close log first.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialog.sendCloseLog();
                    dialog.close();
                }
            }
        });

        if (this.configuration != null) {
            // The extra 16 dp bottom margin applies only when the "not show today" bar is shown
            // without the dimmed mode.
            if (!this.configuration.isUseDim() && this.configuration.isUseNotShowToday()) {
                // The cast assumes the button sits directly inside a LinearLayout. This value is
                // in dp, like the margins set below.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                layoutParams.bottomMargin = Utils.dpToPixel(16, activity);
                floatingBackButton.setLayoutParams(layoutParams);
            }

            // The button is only ever made visible here, so when the option is off it keeps the
            // layout's own visibility.
            if (this.configuration.isUseFloatingBackButton()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            }
        }

        // The left margin depends on the dialog's usable width: the screen width minus fixed side
        // insets. If the window service is unavailable, the margin is left as the layout sets it.
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);

            int screenWidth = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            int viewWidth = 0;

            // Landscape subtracts 80 dp instead of 40 dp, so the same screen yields a narrower
            // computed width when it is wide.
            boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            if (isPortrait) {
                viewWidth = screenWidth - Utils.dpToPixel(40, activity);
            } else {
                viewWidth = screenWidth - Utils.dpToPixel(80, activity);
            }


            Log.d(TAG, "screenWidth: " + screenWidth + " viewWidth: " + viewWidth);

            // Dividing by density turns pixels back into dp. For example, a viewWidth of 1440 px
            // at density 3.0 gives 480 dp, which is above 479, so the margin is 65 dp; 1434 px
            // gives 478 dp and a 13 dp margin.
            if ((viewWidth / density) > 479) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                layoutParams.leftMargin = Utils.dpToPixel(65, activity);
                floatingBackButton.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                layoutParams.leftMargin = Utils.dpToPixel(13, activity);
                floatingBackButton.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 하단 control버튼 초기화
     */
    private void initController() {
        controllerLayout = (LinearLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_controller"));
        if (controllerLayout == null) {
            Log.w(TAG, "nm_forum_webview_controller is not found. nm_forum_webview.xml is modified?");
            return;
        }

        backPressedButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_backpressed"));
        // An early return in this method leaves every later button unwired and null, and also
        // skips the configuration block at the end, so the controller keeps its layout visibility.
        if (backPressedButton == null) {
            Log.w(TAG, "nm_forum_webview_backpressed is not found. nm_forum_webview.xml is modified?");
            return;
        }

        backPressedButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : backPressedButton");

                // Unlike the floating back button, this one does nothing on the first page instead
                // of closing.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_forward"));
        if (forwardButton == null) {
            Log.w(TAG, "nm_forum_webview_forward is not found. nm_forum_webview.xml is modified?");
            return;
        }

        forwardButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : forwardButton");

                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_refresh"));
        if (refreshButton == null) {
            Log.w(TAG, "nm_forum_webview_refresh is not found. nm_forum_webview.xml is modified?");
            return;
        }

        // Refresh and stop take turns in one slot: a refresh hides itself and shows stop, and stop
        // does the reverse. The toggle happens only when a WebView exists.
        refreshButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : refreshButton");

                if (webView != null) {
                    webView.reload();

                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }

                    if (stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // refreshButton's handler reads stopButton at click time, so it works even though
        // stopButton is assigned after that handler is set.
        stopButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_stop"));
        if (stopButton == null) {
            Log.w(TAG, "nm_forum_webview_stop is not found. nm_forum_webview.xml is modified?");
            return;
        }

        stopButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : stopButton");

                if (webView != null) {
                    webView.stopLoading();

                    if (stopButton != null) {
                        stopButton.setVisibility(View.GONE);
                    }

                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        browserButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_browser"));
        if (browserButton == null) {
            Log.w(TAG, "nm_forum_webview_browser is not found. nm_forum_webview.xml is modified?");
            return;
        }

        browserButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : browserButton");

                if (webView != null) {
                    // An empty or null URL is skipped, so no intent is sent before any page has
                    // loaded.
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // When no app can handle the view intent, the
                            // ActivityNotFoundException is caught and only its trace is printed.
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        shareButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_share"));

        if (shareButton == null) {
            Log.w(TAG, "nm_forum_webview_share is not found. nm_forum_webview.xml is modified?");
            return;
        }

        shareButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : shareButton");

                if (webView != null) {
                    // The URL is placed into EXTRA_TEXT as is, without the emptiness check the
                    // browser button makes, and the platform chooser picks the receiving app.
                    String url = webView.getUrl();

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.setType("text/plain");

                        activity.startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Reaching this point means every controller button was found, so none of the button
        // fields below can be null.
        if (configuration != null && configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                backPressedButton.setEnabled(true);
            } else {
                backPressedButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            // Both branches start with stop shown and refresh hidden; the refresh option only
            // decides whether the pair is enabled.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                refreshButton.setEnabled(true);
            } else {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);

                stopButton.setEnabled(false);
                refreshButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                browserButton.setEnabled(true);
            } else {
                browserButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                shareButton.setEnabled(true);
            } else {
                shareButton.setEnabled(false);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Progressbar 초기화
     */
    private void initProgressBar() {
        progressBar = (ProgressBar) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_forum_webview_progressbar is not found. nm_forum_webview.xml is modified?");
            return;
        }

        // The bar starts hidden; getProgressBar hands it out to other code.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Not show today 화면 초기화
     */
    private void initNotShowToday() {
        notShowToday = (RelativeLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_forum_webview_not_show_today is not found. nm_forum_webview.xml is modified?");
            return;
        }

        // Visibility is set before the checkbox lookup, so it takes effect even if a later lookup
        // in this method fails.
        if (configuration != null && configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = (CheckBox) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_checkbox"));
        // The checkbox itself gets no listener here; clicks are handled by the surrounding
        // container and by the text view.
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_forum_webview_checkbox is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        notShowToday.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check only decides whether a record is saved; the dialog closes either way.
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    // The date is the device's current day as eight digits, year then month then
                    // day, formatted in the default locale.
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", date);
                        // The record stores the dialog's URL, not the WebView's current URL, so
                        // navigating inside the page does not change which entry is suppressed.
                        jsonObject.put("url", dialog.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + jsonObject);
                    // The record is handed to ForumWebViewDataManager with the application
                    // context, so saving does not hold on to the activity.
                    ForumWebViewDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                // 바로 닫아 준다.
                dialog.sendCloseLog();
                dialog.close();
            }
        });

        notShowTodayTextView = (TextView) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_forum_webview_textview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        // When the string is missing or empty, the text from the layout remains.
        if (resourceContext != null) {
            try {
                String message = resourceContext.getString(Utils.getStringId(resourceContext,
                        "nm_forum_webview_not_show_today"));
                if (!TextUtils.isEmpty(message)) {
                    notShowTodayTextView.setText(message);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Repeats the container's handler, so tapping the label saves and closes the same way.
        notShowTodayTextView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", date);
                        jsonObject.put("url", dialog.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + jsonObject);
                    ForumWebViewDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                // 바로 닫아 준다.
                dialog.sendCloseLog();
                dialog.close();
            }
        });
    }

    /**
     * 에러 풀뷰 초기화
     */
    private void initErrorView() {
        errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_forum_webview_error_layout is not found. nm_forum_webview.xml is modified?");
            return;
        }

        // The cast assumes the error layout is a ViewGroup; the second child, if it is a TextView,
        // receives the localized network error message.
        ViewGroup errorViewGroup = (ViewGroup) errorView;
        if (errorViewGroup.getChildCount() >= 2) {
            View textView = errorViewGroup.getChildAt(1);
            if (textView != null && textView instanceof TextView && resourceContext != null) {
                try {
                    String message = resourceContext.getString(Utils.getStringId(resourceContext,
                            "nm_uiview_network_error"));
                    if (!TextUtils.isEmpty(message)) {
                        ((TextView) textView).setText(message);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Tapping anywhere on the error view reloads the current page as a retry.
        errorView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * WebView 초기화
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webViewFrameLayout = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_webview"));

        if (webViewFrameLayout == null) {
            Log.w(TAG, "nm_forum_webview_webview is not found. nm_forum_webview.xml is modified?");
            return;
        }

        if (webView != null) {
            // Android refuses to add a view that already has a parent, so the WebView is detached
            // first; the cast assumes that parent is a FrameLayout.
            if (webView.getParent() != null) {
                FrameLayout parentView = (FrameLayout) webView.getParent();
                parentView.removeView(webView);
            }

            // Index 0 puts the WebView beneath any other children of this frame, so views declared
            // there draw on top of it.
            webViewFrameLayout.addView(webView, 0);
        }

        FrameLayout webViewFullFrame = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_forum_webview_frame"));

        // This return happens after the WebView is already placed, so only the full-screen view is
        // affected by a missing frame.
        if (webViewFullFrame == null) {
            Log.w(TAG, "nm_forum_webview_frame is not found. nm_forum_webview.xml is modified?");
            return;
        }

        if (fullScreenView != null) {
            if (fullScreenView.getParent() != null) {
                FrameLayout parentFullScreenView = (FrameLayout) fullScreenView.getParent();
                parentFullScreenView.removeView(fullScreenView);
            }

            // Added last, the full-screen view draws above the other children of the frame.
            webViewFullFrame.addView(fullScreenView);
        }
    }

    /**
     * WebView 반환
     * @return: WebView
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * wvebView를 포함하고 있는 프레임레이아웃
     * @return: 프레임레이아웃
     */
    public FrameLayout getWebViewFrameLayout() {
        // Null when no dialog was given or the frame lookup failed.
        return webViewFrameLayout;
    }

    /**
     * 전체화면보기를 위한 프레임레이아웃
     * @return: 전체화면보기 뷰
     */
    public FrameLayout getFullScreenView() {
        return fullScreenView;
    }

    /**
     * 프로그레스바 뷰
     * @return: 프로그레스바 뷰
     */
    public ProgressBar getProgressBar() {
        // Null when no dialog was given or the progress bar lookup failed.
        return progressBar;
    }

    public Button getFloatingBackButton() {
        return floatingBackButton;
    }

    public LinearLayout getControllerLayout() {
        // Null when no dialog was given or the controller lookup failed.
        return controllerLayout;
    }

    public ImageButton getBackPressedButton() {
        return backPressedButton;
    }

    public ImageButton getForwardButton() {
        return forwardButton;
    }

    public ImageButton getRefreshButton() {
        return refreshButton;
    }

    public ImageButton getStopButton() {
        return stopButton;
    }

    public LinearLayout getTitlebarLayout() {
        return titlebarLayout;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getErrorView() {
        return errorView;
    }
}
