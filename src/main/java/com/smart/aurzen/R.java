package com.smart.aurzen;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int bottom_dialog_enter = 0x7f01000c;
        public static int bottom_dialog_exit = 0x7f01000d;
        public static int zen_anim_fade = 0x7f010032;
        public static int zen_in_from_left = 0x7f010033;
        public static int zen_in_from_right = 0x7f010034;
        public static int zen_out_to_left = 0x7f010035;
        public static int zen_out_to_right = 0x7f010036;

        private anim() {
        }
    }

    public static final class attr {
        public static int enableAccountCheck = 0x7f0301c7;
        public static int enablePassCheck = 0x7f0301c9;
        public static int showAccount = 0x7f0303fb;
        public static int showLaws = 0x7f030400;
        public static int showPassword = 0x7f030403;
        public static int srcCompat = 0x7f030424;
        public static int text = 0x7f030474;
        public static int textColor = 0x7f0304a0;
        public static int textSize = 0x7f0304b2;
        public static int textStyle = 0x7f0304b4;
        public static int verify_background_normal = 0x7f030510;
        public static int verify_background_selected = 0x7f030511;
        public static int verify_count = 0x7f030512;
        public static int verify_height = 0x7f030513;
        public static int verify_margin = 0x7f030514;
        public static int verify_text = 0x7f030515;
        public static int verify_textColor = 0x7f030516;
        public static int verify_textSize = 0x7f030517;
        public static int verify_width = 0x7f030518;

        private attr() {
        }
    }

    public static final class color {
        public static int zen_03dac5 = 0x7f050308;
        public static int zen_111111 = 0x7f050309;
        public static int zen_191919 = 0x7f05030a;
        public static int zen_1D1D1D = 0x7f05030b;
        public static int zen_1affffff = 0x7f05030c;
        public static int zen_1e1e1e = 0x7f05030d;
        public static int zen_222222 = 0x7f05030e;
        public static int zen_2c2c2c = 0x7f05030f;
        public static int zen_2d333a = 0x7f050310;
        public static int zen_373636 = 0x7f050311;
        public static int zen_3C3C3D = 0x7f050312;
        public static int zen_458FE1 = 0x7f050313;
        public static int zen_474747 = 0x7f050314;
        public static int zen_4C4C4C = 0x7f050315;
        public static int zen_4d4d4d = 0x7f050316;
        public static int zen_505050 = 0x7f050317;
        public static int zen_61AEF1 = 0x7f050318;
        public static int zen_646465 = 0x7f050319;
        public static int zen_666666 = 0x7f05031a;
        public static int zen_6f7780 = 0x7f05031b;
        public static int zen_70767F = 0x7f05031c;
        public static int zen_757575 = 0x7f05031d;
        public static int zen_7a7a7a = 0x7f05031e;
        public static int zen_8E9DAF = 0x7f05031f;
        public static int zen_8f8f8f = 0x7f050320;
        public static int zen_939393 = 0x7f050321;
        public static int zen_979797 = 0x7f050322;
        public static int zen_C0C0C0 = 0x7f050323;
        public static int zen_ababab = 0x7f050324;
        public static int zen_bdbdbd = 0x7f050325;
        public static int zen_black = 0x7f050326;
        public static int zen_black20 = 0x7f050327;
        public static int zen_black60 = 0x7f050328;
        public static int zen_blue_bottom = 0x7f050329;
        public static int zen_blue_second = 0x7f05032a;
        public static int zen_blue_variant = 0x7f05032b;
        public static int zen_c2c8d0 = 0x7f05032c;
        public static int zen_c74d4d4d = 0x7f05032d;
        public static int zen_c9ced6 = 0x7f05032e;
        public static int zen_color_login_but_confirm = 0x7f05032f;
        public static int zen_color_login_but_select = 0x7f050330;
        public static int zen_d8d8d8 = 0x7f050331;
        public static int zen_dc8573 = 0x7f050332;
        public static int zen_end = 0x7f050333;
        public static int zen_f9fafb = 0x7f050334;
        public static int zen_fd0404 = 0x7f050335;
        public static int zen_feb869 = 0x7f050336;
        public static int zen_ff232323 = 0x7f050337;
        public static int zen_ff2c2c2c = 0x7f050338;
        public static int zen_ff373737 = 0x7f050339;
        public static int zen_home_selector = 0x7f05033a;
        public static int zen_start = 0x7f05033b;
        public static int zen_theme = 0x7f05033c;
        public static int zen_theme60 = 0x7f05033d;
        public static int zen_transparent = 0x7f05033e;
        public static int zen_white = 0x7f05033f;
        public static int zen_white40 = 0x7f050340;
        public static int zen_white70 = 0x7f050341;

        private color() {
        }
    }

    public static final class drawable {
        public static int check_mark = 0x7f070081;
        public static int check_mark2 = 0x7f070082;
        public static int circle_error_6 = 0x7f070083;
        public static int circle_normal_6 = 0x7f070084;
        public static int right_arrow = 0x7f0700e5;
        public static int right_arrow2 = 0x7f0700e6;
        public static int zen_add_img_15 = 0x7f0700ea;
        public static int zen_add_theme_img_15 = 0x7f0700eb;
        public static int zen_app_renew = 0x7f0700ec;
        public static int zen_bg_dialog_21 = 0x7f0700ed;
        public static int zen_bg_dialog_loading = 0x7f0700ee;
        public static int zen_bg_dialog_tip = 0x7f0700ef;
        public static int zen_bg_dialog_tip20 = 0x7f0700f0;
        public static int zen_bg_login_but_select = 0x7f0700f1;
        public static int zen_bg_login_button = 0x7f0700f2;
        public static int zen_bg_login_button_21 = 0x7f0700f3;
        public static int zen_bg_login_button_dis = 0x7f0700f4;
        public static int zen_bg_login_button_press = 0x7f0700f5;
        public static int zen_bg_login_button_theme = 0x7f0700f6;
        public static int zen_bg_login_input = 0x7f0700f7;
        public static int zen_bg_login_tip = 0x7f0700f8;
        public static int zen_bg_sreach_edit = 0x7f0700f9;
        public static int zen_bg_v_code_focus = 0x7f0700fa;
        public static int zen_bg_v_code_normal = 0x7f0700fb;
        public static int zen_bg_v_code_select = 0x7f0700fc;
        public static int zen_dev_menu_17 = 0x7f0700fd;
        public static int zen_home_community_drawable = 0x7f0700fe;
        public static int zen_home_mail_drawable = 0x7f0700ff;
        public static int zen_home_profile_drawable = 0x7f070100;
        public static int zen_home_projector_drawable = 0x7f070101;
        public static int zen_input_cursor_color = 0x7f070102;
        public static int zen_input_layout_border = 0x7f070103;
        public static int zen_input_password_show = 0x7f070104;
        public static int zen_inverted_triangle_11 = 0x7f070105;
        public static int zen_mailnity_backgroud_image = 0x7f070106;
        public static int zen_nav_menu_divider = 0x7f070107;
        public static int zen_search_img = 0x7f070108;
        public static int zen_start_animation = 0x7f070109;
        public static int zen_start_back_logo = 0x7f07010a;
        public static int zen_toast_style = 0x7f07010b;

        private drawable() {
        }
    }

    public static final class id {
        public static int bottomNavigationView = 0x7f080062;
        public static int bt_login = 0x7f080067;
        public static int bt_user = 0x7f080068;
        public static int cl_country = 0x7f08007b;
        public static int cl_login_google = 0x7f08007c;
        public static int cl_login_main = 0x7f08007d;
        public static int cl_or_view = 0x7f08007e;
        public static int cl_username = 0x7f08007f;
        public static int divider = 0x7f0800ad;
        public static int fl_web_view = 0x7f0800d4;
        public static int input_verification = 0x7f0800f5;
        public static int iv_add = 0x7f0800fc;
        public static int iv_google = 0x7f0800fd;
        public static int iv_loading = 0x7f0800fe;
        public static int iv_logo = 0x7f0800ff;
        public static int iv_menu = 0x7f080100;
        public static int iv_return = 0x7f080101;
        public static int iv_right = 0x7f080102;
        public static int iv_select = 0x7f080103;
        public static int lel_layout = 0x7f08010c;
        public static int ll_account_email = 0x7f080112;
        public static int ll_account_error = 0x7f080113;
        public static int ll_agree_bottom = 0x7f080114;
        public static int ll_code_error = 0x7f080115;
        public static int ll_content = 0x7f080116;
        public static int ll_dialog_button = 0x7f080117;
        public static int ll_login = 0x7f080118;
        public static int ll_password_error = 0x7f080119;
        public static int ll_password_tip = 0x7f08011a;
        public static int ll_privacy = 0x7f08011b;
        public static int ll_register = 0x7f08011c;
        public static int logo = 0x7f08011e;
        public static int lot_loading = 0x7f08011f;
        public static int message = 0x7f08013c;
        public static int nav_main = 0x7f080160;
        public static int rl_add_dev = 0x7f0801a2;
        public static int rl_dev_manager = 0x7f0801a3;
        public static int rl_username = 0x7f0801a4;
        public static int rlv_country_list = 0x7f0801a5;
        public static int rlv_dev_list = 0x7f0801a6;
        public static int rlv_letter_list = 0x7f0801a7;
        public static int root_layout = 0x7f0801a8;
        public static int root_layout2 = 0x7f0801a9;
        public static int tab_layout_privacy = 0x7f0801ef;
        public static int tie_password = 0x7f08020d;
        public static int tie_username = 0x7f08020e;
        public static int tl_password = 0x7f080213;
        public static int tl_username = 0x7f080214;
        public static int tv_account = 0x7f080224;
        public static int tv_account_email = 0x7f080225;
        public static int tv_account_error = 0x7f080226;
        public static int tv_agree_negative = 0x7f080227;
        public static int tv_agree_positive = 0x7f080228;
        public static int tv_cancel = 0x7f080229;
        public static int tv_confirm = 0x7f08022a;
        public static int tv_content = 0x7f08022b;
        public static int tv_countdown = 0x7f08022c;
        public static int tv_country_code = 0x7f08022d;
        public static int tv_country_name = 0x7f08022e;
        public static int tv_email_bind = 0x7f08022f;
        public static int tv_empty = 0x7f080230;
        public static int tv_forget_password = 0x7f080231;
        public static int tv_item_name = 0x7f080232;
        public static int tv_letter_name = 0x7f080233;
        public static int tv_loading = 0x7f080234;
        public static int tv_login = 0x7f080235;
        public static int tv_login_account = 0x7f080236;
        public static int tv_login_text = 0x7f080237;
        public static int tv_message = 0x7f080238;
        public static int tv_next = 0x7f080239;
        public static int tv_null = 0x7f08023a;
        public static int tv_or_text = 0x7f08023b;
        public static int tv_privacy1 = 0x7f08023c;
        public static int tv_privacy2 = 0x7f08023d;
        public static int tv_privacy_agreement = 0x7f08023e;
        public static int tv_reset_password_tip2 = 0x7f08023f;
        public static int tv_reset_password_tip3 = 0x7f080240;
        public static int tv_return = 0x7f080241;
        public static int tv_select_country = 0x7f080242;
        public static int tv_take_avatar = 0x7f080243;
        public static int tv_take_photo = 0x7f080244;
        public static int tv_tip = 0x7f080245;
        public static int tv_tip1 = 0x7f080246;
        public static int tv_title = 0x7f080247;
        public static int tv_user_agreement = 0x7f080248;
        public static int v_function = 0x7f08024e;
        public static int v_line = 0x7f08024f;
        public static int v_rlv = 0x7f080250;
        public static int v_top = 0x7f080251;
        public static int vp_privacy = 0x7f08025b;
        public static int zen_communityFragment = 0x7f080266;
        public static int zen_controllerFragment = 0x7f080267;
        public static int zen_mallFragment = 0x7f080268;
        public static int zen_profileFragment = 0x7f080269;
        public static int zen_viewpager = 0x7f08026a;
        public static int zie_search_edit = 0x7f08026b;

        private id() {
        }
    }

    public static final class integer {
        public static int zen_left_right = 0x7f090045;

        private integer() {
        }
    }

    public static final class layout {
        public static int zen_activity_bind_email = 0x7f0b0074;
        public static int zen_activity_country_select = 0x7f0b0075;
        public static int zen_activity_forget_password = 0x7f0b0076;
        public static int zen_activity_login = 0x7f0b0077;
        public static int zen_activity_login_main = 0x7f0b0078;
        public static int zen_activity_main = 0x7f0b0079;
        public static int zen_activity_register = 0x7f0b007a;
        public static int zen_activity_register_country = 0x7f0b007b;
        public static int zen_activity_reset_password = 0x7f0b007c;
        public static int zen_activity_send_phone_code = 0x7f0b007d;
        public static int zen_activity_send_v_code = 0x7f0b007e;
        public static int zen_custom_toast_layout = 0x7f0b007f;
        public static int zen_dialog_dev_list = 0x7f0b0080;
        public static int zen_dialog_loading = 0x7f0b0081;
        public static int zen_dialog_privacy = 0x7f0b0082;
        public static int zen_dialog_privacy_agree = 0x7f0b0083;
        public static int zen_dialog_select_icon_mode = 0x7f0b0084;
        public static int zen_dialog_tip_message = 0x7f0b0085;
        public static int zen_fragment_community = 0x7f0b0086;
        public static int zen_fragment_mall = 0x7f0b0087;
        public static int zen_fragment_profile = 0x7f0b0088;
        public static int zen_fragment_website = 0x7f0b0089;
        public static int zen_item_country_list = 0x7f0b008a;
        public static int zen_item_dev_list = 0x7f0b008b;
        public static int zen_item_letter_list = 0x7f0b008c;
        public static int zen_loading_button = 0x7f0b008d;
        public static int zen_splash_actity = 0x7f0b008e;
        public static int zen_view_login_edit = 0x7f0b008f;

        private layout() {
        }
    }

    public static final class menu {
        public static int zen_nav_menu = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int zen_auren_icon = 0x7f0e0000;
        public static int zen_aurzen_icon_google = 0x7f0e0001;
        public static int zen_big_back_item = 0x7f0e0002;
        public static int zen_bt_loading = 0x7f0e0003;
        public static int zen_close_web = 0x7f0e0004;
        public static int zen_community_after_sales = 0x7f0e0005;
        public static int zen_community_contact = 0x7f0e0006;
        public static int zen_community_feedback = 0x7f0e0007;
        public static int zen_community_old_new = 0x7f0e0008;
        public static int zen_community_reward = 0x7f0e0009;
        public static int zen_community_warranty = 0x7f0e000a;
        public static int zen_control_main_add = 0x7f0e000b;
        public static int zen_control_menu_browser = 0x7f0e000c;
        public static int zen_control_menu_netflix = 0x7f0e000d;
        public static int zen_control_menu_prime = 0x7f0e000e;
        public static int zen_control_menu_youtube = 0x7f0e000f;
        public static int zen_control_not_connect = 0x7f0e0010;
        public static int zen_control_remote = 0x7f0e0011;
        public static int zen_control_shut_down = 0x7f0e0012;
        public static int zen_ctr_back = 0x7f0e0013;
        public static int zen_ctr_direction_down = 0x7f0e0014;
        public static int zen_ctr_direction_left = 0x7f0e0015;
        public static int zen_ctr_direction_right = 0x7f0e0016;
        public static int zen_ctr_direction_up = 0x7f0e0017;
        public static int zen_ctr_focus = 0x7f0e0018;
        public static int zen_ctr_focus_minus = 0x7f0e0019;
        public static int zen_ctr_focus_plus = 0x7f0e001a;
        public static int zen_ctr_home = 0x7f0e001b;
        public static int zen_ctr_power_close = 0x7f0e001c;
        public static int zen_ctr_volume_down = 0x7f0e001d;
        public static int zen_ctr_volume_up = 0x7f0e001e;
        public static int zen_default_avatar = 0x7f0e001f;
        public static int zen_device_check_ble = 0x7f0e0020;
        public static int zen_device_check_wifi = 0x7f0e0021;
        public static int zen_device_clear = 0x7f0e0022;
        public static int zen_device_found_right = 0x7f0e0023;
        public static int zen_device_search_no = 0x7f0e0024;
        public static int zen_discovery_device = 0x7f0e0025;
        public static int zen_feedback_icon = 0x7f0e0026;
        public static int zen_feedback_vedio = 0x7f0e0027;
        public static int zen_help_center = 0x7f0e0028;
        public static int zen_home_add = 0x7f0e0029;
        public static int zen_home_community = 0x7f0e002a;
        public static int zen_home_community_s = 0x7f0e002b;
        public static int zen_home_mail = 0x7f0e002c;
        public static int zen_home_mail_s = 0x7f0e002d;
        public static int zen_home_profile = 0x7f0e002e;
        public static int zen_home_profile_s = 0x7f0e002f;
        public static int zen_home_projector = 0x7f0e0030;
        public static int zen_home_projector_s = 0x7f0e0031;
        public static int zen_ic_launcher = 0x7f0e0032;
        public static int zen_ic_launcher_round = 0x7f0e0033;
        public static int zen_loading = 0x7f0e0034;
        public static int zen_login_exception_prompt = 0x7f0e0035;
        public static int zen_login_google = 0x7f0e0036;
        public static int zen_login_password_secret = 0x7f0e0037;
        public static int zen_login_password_show = 0x7f0e0038;
        public static int zen_logo_page = 0x7f0e0039;
        public static int zen_logout_agree = 0x7f0e003a;
        public static int zen_logout_disagree = 0x7f0e003b;
        public static int zen_mail_community_back = 0x7f0e003c;
        public static int zen_modify_icon = 0x7f0e003d;
        public static int zen_ogin_exception_prompt = 0x7f0e003e;
        public static int zen_phone_call = 0x7f0e003f;
        public static int zen_product_d001_main = 0x7f0e0040;
        public static int zen_product_d001_medium = 0x7f0e0041;
        public static int zen_product_d001_small = 0x7f0e0042;
        public static int zen_product_d002_main = 0x7f0e0043;
        public static int zen_product_d002_medium = 0x7f0e0044;
        public static int zen_product_d002_small = 0x7f0e0045;
        public static int zen_product_def_main = 0x7f0e0046;
        public static int zen_product_def_medium = 0x7f0e0047;
        public static int zen_product_zip_main = 0x7f0e0048;
        public static int zen_product_zip_medium = 0x7f0e0049;
        public static int zen_product_zip_small = 0x7f0e004a;
        public static int zen_profile_about = 0x7f0e004b;
        public static int zen_profile_account_security = 0x7f0e004c;
        public static int zen_profile_feedback = 0x7f0e004d;
        public static int zen_profile_language = 0x7f0e004e;
        public static int zen_profile_rewarded = 0x7f0e004f;
        public static int zen_profile_setting = 0x7f0e0050;
        public static int zen_question = 0x7f0e0051;
        public static int zen_return = 0x7f0e0052;
        public static int zen_search_clear = 0x7f0e0053;
        public static int zen_search_del = 0x7f0e0054;
        public static int zen_small_back_item = 0x7f0e0055;
        public static int zen_video_tutorial = 0x7f0e0056;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int zen_nav_main = 0x7f0f0000;

        private navigation() {
        }
    }

    public static final class raw {
        public static int awsconfiguration = 0x7f110000;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001c;
        public static int zen_Tip = 0x7f1200fc;
        public static int zen_about_Copyright = 0x7f1200fd;
        public static int zen_about_app_version = 0x7f1200fe;
        public static int zen_about_us = 0x7f1200ff;
        public static int zen_access_all_photo_button = 0x7f120100;
        public static int zen_access_camera_subtitle = 0x7f120101;
        public static int zen_access_camera_title = 0x7f120102;
        public static int zen_access_photos_subtitle = 0x7f120103;
        public static int zen_access_photos_title = 0x7f120104;
        public static int zen_accoun_deleted_toast = 0x7f120105;
        public static int zen_account_bind_failed_toast = 0x7f120106;
        public static int zen_activate_warranty = 0x7f120107;
        public static int zen_add_device = 0x7f120108;
        public static int zen_agree = 0x7f120109;
        public static int zen_agree_continue = 0x7f12010a;
        public static int zen_agree_deletion_agreement = 0x7f12010b;
        public static int zen_agree_deletion_agreement1 = 0x7f12010c;
        public static int zen_agree_privacy_agreement = 0x7f12010d;
        public static int zen_agree_title = 0x7f12010e;
        public static int zen_agree_user_agreement = 0x7f12010f;
        public static int zen_allow_button = 0x7f120110;
        public static int zen_already_update_note = 0x7f120111;
        public static int zen_bind_button = 0x7f120112;
        public static int zen_bind_email_note1 = 0x7f120113;
        public static int zen_bind_email_note1_1 = 0x7f120114;
        public static int zen_bind_email_tip2 = 0x7f120115;
        public static int zen_bound_email_tip = 0x7f120116;
        public static int zen_call_us_tips = 0x7f120117;
        public static int zen_camera_permission_description = 0x7f120118;
        public static int zen_camera_permission_description_tip = 0x7f120119;
        public static int zen_cancel = 0x7f12011a;
        public static int zen_community = 0x7f12011b;
        public static int zen_community_warranty = 0x7f12011c;
        public static int zen_confirm = 0x7f12011d;
        public static int zen_connect_ble = 0x7f12011e;
        public static int zen_connect_device = 0x7f12011f;
        public static int zen_connect_fail = 0x7f120120;
        public static int zen_connect_same_wifi = 0x7f120121;
        public static int zen_connect_wifi = 0x7f120122;
        public static int zen_connecting_device = 0x7f120123;
        public static int zen_contact_consult = 0x7f120124;
        public static int zen_contact_consult_mail = 0x7f120125;
        public static int zen_contact_sales = 0x7f120126;
        public static int zen_contact_sales_europe = 0x7f120127;
        public static int zen_contact_sales_europe_mail = 0x7f120128;
        public static int zen_contact_sales_japan = 0x7f120129;
        public static int zen_contact_sales_japan_mail = 0x7f12012a;
        public static int zen_contact_sales_mail = 0x7f12012b;
        public static int zen_contact_telephone_call = 0x7f12012c;
        public static int zen_contact_telephone_number = 0x7f12012d;
        public static int zen_contact_telephone_time = 0x7f12012e;
        public static int zen_contact_us = 0x7f12012f;
        public static int zen_control_menu_browser = 0x7f120130;
        public static int zen_control_menu_netflix = 0x7f120131;
        public static int zen_control_menu_prime = 0x7f120132;
        public static int zen_control_menu_youtube = 0x7f120133;
        public static int zen_ctr_focus = 0x7f120134;
        public static int zen_ctr_ok = 0x7f120135;
        public static int zen_delete_device = 0x7f120136;
        public static int zen_delete_device_msg = 0x7f120137;
        public static int zen_delivery_policy = 0x7f120138;
        public static int zen_description = 0x7f120139;
        public static int zen_description_note = 0x7f12013a;
        public static int zen_device_am_close_mirror = 0x7f12013b;
        public static int zen_device_am_ota_exit = 0x7f12013c;
        public static int zen_device_am_ota_ing = 0x7f12013d;
        public static int zen_device_am_ota_no_battery = 0x7f12013e;
        public static int zen_device_am_ota_no_power = 0x7f12013f;
        public static int zen_device_am_ota_try = 0x7f120140;
        public static int zen_device_am_update_guide = 0x7f120141;
        public static int zen_device_click_update = 0x7f120142;
        public static int zen_device_details_title1 = 0x7f120143;
        public static int zen_device_details_title2 = 0x7f120144;
        public static int zen_device_details_title3 = 0x7f120145;
        public static int zen_device_details_title4 = 0x7f120146;
        public static int zen_device_details_title5 = 0x7f120147;
        public static int zen_device_details_title51 = 0x7f120148;
        public static int zen_device_details_title6 = 0x7f120149;
        public static int zen_device_details_title7 = 0x7f12014a;
        public static int zen_device_details_title8 = 0x7f12014b;
        public static int zen_device_details_title9 = 0x7f12014c;
        public static int zen_device_feedback = 0x7f12014d;
        public static int zen_device_home_click_update = 0x7f12014e;
        public static int zen_device_home_go_update = 0x7f12014f;
        public static int zen_device_is_close = 0x7f120150;
        public static int zen_device_list_add_title = 0x7f120151;
        public static int zen_device_list_title = 0x7f120152;
        public static int zen_device_not_ble = 0x7f120153;
        public static int zen_device_not_wifi = 0x7f120154;
        public static int zen_device_open = 0x7f120155;
        public static int zen_device_open_ing = 0x7f120156;
        public static int zen_device_open_is_ok = 0x7f120157;
        public static int zen_device_open_no_check = 0x7f120158;
        public static int zen_device_open_no_gps = 0x7f120159;
        public static int zen_device_open_ok = 0x7f12015a;
        public static int zen_device_remote = 0x7f12015b;
        public static int zen_device_select_go_update = 0x7f12015c;
        public static int zen_device_shut_down = 0x7f12015d;
        public static int zen_dicovery_found = 0x7f12015e;
        public static int zen_dicovery_found_more = 0x7f12015f;
        public static int zen_dicovery_same_wifi = 0x7f120160;
        public static int zen_dicovery_search = 0x7f120161;
        public static int zen_dicovery_search_ok = 0x7f120162;
        public static int zen_dis_connect_toast = 0x7f120163;
        public static int zen_dis_connect_welcome_msg = 0x7f120164;
        public static int zen_dis_wifi_find_more = 0x7f120165;
        public static int zen_disagree = 0x7f120166;
        public static int zen_discovery_same_ble = 0x7f120167;
        public static int zen_email = 0x7f120168;
        public static int zen_email_already_registered_title = 0x7f120169;
        public static int zen_email_bindi_failed_toast = 0x7f12016a;
        public static int zen_email_message = 0x7f12016b;
        public static int zen_email_subject = 0x7f12016c;
        public static int zen_enter_password = 0x7f12016d;
        public static int zen_entert_newt_password = 0x7f12016e;
        public static int zen_error_message_toast = 0x7f12016f;
        public static int zen_feedback_email_iphone_verify = 0x7f120170;
        public static int zen_feedback_received_successfully = 0x7f120171;
        public static int zen_file_uploading = 0x7f120172;
        public static int zen_floor_stand = 0x7f120173;
        public static int zen_forum = 0x7f120174;
        public static int zen_frequently_asked_questions = 0x7f120175;
        public static int zen_frequently_v_code = 0x7f120176;
        public static int zen_go_to_settings_button = 0x7f120177;
        public static int zen_got_it_button = 0x7f120178;
        public static int zen_has_been_set = 0x7f120179;
        public static int zen_help_center = 0x7f12017a;
        public static int zen_home_select_device = 0x7f12017b;
        public static int zen_incomplete_toast = 0x7f12017c;
        public static int zen_language_auto = 0x7f12017d;
        public static int zen_loading = 0x7f12017e;
        public static int zen_location_get_ble_above12 = 0x7f12017f;
        public static int zen_location_get_ble_below12 = 0x7f120180;
        public static int zen_location_permission_description = 0x7f120181;
        public static int zen_location_permission_description_tip = 0x7f120182;
        public static int zen_log_in_button = 0x7f120183;
        public static int zen_login_account_already_exists = 0x7f120184;
        public static int zen_login_account_direct_login = 0x7f120185;
        public static int zen_login_account_expired = 0x7f120186;
        public static int zen_login_account_hint = 0x7f120187;
        public static int zen_login_account_hint2 = 0x7f120188;
        public static int zen_login_agreement_and = 0x7f120189;
        public static int zen_login_agreement_text = 0x7f12018a;
        public static int zen_login_bind_email = 0x7f12018b;
        public static int zen_login_bind_tip = 0x7f12018c;
        public static int zen_login_country_region = 0x7f12018d;
        public static int zen_login_country_select = 0x7f12018e;
        public static int zen_login_country_tip = 0x7f12018f;
        public static int zen_login_create_account = 0x7f120190;
        public static int zen_login_enter_password = 0x7f120191;
        public static int zen_login_error_text = 0x7f120192;
        public static int zen_login_failed_to_sign_up = 0x7f120193;
        public static int zen_login_forget_password = 0x7f120194;
        public static int zen_login_forget_password2 = 0x7f120195;
        public static int zen_login_go_register = 0x7f120196;
        public static int zen_login_go_register_success = 0x7f120197;
        public static int zen_login_invalid_account = 0x7f120198;
        public static int zen_login_invalid_email = 0x7f120199;
        public static int zen_login_jump_over = 0x7f12019a;
        public static int zen_login_might_text = 0x7f12019b;
        public static int zen_login_new_password = 0x7f12019c;
        public static int zen_login_next = 0x7f12019d;
        public static int zen_login_or_hint = 0x7f12019e;
        public static int zen_login_pass_attempts_exceeded = 0x7f12019f;
        public static int zen_login_password = 0x7f1201a0;
        public static int zen_login_password_empty = 0x7f1201a1;
        public static int zen_login_password_mistake = 0x7f1201a2;
        public static int zen_login_password_wrong_format = 0x7f1201a3;
        public static int zen_login_privacy_agreement = 0x7f1201a4;
        public static int zen_login_register_hint = 0x7f1201a5;
        public static int zen_login_register_hint1 = 0x7f1201a6;
        public static int zen_login_register_hint2 = 0x7f1201a7;
        public static int zen_login_register_hint3 = 0x7f1201a8;
        public static int zen_login_register_text = 0x7f1201a9;
        public static int zen_login_reset_password_tip1 = 0x7f1201aa;
        public static int zen_login_reset_password_tip2 = 0x7f1201ab;
        public static int zen_login_reset_password_tip3 = 0x7f1201ac;
        public static int zen_login_send_verification = 0x7f1201ad;
        public static int zen_login_sidebar_recommend = 0x7f1201ae;
        public static int zen_login_text = 0x7f1201af;
        public static int zen_login_tip1 = 0x7f1201b0;
        public static int zen_login_tripartite_apple = 0x7f1201b1;
        public static int zen_login_tripartite_google = 0x7f1201b2;
        public static int zen_login_unbind_tip = 0x7f1201b3;
        public static int zen_login_unbind_tip2 = 0x7f1201b4;
        public static int zen_login_update_avatar_tip = 0x7f1201b5;
        public static int zen_login_update_name_tip = 0x7f1201b6;
        public static int zen_login_user_agreement = 0x7f1201b7;
        public static int zen_login_v_code_error = 0x7f1201b8;
        public static int zen_login_v_code_resend = 0x7f1201b9;
        public static int zen_login_verify_code_time_out = 0x7f1201ba;
        public static int zen_login_welcome = 0x7f1201bb;
        public static int zen_logout_title_msg = 0x7f1201bc;
        public static int zen_make_duplicate_toast = 0x7f1201bd;
        public static int zen_mall = 0x7f1201be;
        public static int zen_maximum_limit_exceeded_toast = 0x7f1201bf;
        public static int zen_name = 0x7f1201c0;
        public static int zen_nickname_empty_toast = 0x7f1201c1;
        public static int zen_nickname_not_saved_toast = 0x7f1201c2;
        public static int zen_no_allow_button = 0x7f1201c3;
        public static int zen_no_results_found_tip = 0x7f1201c4;
        public static int zen_not_access_camera = 0x7f1201c5;
        public static int zen_not_connect_device = 0x7f1201c6;
        public static int zen_not_set = 0x7f1201c7;
        public static int zen_old_to_new = 0x7f1201c8;
        public static int zen_order_tracking = 0x7f1201c9;
        public static int zen_other_unstable_network_retry = 0x7f1201ca;
        public static int zen_password_reset_successfully = 0x7f1201cb;
        public static int zen_password_reset_title = 0x7f1201cc;
        public static int zen_password_too_long_toast = 0x7f1201cd;
        public static int zen_permission_to_get = 0x7f1201ce;
        public static int zen_permission_to_gps = 0x7f1201cf;
        public static int zen_personal_center_account_fail_to_edit = 0x7f1201d0;
        public static int zen_personal_center_account_logout_failed = 0x7f1201d1;
        public static int zen_phone_number = 0x7f1201d2;
        public static int zen_phone_number_hint = 0x7f1201d3;
        public static int zen_phone_v_code_msg = 0x7f1201d4;
        public static int zen_phone_v_code_title = 0x7f1201d5;
        public static int zen_product = 0x7f1201d6;
        public static int zen_product_categories1 = 0x7f1201d7;
        public static int zen_product_categories2 = 0x7f1201d8;
        public static int zen_profile = 0x7f1201d9;
        public static int zen_profile_Log_out = 0x7f1201da;
        public static int zen_profile_about = 0x7f1201db;
        public static int zen_profile_account_security = 0x7f1201dc;
        public static int zen_profile_apple = 0x7f1201dd;
        public static int zen_profile_binding = 0x7f1201de;
        public static int zen_profile_change_avatar = 0x7f1201df;
        public static int zen_profile_change_nickname = 0x7f1201e0;
        public static int zen_profile_email = 0x7f1201e1;
        public static int zen_profile_google = 0x7f1201e2;
        public static int zen_profile_language = 0x7f1201e3;
        public static int zen_profile_login_password = 0x7f1201e4;
        public static int zen_profile_logout_tip = 0x7f1201e5;
        public static int zen_profile_personal_information = 0x7f1201e6;
        public static int zen_profile_rewarded = 0x7f1201e7;
        public static int zen_profile_setting = 0x7f1201e8;
        public static int zen_profile_sign_out = 0x7f1201e9;
        public static int zen_profile_sign_out_tip = 0x7f1201ea;
        public static int zen_profile_take_avatar = 0x7f1201eb;
        public static int zen_profile_take_photo = 0x7f1201ec;
        public static int zen_profile_unbinding = 0x7f1201ed;
        public static int zen_profile_unbinding_tip1 = 0x7f1201ee;
        public static int zen_profile_unbinding_tip2 = 0x7f1201ef;
        public static int zen_projector_screen = 0x7f1201f0;
        public static int zen_question1 = 0x7f1201f1;
        public static int zen_question1_1 = 0x7f1201f2;
        public static int zen_question2 = 0x7f1201f3;
        public static int zen_question2_1 = 0x7f1201f4;
        public static int zen_question3 = 0x7f1201f5;
        public static int zen_question3_1 = 0x7f1201f6;
        public static int zen_question_type = 0x7f1201f7;
        public static int zen_question_type_1 = 0x7f1201f8;
        public static int zen_question_type_10 = 0x7f1201f9;
        public static int zen_question_type_11 = 0x7f1201fa;
        public static int zen_question_type_12 = 0x7f1201fb;
        public static int zen_question_type_13 = 0x7f1201fc;
        public static int zen_question_type_14 = 0x7f1201fd;
        public static int zen_question_type_15 = 0x7f1201fe;
        public static int zen_question_type_16 = 0x7f1201ff;
        public static int zen_question_type_17 = 0x7f120200;
        public static int zen_question_type_18 = 0x7f120201;
        public static int zen_question_type_19 = 0x7f120202;
        public static int zen_question_type_2 = 0x7f120203;
        public static int zen_question_type_20 = 0x7f120204;
        public static int zen_question_type_21 = 0x7f120205;
        public static int zen_question_type_22 = 0x7f120206;
        public static int zen_question_type_23 = 0x7f120207;
        public static int zen_question_type_24 = 0x7f120208;
        public static int zen_question_type_25 = 0x7f120209;
        public static int zen_question_type_26 = 0x7f12020a;
        public static int zen_question_type_27 = 0x7f12020b;
        public static int zen_question_type_28 = 0x7f12020c;
        public static int zen_question_type_29 = 0x7f12020d;
        public static int zen_question_type_3 = 0x7f12020e;
        public static int zen_question_type_30 = 0x7f12020f;
        public static int zen_question_type_31 = 0x7f120210;
        public static int zen_question_type_32 = 0x7f120211;
        public static int zen_question_type_33 = 0x7f120212;
        public static int zen_question_type_34 = 0x7f120213;
        public static int zen_question_type_35 = 0x7f120214;
        public static int zen_question_type_36 = 0x7f120215;
        public static int zen_question_type_37 = 0x7f120216;
        public static int zen_question_type_38 = 0x7f120217;
        public static int zen_question_type_39 = 0x7f120218;
        public static int zen_question_type_4 = 0x7f120219;
        public static int zen_question_type_40 = 0x7f12021a;
        public static int zen_question_type_41 = 0x7f12021b;
        public static int zen_question_type_42 = 0x7f12021c;
        public static int zen_question_type_43 = 0x7f12021d;
        public static int zen_question_type_44 = 0x7f12021e;
        public static int zen_question_type_45 = 0x7f12021f;
        public static int zen_question_type_46 = 0x7f120220;
        public static int zen_question_type_47 = 0x7f120221;
        public static int zen_question_type_48 = 0x7f120222;
        public static int zen_question_type_49 = 0x7f120223;
        public static int zen_question_type_5 = 0x7f120224;
        public static int zen_question_type_50 = 0x7f120225;
        public static int zen_question_type_51 = 0x7f120226;
        public static int zen_question_type_52 = 0x7f120227;
        public static int zen_question_type_53 = 0x7f120228;
        public static int zen_question_type_54 = 0x7f120229;
        public static int zen_question_type_55 = 0x7f12022a;
        public static int zen_question_type_56 = 0x7f12022b;
        public static int zen_question_type_57 = 0x7f12022c;
        public static int zen_question_type_58 = 0x7f12022d;
        public static int zen_question_type_59 = 0x7f12022e;
        public static int zen_question_type_6 = 0x7f12022f;
        public static int zen_question_type_60 = 0x7f120230;
        public static int zen_question_type_61 = 0x7f120231;
        public static int zen_question_type_62 = 0x7f120232;
        public static int zen_question_type_63 = 0x7f120233;
        public static int zen_question_type_64 = 0x7f120234;
        public static int zen_question_type_65 = 0x7f120235;
        public static int zen_question_type_66 = 0x7f120236;
        public static int zen_question_type_67 = 0x7f120237;
        public static int zen_question_type_68 = 0x7f120238;
        public static int zen_question_type_69 = 0x7f120239;
        public static int zen_question_type_7 = 0x7f12023a;
        public static int zen_question_type_70 = 0x7f12023b;
        public static int zen_question_type_71 = 0x7f12023c;
        public static int zen_question_type_72 = 0x7f12023d;
        public static int zen_question_type_73 = 0x7f12023e;
        public static int zen_question_type_74 = 0x7f12023f;
        public static int zen_question_type_75 = 0x7f120240;
        public static int zen_question_type_77 = 0x7f120241;
        public static int zen_question_type_78 = 0x7f120242;
        public static int zen_question_type_79 = 0x7f120243;
        public static int zen_question_type_8 = 0x7f120244;
        public static int zen_question_type_80 = 0x7f120245;
        public static int zen_question_type_81 = 0x7f120246;
        public static int zen_question_type_82 = 0x7f120247;
        public static int zen_question_type_83 = 0x7f120248;
        public static int zen_question_type_84 = 0x7f120249;
        public static int zen_question_type_85 = 0x7f12024a;
        public static int zen_question_type_86 = 0x7f12024b;
        public static int zen_question_type_87 = 0x7f12024c;
        public static int zen_question_type_88 = 0x7f12024d;
        public static int zen_question_type_89 = 0x7f12024e;
        public static int zen_question_type_9 = 0x7f12024f;
        public static int zen_refund_policy = 0x7f120250;
        public static int zen_repair_service = 0x7f120251;
        public static int zen_reset_button = 0x7f120252;
        public static int zen_reset_password_tip = 0x7f120253;
        public static int zen_risk_warning = 0x7f120254;
        public static int zen_save = 0x7f120255;
        public static int zen_search = 0x7f120256;
        public static int zen_search_check_ble = 0x7f120257;
        public static int zen_search_check_ble_above12 = 0x7f120258;
        public static int zen_search_check_ble_below12 = 0x7f120259;
        public static int zen_search_check_ble_restart = 0x7f12025a;
        public static int zen_search_check_ble_text_click = 0x7f12025b;
        public static int zen_search_check_restart = 0x7f12025c;
        public static int zen_search_check_set = 0x7f12025d;
        public static int zen_search_check_support = 0x7f12025e;
        public static int zen_search_check_wifi = 0x7f12025f;
        public static int zen_search_clear_history = 0x7f120260;
        public static int zen_search_hint = 0x7f120261;
        public static int zen_search_history = 0x7f120262;
        public static int zen_search_no_found = 0x7f120263;
        public static int zen_search_no_result = 0x7f120264;
        public static int zen_search_retry = 0x7f120265;
        public static int zen_select_device = 0x7f120266;
        public static int zen_select_photo_button = 0x7f120267;
        public static int zen_select_question_type = 0x7f120268;
        public static int zen_sent_verification_code = 0x7f120269;
        public static int zen_set_password_page = 0x7f12026a;
        public static int zen_social_media_1 = 0x7f12026b;
        public static int zen_social_media_2 = 0x7f12026c;
        public static int zen_social_media_3 = 0x7f12026d;
        public static int zen_social_media_4 = 0x7f12026e;
        public static int zen_social_media_5 = 0x7f12026f;
        public static int zen_submit_button = 0x7f120270;
        public static int zen_sure_exit_title = 0x7f120271;
        public static int zen_tips_tricks = 0x7f120272;
        public static int zen_tutoria_1 = 0x7f120273;
        public static int zen_tutoria_2 = 0x7f120274;
        public static int zen_tutoria_3 = 0x7f120275;
        public static int zen_tutoria_4 = 0x7f120276;
        public static int zen_unable_access_camera_subtitle = 0x7f120277;
        public static int zen_unable_access_photo_subtitle = 0x7f120278;
        public static int zen_unable_access_photo_title = 0x7f120279;
        public static int zen_unable_access_storage_subtitle = 0x7f12027a;
        public static int zen_unable_access_storage_title = 0x7f12027b;
        public static int zen_unbind_account_subtitle = 0x7f12027c;
        public static int zen_unbind_account_title = 0x7f12027d;
        public static int zen_update_button = 0x7f12027e;
        public static int zen_upload_photo_video_tip = 0x7f12027f;
        public static int zen_upper_limit_v_code = 0x7f120280;
        public static int zen_use_storage_subtitle = 0x7f120281;
        public static int zen_use_storage_title = 0x7f120282;
        public static int zen_user_feedback = 0x7f120283;
        public static int zen_vedio_tutorials = 0x7f120284;
        public static int zen_visit = 0x7f120285;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_Launcher = 0x7f13000c;
        public static int AppTheme_Launcher2 = 0x7f13000d;
        public static int BottomDialogAnimation = 0x7f130122;
        public static int LoginHintText = 0x7f13012d;
        public static int PrivacyTabLayoutTextAppearance = 0x7f130150;
        public static int Theme_AurzenStyle = 0x7f130233;
        public static int bottom_text_size = 0x7f130479;

        private style() {
        }
    }

    public static final class styleable {
        public static int LoadingButton_srcCompat = 0;
        public static int LoadingButton_text = 1;
        public static int LoadingButton_textColor = 2;
        public static int LoadingButton_textSize = 3;
        public static int LoadingButton_textStyle = 4;
        public static int LoginEditLayout_enableAccountCheck = 0;
        public static int LoginEditLayout_enablePassCheck = 1;
        public static int LoginEditLayout_showAccount = 2;
        public static int LoginEditLayout_showLaws = 3;
        public static int LoginEditLayout_showPassword = 4;
        public static int verify_InputView_verify_background_normal = 0;
        public static int verify_InputView_verify_background_selected = 1;
        public static int verify_InputView_verify_count = 2;
        public static int verify_InputView_verify_height = 3;
        public static int verify_InputView_verify_margin = 4;
        public static int verify_InputView_verify_text = 5;
        public static int verify_InputView_verify_textColor = 6;
        public static int verify_InputView_verify_textSize = 7;
        public static int verify_InputView_verify_width = 8;
        public static int[] LoadingButton = {
            0x7f030424, 0x7f030474, 0x7f0304a0, 0x7f0304b2, 0x7f0304b4
        };
        public static int[] LoginEditLayout = {
            0x7f0301c7, 0x7f0301c9, 0x7f0303fb, 0x7f030400, 0x7f030403
        };
        public static int[] verify_InputView = {
            0x7f030510, 0x7f030511, 0x7f030512, 0x7f030513, 0x7f030514, 0x7f030515,
            0x7f030516, 0x7f030517, 0x7f030518
        };

        private styleable() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f150000;
        public static int network_security_config = 0x7f150001;

        private xml() {
        }
    }
}
