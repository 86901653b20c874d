package com.zalvovan.forum;

public final class R {

    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837570;
        public static final int circleCrop = 2130837583;
        public static final int colorScheme = 2130837598;
        public static final int imageAspectRatio = 2130837664;
        public static final int imageAspectRatioAdjust = 2130837665;
        public static final int scopeUris = 2130837712;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968635;
        public static final int common_google_signin_btn_text_dark_default = 2130968636;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968637;
        public static final int common_google_signin_btn_text_dark_focused = 2130968638;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968639;
        public static final int common_google_signin_btn_text_light = 2130968640;
        public static final int common_google_signin_btn_text_light_default = 2130968641;
        public static final int common_google_signin_btn_text_light_disabled = 2130968642;
        public static final int common_google_signin_btn_text_light_focused = 2130968643;
        public static final int common_google_signin_btn_text_light_pressed = 2130968644;

        private color() {
        }
    }

    public static final class dimen {
        public static final int nm_forum_webview_controller_height = 2131034245;
        public static final int nm_forum_webview_gnb_button_height = 2131034246;
        public static final int nm_forum_webview_gnb_button_width = 2131034247;
        public static final int nm_forum_webview_gnb_height = 2131034248;
        public static final int nm_forum_webview_progressbar_height = 2131034249;
        public static final int uiview_gnb_height = 2131034351;
        public static final int uiview_gnb_left_button_width = 2131034352;
        public static final int uiview_gnb_right_button_width = 2131034353;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099755;
        public static final int common_google_signin_btn_icon_dark = 2131099756;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099757;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099758;
        public static final int common_google_signin_btn_icon_light = 2131099761;
        public static final int common_google_signin_btn_icon_light_focused = 2131099762;
        public static final int common_google_signin_btn_icon_light_normal = 2131099763;
        public static final int common_google_signin_btn_text_dark = 2131099765;
        public static final int common_google_signin_btn_text_dark_focused = 2131099766;
        public static final int common_google_signin_btn_text_dark_normal = 2131099767;
        public static final int common_google_signin_btn_text_light = 2131099770;
        public static final int common_google_signin_btn_text_light_focused = 2131099771;
        public static final int common_google_signin_btn_text_light_normal = 2131099772;
        public static final int ic_plusone_medium_off_client = 2131099776;
        public static final int ic_plusone_small_off_client = 2131099777;
        public static final int ic_plusone_standard_off_client = 2131099778;
        public static final int ic_plusone_tall_off_client = 2131099779;
        public static final int nm_dialog_background = 2131099899;
        public static final int nm_dialog_left_button = 2131099900;
        public static final int nm_dialog_right_button = 2131099901;
        public static final int nm_forum_webview_back_button = 2131099913;
        public static final int nm_forum_webview_back_button_disabled = 2131099914;
        public static final int nm_forum_webview_back_button_drawable = 2131099915;
        public static final int nm_forum_webview_back_button_enabled = 2131099916;
        public static final int nm_forum_webview_browser_button_disabled = 2131099917;
        public static final int nm_forum_webview_browser_button_drawable = 2131099918;
        public static final int nm_forum_webview_browser_button_enabled = 2131099919;
        public static final int nm_forum_webview_checkbox = 2131099920;
        public static final int nm_forum_webview_checkbox_checked = 2131099921;
        public static final int nm_forum_webview_checkbox_drawable = 2131099922;
        public static final int nm_forum_webview_close_button = 2131099923;
        public static final int nm_forum_webview_dimmed_back_button = 2131099924;
        public static final int nm_forum_webview_do_not_show_today = 2131099925;
        public static final int nm_forum_webview_forward_button_disabled = 2131099926;
        public static final int nm_forum_webview_forward_button_drawable = 2131099927;
        public static final int nm_forum_webview_forward_button_enabled = 2131099928;
        public static final int nm_forum_webview_progressbar = 2131099929;
        public static final int nm_forum_webview_refresh_button_disabled = 2131099930;
        public static final int nm_forum_webview_refresh_button_drawable = 2131099931;
        public static final int nm_forum_webview_refresh_button_enabled = 2131099932;
        public static final int nm_forum_webview_round_rect = 2131099933;
        public static final int nm_forum_webview_share_button_disabled = 2131099934;
        public static final int nm_forum_webview_share_button_drawable = 2131099935;
        public static final int nm_forum_webview_share_button_enabled = 2131099936;
        public static final int nm_forum_webview_stop_button_disabled = 2131099937;
        public static final int nm_forum_webview_stop_button_drawable = 2131099938;
        public static final int nm_forum_webview_stop_button_enabled = 2131099939;
        public static final int nm_network_error_character = 2131100000;
        public static final int nm_progress = 2131100028;
        public static final int nm_promotion_checkbox = 2131100029;
        public static final int nm_promotion_checkbox_checked = 2131100030;
        public static final int nm_promotion_checkbox_drawable = 2131100031;
        public static final int nm_promotion_close_button = 2131100032;
        public static final int nm_promotion_close_button_drawable = 2131100033;
        public static final int nm_promotion_close_button_pressed = 2131100034;
        public static final int nm_promotion_progressbar = 2131100035;
        public static final int nm_promotion_progressbar_1 = 2131100036;
        public static final int nm_promotion_progressbar_2 = 2131100037;
        public static final int nm_promotion_progressbar_3 = 2131100038;
        public static final int nm_promotion_progressbar_4 = 2131100039;
        public static final int nm_promotion_title_background = 2131100040;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165216;
        public static final int button = 2131165222;
        public static final int center = 2131165226;
        public static final int dark = 2131165244;
        public static final int dialog_left_button = 2131165247;
        public static final int dialog_message_text = 2131165248;
        public static final int dialog_right_button = 2131165249;
        public static final int icon_only = 2131165262;
        public static final int light = 2131165270;
        public static final int nm_forum_webview_backpressed = 2131165388;
        public static final int nm_forum_webview_browser = 2131165389;
        public static final int nm_forum_webview_checkbox = 2131165390;
        public static final int nm_forum_webview_close = 2131165391;
        public static final int nm_forum_webview_controller = 2131165392;
        public static final int nm_forum_webview_dimmed_stroke_view = 2131165393;
        public static final int nm_forum_webview_error_layout = 2131165394;
        public static final int nm_forum_webview_floating_back = 2131165395;
        public static final int nm_forum_webview_forward = 2131165396;
        public static final int nm_forum_webview_frame = 2131165397;
        public static final int nm_forum_webview_not_show_today = 2131165398;
        public static final int nm_forum_webview_progressbar = 2131165399;
        public static final int nm_forum_webview_refresh = 2131165400;
        public static final int nm_forum_webview_safe_area = 2131165401;
        public static final int nm_forum_webview_share = 2131165402;
        public static final int nm_forum_webview_stop = 2131165403;
        public static final int nm_forum_webview_textview = 2131165404;
        public static final int nm_forum_webview_title = 2131165405;
        public static final int nm_forum_webview_title_stroke_view = 2131165406;
        public static final int nm_forum_webview_titlebar = 2131165407;
        public static final int nm_forum_webview_webview = 2131165408;
        public static final int nm_push_content = 2131165512;
        public static final int nm_push_content_image = 2131165513;
        public static final int nm_push_content_layout = 2131165514;
        public static final int nm_push_custom_notification = 2131165515;
        public static final int nm_push_icon_image = 2131165516;
        public static final int nm_push_time = 2131165517;
        public static final int nm_push_title = 2131165518;
        public static final int none = 2131165588;
        public static final int normal = 2131165589;
        public static final int radio = 2131165599;
        public static final int standard = 2131165628;
        public static final int text = 2131165634;
        public static final int text2 = 2131165635;
        public static final int wide = 2131165648;
        public static final int wrap_content = 2131165650;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;

        private integer() {
        }
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131296293;
        public static final int nm_forum_webview = 2131296300;
        public static final int nm_forum_webview_dimmed = 2131296301;
        public static final int nm_network_error = 2131296308;
        public static final int nm_push_custom_notification_folded_view = 2131296313;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131296314;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131296315;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131492933;
        public static final int common_google_play_services_enable_text = 2131492934;
        public static final int common_google_play_services_enable_title = 2131492935;
        public static final int common_google_play_services_install_button = 2131492936;
        public static final int common_google_play_services_install_title = 2131492938;
        public static final int common_google_play_services_notification_ticker = 2131492940;
        public static final int common_google_play_services_unknown_issue = 2131492941;
        public static final int common_google_play_services_unsupported_text = 2131492942;
        public static final int common_google_play_services_update_button = 2131492943;
        public static final int common_google_play_services_update_text = 2131492944;
        public static final int common_google_play_services_update_title = 2131492945;
        public static final int common_google_play_services_updating_text = 2131492946;
        public static final int common_google_play_services_wear_update_text = 2131492947;
        public static final int common_open_on_phone = 2131492948;
        public static final int common_signin_button_text = 2131492949;
        public static final int common_signin_button_text_long = 2131492950;
        public static final int nm_failed_to_purchase = 2131492992;
        public static final int nm_forum_webview_confirm = 2131492993;
        public static final int nm_forum_webview_not_show_today = 2131492994;
        public static final int nm_forum_webview_unexpected_error = 2131492995;
        public static final int nm_promotion_not_show_today = 2131493015;
        public static final int nm_promotion_unexpected_error = 2131493016;
        public static final int nm_uiview_download_game_cancle = 2131493045;
        public static final int nm_uiview_download_game_confirm = 2131493046;
        public static final int nm_uiview_download_game_desc = 2131493047;
        public static final int nm_uiview_network_error = 2131493048;
        public static final int nm_uiview_ok = 2131493049;
        public static final int nm_uiview_start_game_cancle = 2131493050;
        public static final int nm_uiview_start_game_confirm = 2131493051;
        public static final int nm_uiview_start_game_desc = 2131493052;
        public static final int push_close = 2131493056;
        public static final int push_run = 2131493057;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558677;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }

    private R() {
    }
}
