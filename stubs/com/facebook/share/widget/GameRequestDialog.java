/*
 * Request ids count up from 1 across all dialogs in the process. The activity and the callback
 * manager are ignored, and the callback registered last hears each result.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Facebook's game request dialog (com.facebook.share.widget.GameRequestDialog). It
 * shows nothing: show reports success at once, with a new request id and the content's
 * recipients.
 */
public class GameRequestDialog {
    private static final AtomicLong lastRequestId = new AtomicLong();

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        if (callback != null) {
            callback.onSuccess(new Result(String.valueOf(lastRequestId.incrementAndGet()), content.getRecipients()));
        }
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = new ArrayList<>(recipients);
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }

        @Override
        public String toString() {
            return "GameRequestDialog.Result{" + requestId + " to " + recipients + "}";
        }
    }
}
