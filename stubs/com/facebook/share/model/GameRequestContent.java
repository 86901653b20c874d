package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Facebook's game request (com.facebook.share.model.GameRequestContent). */
public final class GameRequestContent {
    private final List<String> recipients;

    private GameRequestContent(List<String> recipients) {
        this.recipients = recipients;
    }

    /** The recipients asked for, or an empty list when none were named. */
    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        // The stand-in shows no dialog, so only the recipients are kept.
        private List<String> recipients = new ArrayList<>();

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setData(String data) {
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(recipients);
        }
    }
}
