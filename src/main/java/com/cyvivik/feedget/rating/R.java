package com.cyvivik.feedget.rating;

public final class R {
    public static final class color {
        public static final int bkg_crouton = 2131689498;
        public static final int bkg_dialog_title = 2131689499;
        public static final int black = 2131689500;
        public static final int blue = 2131689501;
        public static final int blue_light = 2131689502;
        public static final int cyan = 2131689553;
        public static final int green = 2131689582;
        public static final int grey = 2131689583;
        public static final int orange = 2131689635;
        public static final int pink = 2131689637;
        public static final int rating_btn_text_second = 2131689752;
        public static final int rating_color = 2131689673;
        public static final int red = 2131689674;
        public static final int transparent_black = 2131689719;
        public static final int white = 2131689738;
        public static final int yellow = 2131689739;
    }
    public static final class dimen {
        public static final int divider_height = 2131427493;
        public static final int rating_renderer_crouton_min_height = 2131427556;
        public static final int space_big = 2131427557;
        public static final int space_huge = 2131427558;
        public static final int space_huge_double = 2131427559;
        public static final int space_small = 2131427560;
        public static final int space_std = 2131427561;
        public static final int space_very_big = 2131427562;
        public static final int space_very_huge = 2131427563;
        public static final int space_very_huge_double = 2131427564;
        public static final int space_very_small = 2131427565;
        public static final int star = 2131427569;
        public static final int text_size_big = 2131427578;
        public static final int text_size_huge = 2131427579;
        public static final int text_size_small = 2131427581;
        public static final int text_size_std = 2131427582;
        public static final int text_size_std_plus = 2131427583;
        public static final int text_size_tiny = 2131427584;
        public static final int text_size_very_big = 2131427585;
        public static final int text_size_very_small = 2131427586;
        public static final int text_size_very_tiny = 2131427587;
    }
    public static final class drawable {
        public static final int dialog_background_dark = 2130837776;
        public static final int dialog_background_light = 2130837777;
        public static final int dialog_bottom_holo_light = 2130837778;
        public static final int dialog_full_holo_light = 2130837779;
        public static final int dialog_top_holo_light = 2130837780;
        public static final int ic_star_off = 2130837869;
        public static final int ic_star_on = 2130837870;
        public static final int picto_garrino = 2130837952;
        public static final int picto_smiley_happy = 2130837953;
        public static final int picto_smiley_not_happy = 2130837954;
        public static final int rainbow_line = 2130838013;
        public static final int rating_activated_background_holo_light = 2130838020;
        public static final int rating_btn_default_disabled_focused_holo_light = 2130838021;
        public static final int rating_btn_default_disabled_holo_light = 2130838022;
        public static final int rating_btn_default_focused_holo_light = 2130838023;
        public static final int rating_btn_default_holo_light = 2130838024;
        public static final int rating_btn_default_normal_holo_light = 2130838025;
        public static final int rating_btn_default_pressed_holo_light = 2130838026;
        public static final int rating_edit_text_holo_light = 2130838027;
        public static final int rating_item_background_holo_light = 2130838028;
        public static final int rating_list_activated_holo = 2130838029;
        public static final int rating_list_focused_holo = 2130838030;
        public static final int rating_list_longpressed_holo = 2130838031;
        public static final int rating_list_pressed_holo_light = 2130838032;
        public static final int rating_list_selector_background_transition_holo_light = 2130838033;
        public static final int rating_list_selector_disabled_holo_light = 2130838034;
        public static final int rating_list_selector_holo_light = 2130838035;
        public static final int rating_text_select_handle_left = 2130838036;
        public static final int rating_text_select_handle_middle = 2130838037;
        public static final int rating_text_select_handle_right = 2130838038;
        public static final int rating_textfield_activated_holo_light = 2130838039;
        public static final int rating_textfield_default_holo_light = 2130838040;
        public static final int rating_textfield_disabled_focused_holo_light = 2130838041;
        public static final int rating_textfield_disabled_holo_light = 2130838042;
        public static final int rating_textfield_focused_holo_light = 2130838043;
        public static final int ratingbar = 2130838044;
    }
    public static final class id {
        public static final int close_bt = 2131755222;
        public static final int dialog_actions_layout = 2131755267;
        public static final int dialog_btn_negative = 2131755268;
        public static final int dialog_btn_neutral = 2131755262;
        public static final int dialog_btn_positive = 2131755261;
        public static final int dialog_loader = 2131755263;
        public static final int dialog_mail_et = 2131755260;
        public static final int dialog_message_et = 2131755259;
        public static final int dialog_message_layout = 2131755258;
        public static final int dialog_message_tv = 2131755265;
        public static final int dialog_rating_bar = 2131755269;
        public static final int dialog_title_divider = 2131755257;
        public static final int dialog_title_iv = 2131755264;
        public static final int dialog_title_layout = 2131755255;
        public static final int dialog_title_tv = 2131755256;
        public static final int message = 2131755266;
        public static final int message_txt = 2131755221;
    }
    public static final class integer {
        public static final int min_character_to_rate = 2131558433;
        public static final int min_rate_to_rate = 2131558434;
    }
    public static final class layout {
        public static final int crouton_rating = 2130968633;
        public static final int fragment_dialog_comment = 2130968657;
        public static final int fragment_dialog_comment_result = 2130968658;
        public static final int fragment_dialog_rating = 2130968659;
        public static final int fragment_dialog_rating_comment = 2130968660;
    }
    public static final class string {
        public static final int app_name = 2131231065;
        public static final int close_content_description = 2131230787;
        public static final int comment_error_no_connection = 2131230966;
        public static final int comment_error_problem_connection = 2131230967;
        public static final int comment_error_unknow_api_id = 2131230968;
        public static final int comment_parameter_bcc_mail = 2131231088;
        public static final int comment_parameter_title = 2131231089;
        public static final int comment_parameter_to_mail = 2131231090;
        public static final int comment_parameter_txtContent = 2131231091;
        public static final int comment_service_base_url = 2131231232;
        public static final int dialog_comment_mail = 2131230969;
        public static final int dialog_comment_mail_error = 2131230970;
        public static final int dialog_comment_message = 2131230971;
        public static final int dialog_comment_message_error_min = 2131230972;
        public static final int dialog_comment_negative = 2131230973;
        public static final int dialog_comment_positive = 2131230974;
        public static final int dialog_comment_reuslt_failed_message = 2131230975;
        public static final int dialog_comment_reuslt_failed_title = 2131230976;
        public static final int dialog_comment_reuslt_positive = 2131230977;
        public static final int dialog_comment_reuslt_success_message = 2131230978;
        public static final int dialog_comment_reuslt_success_title = 2131230979;
        public static final int dialog_comment_title = 2131230980;
        public static final int dialog_rate_comment_message = 2131230981;
        public static final int dialog_rate_comment_negative = 2131230982;
        public static final int dialog_rate_comment_neutral = 2131230983;
        public static final int dialog_rate_comment_positive = 2131230984;
        public static final int dialog_rate_comment_title = 2131230985;
        public static final int dialog_rate_negative = 2131230986;
        public static final int dialog_rate_neutral = 2131230987;
        public static final int dialog_rate_positive = 2131230988;
        public static final int diolog_rate_message = 2131230989;
        public static final int no_amazon_app_store_found = 2131230990;
        public static final int no_play_store_found = 2131230887;
    }
    public static final class style {
        public static final int AutoCompleteTextViewRating = 2131492879;
        public static final int ButtonRating = 2131492893;
        public static final int ButtonRatingNoPadding = 2131492894;
        public static final int ButtonSecondRating = 2131493099;
        public static final int CustomDialog = 2131493111;
        public static final int DividerDialogTitle = 2131493121;
        public static final int EditTextRating = 2131493125;
        public static final int ImageButtonRating = 2131492897;
        public static final int Loader = 2131493208;
        public static final int RatingBarRating = 2131492908;
        public static final int TextViewDialogTitle = 2131493313;
    }
}
