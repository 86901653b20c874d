/*
 * Describes how the forum web view is laid out: title bars, dimming, stroke color, floating back
 * button, controller bar buttons, rotation, progress bar, the two flags named useNotShowToday and
 * useLocalData, and an immersive mode. The outer class has only getters; its values come from
 * Builder, which starts from fixed defaults, lets callers change them through setters or by
 * merging a JSONObject, and copies them out in build(). toJSONObject writes the keys that
 * Builder.setJSONObject reads, with the controller bar as a nested object and the immersive mode
 * as its int value, so a configuration can be written out and rebuilt. useDetailTitleBar is
 * neither written nor read by those two methods.
 */
package com.zalvovan;

import com.zalvovan.forum.Impl.ConfigurationImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumViewConfiguration {

    /**
     * Each constant carries the int used for it in JSON; Builder.getImmersiveMode turns that int
     * back into a constant.
     */
    public enum ImmersiveMode   {

        /**
         * The values 0, 1 and 2 must match the cases in Builder.getImmersiveMode; a constant added
         * here without a matching case reads back from JSON as NONE.
         */
        NONE(0), USE(1), NOT_USE(2);

        int            value;

        ImmersiveMode(int value) {
            this.value  = value;
        }

        public int getValue() {
            return  value;
        }
    }

    /**
     * Five on/off flags for the controller bar buttons; the no-argument constructor turns all of
     * them on.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Merges rather than replaces: a key that is absent keeps the current value. For example,
         * with all flags true, {"useShare":false} turns off only useShare; a null argument changes
         * nothing.
         */
        public void setJSONObject(JSONObject json) {
            if (json != null) {
                useBack = json.optBoolean("useBack", useBack);
                useForward = json.optBoolean("useForward", useForward);
                useRefresh = json.optBoolean("useRefresh", useRefresh);
                useBrowser = json.optBoolean("useBrowser", useBrowser);
                useShare = json.optBoolean("useShare", useShare);
            }
        }

        /**
         * Uses the same key names that setJSONObject reads, so the result can be merged into
         * another instance.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("useBack", useBack);
                json.put("useForward", useForward);
                json.put("useRefresh", useRefresh);
                json.put("useBrowser", useBrowser);
                json.put("useShare", useShare);
            } catch ( JSONException e ) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public String toString() {
            return "{" +
                    "useBack=" + useBack +
                    ",useForward=" + useForward +
                    ",useRefresh=" + useRefresh +
                    ",useShare=" + useShare +
                    "}";
        }

    }

    private boolean useTitleBar;
    private boolean useDetailTitleBar;

    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;

    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;

    private boolean useRotation;

    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    /**
     * Holds an ImmersiveMode constant, not a boolean; toJSONObject stores its int value.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies each builder field once. The controller bar object is not copied, so the built
     * configuration and the builder hold the same instance, and later changes made through the
     * builder also show up in configurations it has already built.
     */
    private ForumViewConfiguration(Builder builder) {
        useTitleBar         = builder.useTitleBar;
        useDetailTitleBar        = builder.useDetailTitleBar;
        useDim              = builder.useDim;
        strokeColor         = builder.strokeColor;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar    = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation         = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday        = builder.useNotShowToday;
        useLocalData        = builder.useLocalData;
        useImmersiveSticky  = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() { return useDetailTitleBar; }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() { return useNotShowToday; }

    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * The controller bar goes in as a nested object that Builder.setJSONObject merges back;
     * useDetailTitleBar is left out.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("useTitleBar", useTitleBar);
            json.put("strokeColor", strokeColor);
            json.put("useDim", useDim);
            json.put("useFloatingBackButton", useFloatingBackButton);
            json.put("useControllerBar", useControllerBar);
            json.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            json.put("useRotation", useRotation);
            json.put("useProgressBar", useProgressBar);
            json.put("useNotShowToday", useNotShowToday);
            json.put("useLocalData", useLocalData);
            // Written as an int, for example USE becomes 1, which getImmersiveMode maps back to
            // USE.
            json.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return "ForumViewConfiguration={" +
                "useTitleBar=" + useTitleBar +
                ",strokeColor=" + strokeColor +
                ",useDim=" + useDim +
                ",useFloatingBackButton=" + useFloatingBackButton +
                ",useControllerBar=" + useControllerBar +
                ",controllerBarConfiguration=" + controllerBarConfiguration +
                ",useRotation=" + useRotation +
                ",useProgressBar=" + useProgressBar +
                ",useNotShowToday=" + useNotShowToday +
                ",useLocalData=" + useLocalData +
                ",useImmersiveSticky=" + useImmersiveSticky +
                "}";
    }

    /**
     * A new Builder passed straight to build() gives a configuration with no title bar, dimming
     * on, the floating back button and progress bar on, the controller bar off with all its
     * buttons on, and immersive mode NONE.
     */
    public static class Builder {
        private boolean useTitleBar = false;
        private boolean useDetailTitleBar = false;

        private boolean useDim = true;
        private String strokeColor = "006DCD";

        private boolean useControllerBar = false;
        private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();

        /**
         * This initializer runs each time a Builder is created, so each builder takes the rotation
         * setting that ConfigurationImpl holds at that moment.
         */
        private boolean useRotation = ConfigurationImpl.getInstance().getForumUseRotation();

        private boolean useFloatingBackButton = true;

        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;
        private boolean useLocalData = false;
        private ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

        public Builder() {

        }

        /**
         * Each setter stores its value and returns this for chaining; setters and setJSONObject
         * can be mixed, and for any field the last call made wins.
         */
        @Deprecated
        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        @Deprecated
        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        @Deprecated
        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        @Deprecated
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        @Deprecated
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        @Deprecated
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        @Deprecated
        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        @Deprecated
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        @Deprecated
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        @Deprecated
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        @Deprecated
        public Builder setUseImmersiveSticky(ImmersiveMode mode) {
            this.useImmersiveSticky = mode;
            return this;
        }

        /**
         * Merges JSON into the current builder values: absent keys keep what is already set, and
         * the nested controller bar is merged into the existing instance rather than replaced.
         * useDetailTitleBar is not read here.
         */
        public Builder setJSONObject(JSONObject json) {
            if (json != null) {
                useTitleBar = json.optBoolean("useTitleBar", useTitleBar);
                strokeColor = json.optString("strokeColor", strokeColor);
                useDim = json.optBoolean("useDim", useDim);
                useFloatingBackButton = json.optBoolean("useFloatingBackButton", useFloatingBackButton);
                useControllerBar = json.optBoolean("useControllerBar", useControllerBar);
                // optJSONObject gives null when the key is missing or its value is not an object,
                // and in that case the controller bar stays as it is.
                JSONObject controllerBarJsonObj = json.optJSONObject("controllerBarConfiguration");
                if (controllerBarJsonObj != null) {
                    controllerBarConfiguration.setJSONObject(controllerBarJsonObj);
                }
                useRotation = json.optBoolean("useRotation", useRotation);
                useProgressBar = json.optBoolean("useProgressBar", useProgressBar);
                useNotShowToday = json.optBoolean("useNotShowToday", useNotShowToday);
                useLocalData = json.optBoolean("useLocalData", useLocalData);
                // The current mode's int is the fallback, so a missing key keeps the mode; for
                // example, {"useImmersiveSticky":2} gives NOT_USE.
                useImmersiveSticky = getImmersiveMode(json.optInt("useImmersiveSticky", useImmersiveSticky.getValue()));
            }

            return this;
        }

        /**
         * Can be called more than once; each call returns a new configuration, but all of them
         * share this builder's controller bar instance.
         */
        public ForumViewConfiguration build() {
            return new ForumViewConfiguration(this);
        }

        /**
         * Maps 0, 1 and 2 to NONE, USE and NOT_USE; any other int, such as 5 or -1, gives NONE.
         */
        private ImmersiveMode getImmersiveMode(int level) {
            ImmersiveMode mode = ImmersiveMode.NONE;

            switch ( level ) {
                case 0:
                    mode = ImmersiveMode.NONE;
                    break;
                case 1:
                    mode = ImmersiveMode.USE;
                    break;
                case 2:
                    mode = ImmersiveMode.NOT_USE;
                    break;
                default:
                    mode = ImmersiveMode.NONE;
                    break;
            }

            return mode;
        }
    }
}
