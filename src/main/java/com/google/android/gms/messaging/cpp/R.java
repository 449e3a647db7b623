package com.google.android.gms.messaging.cpp;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int alpha = 2130968677;

    public static int buttonSize = 2130968703;

    public static int circleCrop = 2130968713;

    public static int colorScheme = 2130968728;

    public static int font = 2130968773;

    public static int fontProviderAuthority = 2130968775;

    public static int fontProviderCerts = 2130968776;

    public static int fontProviderFetchStrategy = 2130968778;

    public static int fontProviderFetchTimeout = 2130968779;

    public static int fontProviderPackage = 2130968780;

    public static int fontProviderQuery = 2130968781;

    public static int fontProviderSystemFontFamily = 2130968782;

    public static int fontStyle = 2130968783;

    public static int fontVariationSettings = 2130968784;

    public static int fontWeight = 2130968785;

    public static int imageAspectRatio = 2130968796;

    public static int imageAspectRatioAdjust = 2130968797;

    public static int lStar = 2130968803;

    public static int nestedScrollViewStyle = 2130968832;

    public static int queryPatterns = 2130968850;

    public static int scopeUris = 2130968857;

    public static int shortcutMatchRequired = 2130968864;

    public static int ttcIndex = 2130968929;
  }

  public static final class dimen {
    private dimen() {}

    public static int notification_big_circle_margin = 2131165294;

    public static int notification_right_icon_size = 2131165300;

    public static int notification_small_icon_background_padding = 2131165302;

    public static int notification_small_icon_size_as_large = 2131165303;

    public static int notification_subtext_size = 2131165304;

    public static int notification_top_pad = 2131165305;

    public static int notification_top_pad_large_text = 2131165306;

    public static int compat_button_inset_horizontal_material = 2131165269;

    public static int compat_button_inset_vertical_material = 2131165270;

    public static int compat_button_padding_horizontal_material = 2131165271;

    public static int compat_button_padding_vertical_material = 2131165272;

    public static int compat_control_corner_material = 2131165273;

    public static int compat_notification_large_icon_max_height = 2131165274;

    public static int compat_notification_large_icon_max_width = 2131165275;

    public static int notification_action_icon_size = 2131165292;

    public static int notification_action_text_size = 2131165293;

    public static int notification_content_margin_start = 2131165295;

    public static int notification_large_icon_height = 2131165296;

    public static int notification_large_icon_width = 2131165297;

    public static int notification_main_column_padding_top = 2131165298;

    public static int notification_media_narrow_margin = 2131165299;

    public static int notification_right_side_padding_top = 2131165301;
  }

  public static final class color {
    private color() {}

    public static int androidx_core_ripple_material_light = 2131099688;

    public static int androidx_core_secondary_text_default_material_light = 2131099689;

    public static int common_google_signin_btn_text_dark = 2131099709;

    public static int common_google_signin_btn_text_dark_default = 2131099710;

    public static int common_google_signin_btn_text_dark_disabled = 2131099711;

    public static int common_google_signin_btn_text_dark_focused = 2131099712;

    public static int common_google_signin_btn_text_dark_pressed = 2131099713;

    public static int common_google_signin_btn_text_light = 2131099714;

    public static int common_google_signin_btn_text_light_default = 2131099715;

    public static int common_google_signin_btn_text_light_disabled = 2131099716;

    public static int common_google_signin_btn_text_light_focused = 2131099717;

    public static int common_google_signin_btn_text_light_pressed = 2131099718;

    public static int common_google_signin_btn_tint = 2131099719;

    public static int notification_action_color_filter = 2131099742;

    public static int notification_icon_bg_color = 2131099743;

    public static int ripple_material_light = 2131099753;

    public static int secondary_text_default_material_light = 2131099755;
  }

  public static final class string {
    private string() {}

    public static int common_google_play_services_enable_button = 2131755100;

    public static int common_google_play_services_enable_text = 2131755101;

    public static int common_google_play_services_enable_title = 2131755102;

    public static int common_google_play_services_install_button = 2131755103;

    public static int common_google_play_services_install_text = 2131755104;

    public static int common_google_play_services_install_title = 2131755105;

    public static int common_google_play_services_notification_channel_name = 2131755106;

    public static int common_google_play_services_notification_ticker = 2131755107;

    public static int common_google_play_services_unknown_issue = 2131755112;

    public static int common_google_play_services_unsupported_text = 2131755113;

    public static int common_google_play_services_update_button = 2131755115;

    public static int common_google_play_services_update_text = 2131755116;

    public static int common_google_play_services_update_title = 2131755117;

    public static int common_google_play_services_updating_text = 2131755119;

    public static int common_google_play_services_wear_update_text = 2131755120;

    public static int common_open_on_phone = 2131755121;

    public static int common_signin_button_text = 2131755122;

    public static int common_signin_button_text_long = 2131755123;

    public static int fcm_fallback_notification_channel_label = 2131755133;

    public static int status_bar_notification_info_overflow = 2131755346;
  }

  public static final class drawable {
    private drawable() {}

    public static int common_google_signin_btn_icon_dark = 2131230889;

    public static int common_google_signin_btn_icon_dark_focused = 2131230890;

    public static int common_google_signin_btn_icon_dark_normal = 2131230891;

    public static int common_google_signin_btn_icon_dark_normal_background = 2131230892;

    public static int common_google_signin_btn_icon_disabled = 2131230893;

    public static int common_google_signin_btn_icon_light = 2131230894;

    public static int common_google_signin_btn_icon_light_focused = 2131230895;

    public static int common_google_signin_btn_icon_light_normal = 2131230896;

    public static int common_google_signin_btn_icon_light_normal_background = 2131230897;

    public static int common_google_signin_btn_text_dark = 2131230898;

    public static int common_google_signin_btn_text_dark_focused = 2131230899;

    public static int common_google_signin_btn_text_dark_normal = 2131230900;

    public static int common_google_signin_btn_text_dark_normal_background = 2131230901;

    public static int common_google_signin_btn_text_disabled = 2131230902;

    public static int common_google_signin_btn_text_light = 2131230903;

    public static int common_google_signin_btn_text_light_focused = 2131230904;

    public static int common_google_signin_btn_text_light_normal = 2131230905;

    public static int common_google_signin_btn_text_light_normal_background = 2131230906;

    public static int notification_action_background = 2131230921;

    public static int notification_bg = 2131230922;

    public static int notification_bg_low = 2131230923;

    public static int notification_bg_low_normal = 2131230924;

    public static int notification_bg_low_pressed = 2131230925;

    public static int notification_bg_normal = 2131230926;

    public static int notification_bg_normal_pressed = 2131230927;

    public static int notification_icon_background = 2131230928;

    public static int notification_template_icon_bg = 2131230930;

    public static int notification_template_icon_low_bg = 2131230931;

    public static int notification_tile_bg = 2131230932;

    public static int notify_panel_notification_icon_bg = 2131230933;

    public static int common_full_open_on_phone = 2131230888;

    public static int googleg_disabled_color_18 = 2131230909;

    public static int googleg_standard_color_18 = 2131230910;
  }

  public static final class style {
    private style() {}

    public static int Widget_Compat_NotificationActionContainer = 2131820899;

    public static int Widget_Compat_NotificationActionText = 2131820900;

    public static int TextAppearance_Compat_Notification = 2131820782;

    public static int TextAppearance_Compat_Notification_Info = 2131820783;

    public static int TextAppearance_Compat_Notification_Line2 = 2131820784;

    public static int TextAppearance_Compat_Notification_Time = 2131820785;

    public static int TextAppearance_Compat_Notification_Title = 2131820786;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] Capability = {
            2130968850, 2130968864
    };

    public static int Capability_queryPatterns = 0x00000000;

    public static int Capability_shortcutMatchRequired = 0x00000001;

    public static int[] ColorStateListItem = {
            16843173, 16843551, 16844359, 2130968677, 2130968803
    };

    public static int ColorStateListItem_android_color = 0x00000000;

    public static int ColorStateListItem_android_alpha = 0x00000001;

    public static int ColorStateListItem_android_lStar = 0x00000002;

    public static int ColorStateListItem_alpha = 0x00000003;

    public static int ColorStateListItem_lStar = 0x00000004;

    public static int[] FontFamily = {
            2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782
    };

    public static int FontFamily_fontProviderAuthority = 0x00000000;

    public static int FontFamily_fontProviderPackage = 0x00000005;

    public static int FontFamily_fontProviderQuery = 0x00000006;

    public static int FontFamily_fontProviderCerts = 0x00000001;

    public static int FontFamily_fontProviderFetchStrategy = 0x00000003;

    public static int FontFamily_fontProviderFetchTimeout = 0x00000004;

    public static int FontFamily_fontProviderFallbackQuery = 0x00000002;

    public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;

    public static int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968773, 2130968783, 2130968784, 2130968785, 2130968929
    };

    public static int FontFamilyFont_android_font = 0x00000000;

    public static int FontFamilyFont_android_fontWeight = 0x00000001;

    public static int FontFamilyFont_android_fontStyle = 0x00000002;

    public static int FontFamilyFont_android_ttcIndex = 0x00000003;

    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

    public static int FontFamilyFont_font = 0x00000005;

    public static int FontFamilyFont_fontStyle = 0x00000006;

    public static int FontFamilyFont_fontVariationSettings = 0x00000007;

    public static int FontFamilyFont_fontWeight = 0x00000008;

    public static int FontFamilyFont_ttcIndex = 0x00000009;

    public static int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };

    public static int GradientColor_android_startColor = 0x00000000;

    public static int GradientColor_android_endColor = 0x00000001;

    public static int GradientColor_android_type = 0x00000002;

    public static int GradientColor_android_centerX = 0x00000003;

    public static int GradientColor_android_centerY = 0x00000004;

    public static int GradientColor_android_gradientRadius = 0x00000005;

    public static int GradientColor_android_tileMode = 0x00000006;

    public static int GradientColor_android_centerColor = 0x00000007;

    public static int GradientColor_android_startX = 0x00000008;

    public static int GradientColor_android_startY = 0x00000009;

    public static int GradientColor_android_endX = 0x0000000a;

    public static int GradientColor_android_endY = 0x0000000b;

    public static int[] GradientColorItem = {
            16843173, 16844052
    };

    public static int GradientColorItem_android_color = 0x00000000;

    public static int GradientColorItem_android_offset = 0x00000001;

    public static int[] LoadingImageView = {
            2130968713, 2130968796, 2130968797
    };

    public static int LoadingImageView_circleCrop = 0x00000000;

    public static int LoadingImageView_imageAspectRatio = 0x00000001;

    public static int LoadingImageView_imageAspectRatioAdjust = 0x00000002;

    public static int[] SignInButton = {
            2130968703, 2130968728, 2130968857
    };

    public static int SignInButton_buttonSize = 0x00000000;

    public static int SignInButton_colorScheme = 0x00000001;

    public static int SignInButton_scopeUris = 0x00000002;
  }

  public static final class integer {
    private integer() {}

    public static int google_play_services_version = 2131361796;

    public static int status_bar_notification_info_maxnum = 2131361797;
  }

  public static final class layout {
    private layout() {}

    public static int custom_dialog = 2131492957;

    public static int notification_action = 2131492962;

    public static int notification_action_tombstone = 2131492963;

    public static int notification_template_custom_big = 2131492964;

    public static int notification_template_icon_group = 2131492965;

    public static int notification_template_part_chronometer = 2131492966;

    public static int notification_template_part_time = 2131492967;
  }

  public static final class id {
    private id() {}

    public static int none = 2131296531;

    public static int icon_only = 2131296511;

    public static int standard = 2131296588;

    public static int accessibility_action_clickable_span = 2131296262;

    public static int accessibility_custom_action_0 = 2131296263;

    public static int accessibility_custom_action_1 = 2131296264;

    public static int accessibility_custom_action_10 = 2131296265;

    public static int accessibility_custom_action_11 = 2131296266;

    public static int accessibility_custom_action_12 = 2131296267;

    public static int accessibility_custom_action_13 = 2131296268;

    public static int accessibility_custom_action_14 = 2131296269;

    public static int accessibility_custom_action_15 = 2131296270;

    public static int accessibility_custom_action_16 = 2131296271;

    public static int accessibility_custom_action_17 = 2131296272;

    public static int accessibility_custom_action_18 = 2131296273;

    public static int accessibility_custom_action_19 = 2131296274;

    public static int accessibility_custom_action_2 = 2131296275;

    public static int accessibility_custom_action_20 = 2131296276;

    public static int accessibility_custom_action_21 = 2131296277;

    public static int accessibility_custom_action_22 = 2131296278;

    public static int accessibility_custom_action_23 = 2131296279;

    public static int accessibility_custom_action_24 = 2131296280;

    public static int accessibility_custom_action_25 = 2131296281;

    public static int accessibility_custom_action_26 = 2131296282;

    public static int accessibility_custom_action_27 = 2131296283;

    public static int accessibility_custom_action_28 = 2131296284;

    public static int accessibility_custom_action_29 = 2131296285;

    public static int accessibility_custom_action_3 = 2131296286;

    public static int accessibility_custom_action_30 = 2131296287;

    public static int accessibility_custom_action_31 = 2131296288;

    public static int accessibility_custom_action_4 = 2131296289;

    public static int accessibility_custom_action_5 = 2131296290;

    public static int accessibility_custom_action_6 = 2131296291;

    public static int accessibility_custom_action_7 = 2131296292;

    public static int accessibility_custom_action_8 = 2131296293;

    public static int accessibility_custom_action_9 = 2131296294;

    public static int action_container = 2131296302;

    public static int action_divider = 2131296304;

    public static int action_image = 2131296305;

    public static int action_text = 2131296312;

    public static int actions = 2131296313;

    public static int adjust_height = 2131296316;

    public static int adjust_width = 2131296317;

    public static int async = 2131296457;

    public static int auto = 2131296458;

    public static int blocking = 2131296460;

    public static int bottom = 2131296462;

    public static int chronometer = 2131296474;

    public static int dark = 2131296482;

    public static int icon = 2131296509;

    public static int icon_group = 2131296510;

    public static int info = 2131296514;

    public static int italic = 2131296515;

    public static int line1 = 2131296519;

    public static int line3 = 2131296520;

    public static int normal = 2131296532;

    public static int notification_background = 2131296533;

    public static int notification_main_column = 2131296534;

    public static int notification_main_column_container = 2131296535;

    public static int right_icon = 2131296545;

    public static int right_side = 2131296546;

    public static int tag_accessibility_actions = 2131296594;

    public static int tag_accessibility_clickable_spans = 2131296595;

    public static int tag_accessibility_heading = 2131296596;

    public static int tag_accessibility_pane_title = 2131296597;

    public static int tag_on_apply_window_listener = 2131296598;

    public static int tag_on_receive_content_listener = 2131296599;

    public static int tag_on_receive_content_mime_types = 2131296600;

    public static int tag_screen_reader_focusable = 2131296601;

    public static int tag_state_description = 2131296602;

    public static int tag_transition_group = 2131296603;

    public static int tag_unhandled_key_event_manager = 2131296604;

    public static int tag_unhandled_key_listeners = 2131296605;

    public static int tag_window_insets_animation_callback = 2131296606;

    public static int text = 2131296607;

    public static int text2 = 2131296608;

    public static int time = 2131296611;

    public static int title = 2131296612;

    public static int dialog_button = 2131296485;

    public static int forever = 2131296502;

    public static int start = 2131296589;

    public static int top = 2131296615;

    public static int end = 2131296489;

    public static int left = 2131296517;

    public static int light = 2131296518;

    public static int right = 2131296544;

    public static int wide = 2131296627;

    public static int view_tree_lifecycle_owner = 2131296622;
  }

  public static final class raw {
    private raw() {}

    public static int firebase_common_keep = 2131689475;
  }
}
