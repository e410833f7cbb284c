package com.sdk.platform;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int platform_color_background = 2131099756;

        public static int platform_color_banner = 2131099757;

        public static int platform_color_black = 2131099758;

        public static int platform_color_black_light = 2131099759;

        public static int platform_color_cancel = 2131099760;

        public static int platform_color_cancel_press = 2131099761;

        public static int platform_color_divider = 2131099762;

        public static int platform_color_grey = 2131099763;

        public static int platform_color_grey_dark = 2131099764;

        public static int platform_color_orange = 2131099765;

        public static int platform_color_primary = 2131099766;

        public static int platform_color_primary_press = 2131099767;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_platform_back = 2131230852;

        public static int ic_platform_cd_key = 2131230853;

        public static int ic_platform_checkbox_checked = 2131230854;

        public static int ic_platform_checkbox_uncheck = 2131230855;

        public static int ic_platform_click_enter = 2131230856;

        public static int ic_platform_close = 2131230857;

        public static int ic_platform_float_cdkey = 2131230858;

        public static int ic_platform_float_customer = 2131230859;

        public static int ic_platform_float_home = 2131230860;

        public static int ic_platform_float_main = 2131230861;

        public static int ic_platform_float_placard = 2131230862;

        public static int ic_platform_float_qr = 2131230863;

        public static int ic_platform_float_survey = 2131230864;

        public static int ic_platform_img = 2131230865;

        public static int ic_platform_lock = 2131230866;

        public static int ic_platform_radio_normal = 2131230867;

        public static int ic_platform_radio_selected = 2131230868;

        public static int ic_platform_update = 2131230869;

        public static int ic_platform_user = 2131230870;

        public static int platform_progress_bar = 2131230925;

        public static int platform_selector_btn_cancel = 2131230926;

        public static int platform_selector_btn_confirm = 2131230927;

        public static int platform_selector_checkbox = 2131230928;

        public static int platform_shape_background = 2131230929;

        public static int platform_shape_background_white = 2131230930;

        public static int platform_shape_btn_cancel = 2131230931;

        public static int platform_shape_btn_cancel_disable = 2131230932;

        public static int platform_shape_btn_cancel_press = 2131230933;

        public static int platform_shape_btn_confirm = 2131230934;

        public static int platform_shape_btn_confirm_disable = 2131230935;

        public static int platform_shape_btn_confirm_press = 2131230936;

        public static int platform_shape_divider = 2131230937;

        public static int platform_shape_float_bg = 2131230938;

        public static int platform_shape_input_box = 2131230939;
    }

    public static final class id {

        private id() {
        }

        public static int btn_header_back = 2131296330;

        public static int cancel_button = 2131296335;

        public static int close_button = 2131296344;

        public static int confirm_button = 2131296346;

        public static int edit_code = 2131296358;

        public static int layout_button = 2131296388;

        public static int ok_button = 2131296440;

        public static int progress_bar = 2131296452;

        public static int root = 2131296465;

        public static int text_header = 2131296524;

        public static int text_msg = 2131296525;

        public static int text_msg_warn = 2131296526;

        public static int text_progress = 2131296527;

        public static int text_size = 2131296528;

        public static int text_speed = 2131296529;
    }

    public static final class layout {

        private layout() {
        }

        public static int platform_dialog_cd_key = 2131492926;

        public static int platform_dialog_privacy_mainland = 2131492927;

        public static int platform_dialog_update = 2131492928;

        public static int platform_dialog_updating = 2131492929;
    }

    public static final class string {

        private string() {
        }

        public static int platform_activate_enter = 2131624066;

        public static int platform_activate_format_error = 2131624067;

        public static int platform_activate_ing = 2131624068;

        public static int platform_activate_need = 2131624069;

        public static int platform_activate_success = 2131624070;

        public static int platform_cd_key = 2131624071;

        public static int platform_cd_key_error = 2131624072;

        public static int platform_cd_key_placeholder = 2131624073;

        public static int platform_cd_key_submit = 2131624074;

        public static int platform_cd_key_success = 2131624075;

        public static int platform_continue = 2131624076;

        public static int platform_del_dialog_msg = 2131624077;

        public static int platform_exit = 2131624078;

        public static int platform_exit_game = 2131624079;

        public static int platform_first_dialog_agree = 2131624080;

        public static int platform_first_dialog_disagree = 2131624081;

        public static int platform_first_dialog_msg_mainland = 2131624082;

        public static int platform_first_dialog_msg_mainland2 = 2131624083;

        public static int platform_first_dialog_msg_oversea = 2131624084;

        public static int platform_first_dialog_oversea_privacy_policy = 2131624085;

        public static int platform_first_dialog_oversea_terms_of_use = 2131624086;

        public static int platform_first_dialog_retry = 2131624087;

        public static int platform_game_maintenance = 2131624088;

        public static int platform_information = 2131624089;

        public static int platform_login_first_please = 2131624090;

        public static int platform_login_verifying = 2131624091;

        public static int platform_network_connection = 2131624092;

        public static int platform_network_parser = 2131624093;

        public static int platform_network_server = 2131624094;

        public static int platform_network_timeout = 2131624095;

        public static int platform_ok = 2131624096;

        public static int platform_operation_frequent = 2131624097;

        public static int platform_pay_failed = 2131624098;

        public static int platform_pay_handling = 2131624099;

        public static int platform_pay_no_dispatch = 2131624100;

        public static int platform_pay_not_available_product = 2131624101;

        public static int platform_pay_verifying = 2131624102;

        public static int platform_retry = 2131624103;

        public static int platform_update_already_downloaded = 2131624104;

        public static int platform_update_click_continue = 2131624105;

        public static int platform_update_current_size = 2131624106;

        public static int platform_update_current_speed = 2131624107;

        public static int platform_update_download_complete = 2131624108;

        public static int platform_update_download_error = 2131624109;

        public static int platform_update_downloading = 2131624110;

        public static int platform_update_exit = 2131624111;

        public static int platform_update_new_version = 2131624112;

        public static int platform_update_next_time = 2131624113;

        public static int platform_update_restart_download = 2131624114;

        public static int platform_update_start = 2131624115;

        public static int platform_update_traffic_tips = 2131624116;

        public static int platform_update_wifi_tips = 2131624117;
    }

    public static final class style {

        private style() {
        }

        public static int platform = 2131689853;

        public static int platform_btn = 2131689854;

        public static int platform_btn_cancel = 2131689855;

        public static int platform_btn_cancel_half = 2131689856;

        public static int platform_btn_confirm = 2131689858;

        public static int platform_btn_confirm_half = 2131689859;

        public static int platform_btn_orange = 2131689861;

        public static int platform_btn_small = 2131689862;

        public static int platform_btn_social = 2131689863;

        public static int platform_dialog = 2131689864;

        public static int platform_text = 2131689865;

        public static int platform_text_black = 2131689866;

        public static int platform_text_grey_dark = 2131689867;

        public static int platform_text_orange = 2131689868;
    }

    public static final class xml {

        private xml() {
        }

        public static int platform_provider_paths = 2131820546;
    }
}
