package com.drarodor.outfit;

public final class R {
  private R() {}

  public static final class color {
    public static int add_button_color = 0x7f05001b;

    public static int background_color = 0x7f05001e;

    public static int background_light = 0x7f050021;

    public static int black = 0x7f05002b;

    public static int bottom_nav_color = 0x7f05002c;

    public static int button_secondary = 0x7f050035;

    public static int card_background = 0x7f050038;

    public static int card_stroke = 0x7f050039;

    public static int card_white = 0x7f05003a;

    public static int category_text_color = 0x7f05003f;

    public static int colorAccent = 0x7f050040;

    public static int colorPrimary = 0x7f050041;

    public static int colorPrimaryDark = 0x7f050042;

    public static int dashboard_arrow_gray = 0x7f050043;

    public static int dashboard_background = 0x7f050044;

    public static int dashboard_card_background = 0x7f050045;

    public static int dashboard_divider = 0x7f050046;

    public static int dashboard_icon_gray = 0x7f050047;

    public static int dashboard_icon_tint = 0x7f050048;

    public static int dashboard_text_hint = 0x7f050049;

    public static int dashboard_text_primary = 0x7f05004a;

    public static int dashboard_text_secondary = 0x7f05004b;

    public static int error_color = 0x7f050077;

    public static int fab_color = 0x7f05007a;

    public static int fab_green = 0x7f05007b;

    public static int gray_600 = 0x7f05007e;

    public static int home_background = 0x7f050081;

    public static int home_card_background = 0x7f050082;

    public static int home_discovery_card1 = 0x7f050083;

    public static int home_discovery_card2 = 0x7f050084;

    public static int home_discovery_overlay = 0x7f050085;

    public static int home_diy_bg = 0x7f050086;

    public static int home_diy_text = 0x7f050087;

    public static int home_function_icon_bg = 0x7f050088;

    public static int home_function_text = 0x7f050089;

    public static int home_text_hint = 0x7f05008a;

    public static int home_text_primary = 0x7f05008b;

    public static int home_text_secondary = 0x7f05008c;

    public static int home_today_outfit_bg = 0x7f05008d;

    public static int home_today_outfit_text = 0x7f05008e;

    public static int home_user_background = 0x7f05008f;

    public static int ic_launcher_background = 0x7f050090;

    public static int light_gray = 0x7f0500b5;

    public static int outfit_background = 0x7f050328;

    public static int primary_color = 0x7f050329;

    public static int purple_500 = 0x7f050333;

    public static int success_color = 0x7f05033b;

    public static int text_green = 0x7f050344;

    public static int text_orange = 0x7f050345;

    public static int text_primary = 0x7f050346;

    public static int text_red = 0x7f050347;

    public static int text_secondary = 0x7f050348;

    public static int text_secondary_gray = 0x7f050349;

    public static int wardrobe_background = 0x7f050396;

    public static int wardrobe_card_background = 0x7f050397;

    public static int wardrobe_category_background = 0x7f050398;

    public static int wardrobe_category_text = 0x7f050399;

    public static int wardrobe_clothing_name = 0x7f05039a;

    public static int wardrobe_fab_color = 0x7f05039b;

    public static int wardrobe_favorite_icon = 0x7f05039c;

    public static int wardrobe_image_background = 0x7f05039d;

    public static int wardrobe_page_background = 0x7f05039e;

    public static int welfare_tab_color = 0x7f05039f;

    public static int white = 0x7f0503a0;

    private color() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f060051;

    public static int activity_vertical_margin = 0x7f060052;

    public static int bottom_nav_height = 0x7f060057;

    public static int bottom_nav_icon_size = 0x7f060058;

    public static int bottom_nav_padding_bottom = 0x7f060059;

    public static int bottom_nav_padding_top = 0x7f06005a;

    public static int bottom_nav_text_size = 0x7f06005b;

    public static int grid_spacing = 0x7f06009d;

    private dimen() {}
  }

  public static final class drawable {
    public static int avatar_circle_background = 0x7f070077;

    public static int baoxiang = 0x7f07007a;

    public static int baoxiang1 = 0x7f07007b;

    public static int baoxiang2 = 0x7f07007c;

    public static int baoxiang5 = 0x7f07007d;

    public static int bg_button_gray = 0x7f0700da;

    public static int bg_button_primary = 0x7f0700db;

    public static int bg_dialog_rounded = 0x7f0700dc;

    public static int bottom_menu_background = 0x7f0700df;

    public static int button_background = 0x7f0700e8;

    public static int button_bg = 0x7f0700e9;

    public static int button_cancel_background = 0x7f0700ea;

    public static int button_delete_account_background = 0x7f0700eb;

    public static int button_filled_background = 0x7f0700ec;

    public static int button_logout_background = 0x7f0700ed;

    public static int button_outline_background = 0x7f0700ee;

    public static int button_primary_background = 0x7f0700ef;

    public static int button_rounded_blue = 0x7f0700f0;

    public static int button_rounded_green = 0x7f0700f1;

    public static int button_rounded_orange = 0x7f0700f2;

    public static int button_withdraw_red_background = 0x7f0700f3;

    public static int card_background = 0x7f0700f4;

    public static int category_normal_bg = 0x7f0700f5;

    public static int category_selected_bg = 0x7f0700f6;

    public static int category_tab_normal = 0x7f0700f7;

    public static int category_tab_selected = 0x7f0700f8;

    public static int circle_add_button = 0x7f0700f9;

    public static int circle_background = 0x7f0700fa;

    public static int circle_clip = 0x7f0700fb;

    public static int contact = 0x7f0700fc;

    public static int contact_card_background = 0x7f0700fd;

    public static int default_avatar = 0x7f0700fe;

    public static int dialog_background = 0x7f070104;

    public static int dialog_bg = 0x7f070105;

    public static int dialog_bg_image = 0x7f070106;

    public static int dialog_gradient_background = 0x7f070107;

    public static int diary = 0x7f070108;

    public static int edit_canvas_bg = 0x7f07010c;

    public static int fitting = 0x7f07010d;

    public static int gradient_background = 0x7f070110;

    public static int header_gradient_background = 0x7f070111;

    public static int ic_accessories = 0x7f070113;

    public static int ic_account_circle = 0x7f070114;

    public static int ic_ad = 0x7f070115;

    public static int ic_add = 0x7f070116;

    public static int ic_ai_try_on = 0x7f070117;

    public static int ic_arrow_back = 0x7f070118;

    public static int ic_calendar = 0x7f07011a;

    public static int ic_checkin = 0x7f070121;

    public static int ic_clear = 0x7f070122;

    public static int ic_close = 0x7f070125;

    public static int ic_cloud_upload = 0x7f070126;

    public static int ic_contact_us = 0x7f070127;

    public static int ic_customer_service = 0x7f070128;

    public static int ic_dashboard_black_24dp = 0x7f070129;

    public static int ic_default_avatar = 0x7f07012a;

    public static int ic_delete = 0x7f07012b;

    public static int ic_discover = 0x7f07012c;

    public static int ic_email = 0x7f07012e;

    public static int ic_empty_outfit = 0x7f07012f;

    public static int ic_favorite = 0x7f070130;

    public static int ic_favorite_border = 0x7f070131;

    public static int ic_home_black_24dp = 0x7f070132;

    public static int ic_image_placeholder = 0x7f070133;

    public static int ic_launcher_background = 0x7f070135;

    public static int ic_launcher_foreground = 0x7f070136;

    public static int ic_location_pin = 0x7f070137;

    public static int ic_me = 0x7f07013b;

    public static int ic_more_horiz = 0x7f07013c;

    public static int ic_notifications_black_24dp = 0x7f070141;

    public static int ic_occasion_outfit = 0x7f070142;

    public static int ic_outerwear = 0x7f070143;

    public static int ic_outfit = 0x7f070144;

    public static int ic_outfit_diy = 0x7f070145;

    public static int ic_outfit_history = 0x7f070146;

    public static int ic_pants = 0x7f070147;

    public static int ic_person = 0x7f070148;

    public static int ic_phone = 0x7f070149;

    public static int ic_placeholder = 0x7f07014a;

    public static int ic_qq = 0x7f07014b;

    public static int ic_shoes = 0x7f07014d;

    public static int ic_skirts = 0x7f07014e;

    public static int ic_storage_permission = 0x7f070150;

    public static int ic_success = 0x7f070151;

    public static int ic_suits = 0x7f070152;

    public static int ic_target = 0x7f070153;

    public static int ic_task = 0x7f070154;

    public static int ic_time = 0x7f070155;

    public static int ic_tops = 0x7f070156;

    public static int ic_treasure = 0x7f070157;

    public static int ic_underwear = 0x7f070158;

    public static int ic_undo = 0x7f070159;

    public static int ic_video = 0x7f07015a;

    public static int ic_wardrobe = 0x7f07015b;

    public static int ic_warning = 0x7f07015c;

    public static int ic_weather_cloudy = 0x7f07015d;

    public static int ic_wechat = 0x7f07015e;

    public static int ic_wechat_pay = 0x7f07015f;

    public static int ic_wechat_white = 0x7f070160;

    public static int ic_welfare = 0x7f070161;

    public static int indicator_normal = 0x7f070162;

    public static int indicator_selected = 0x7f070163;

    public static int input_field_background = 0x7f070164;

    public static int launcher = 0x7f07025b;

    public static int launcher_bg = 0x7f07025c;

    public static int model1 = 0x7f070275;

    public static int nav_bg = 0x7f07029b;

    public static int nav_bg_rounded = 0x7f07029c;

    public static int outfit = 0x7f0702ab;

    public static int outfit_editor = 0x7f0702ac;

    public static int payment = 0x7f0702ad;

    public static int placeholder_image_1 = 0x7f0702ae;

    public static int placeholder_image_2 = 0x7f0702af;

    public static int placeholder_tshirt = 0x7f0702b0;

    public static int rounded_background = 0x7f0702b2;

    public static int rounded_button_background = 0x7f0702b3;

    public static int save_button_bg = 0x7f0702b4;

    public static int shape_circle_primary = 0x7f0702b5;

    public static int shape_info_card_bg = 0x7f0702b6;

    public static int shape_login_dialog_bg = 0x7f0702b7;

    public static int shape_qq_button_bg = 0x7f0702b8;

    public static int shape_wechat_button_bg = 0x7f0702b9;

    public static int spinner_background = 0x7f0702d0;

    public static int upload_area_background = 0x7f070391;

    public static int wechat = 0x7f070392;

    public static int withdraw_amount_normal = 0x7f070393;

    public static int withdraw_amount_selected = 0x7f070394;

    public static int withdraw_button_bg = 0x7f070395;

    public static int withdraw_button_clicked = 0x7f070396;

    public static int withdraw_button_normal = 0x7f070397;

    public static int withdraw_button_selected = 0x7f070398;

    public static int withdraw_button_unclicked = 0x7f070399;

    public static int withdraw_count_normal = 0x7f07039a;

    public static int withdraw_count_selected = 0x7f07039b;

    public static int withdraw_item_rounded_bg = 0x7f07039c;

    private drawable() {}
  }

  public static final class id {
    public static int ad_info_container = 0x7f080047;

    public static int banner_ad_container = 0x7f08005a;

    public static int btnCancel = 0x7f080069;

    public static int btnCustomOutfit = 0x7f08006a;

    public static int btnImportFromGallery = 0x7f08006b;

    public static int btn_agree = 0x7f08006d;

    public static int btn_back = 0x7f08006e;

    public static int btn_cancel = 0x7f08006f;

    public static int btn_checkin = 0x7f080070;

    public static int btn_complete_task = 0x7f080071;

    public static int btn_confirm = 0x7f080072;

    public static int btn_cta = 0x7f080073;

    public static int btn_delete = 0x7f080074;

    public static int btn_delete_account = 0x7f080075;

    public static int btn_disagree = 0x7f080076;

    public static int btn_immediate_withdraw = 0x7f080077;

    public static int btn_login_register = 0x7f080078;

    public static int btn_logout = 0x7f080079;

    public static int btn_pause = 0x7f08007b;

    public static int btn_permission_allow = 0x7f08007c;

    public static int btn_permission_deny = 0x7f08007d;

    public static int btn_play = 0x7f08007e;

    public static int btn_register = 0x7f08007f;

    public static int btn_save_outfit = 0x7f080081;

    public static int btn_show_interstitial = 0x7f080082;

    public static int btn_stop = 0x7f080083;

    public static int btn_watch_ad = 0x7f080084;

    public static int btn_watch_video = 0x7f080085;

    public static int btn_wechat_login = 0x7f080086;

    public static int btn_welfare_withdraw = 0x7f080087;

    public static int btn_withdraw = 0x7f080088;

    public static int btn_withdraw_030 = 0x7f080089;

    public static int btn_withdraw_030_count = 0x7f08008a;

    public static int btn_withdraw_050 = 0x7f08008b;

    public static int btn_withdraw_050_count = 0x7f08008c;

    public static int btn_withdraw_100 = 0x7f08008d;

    public static int btn_withdraw_1000 = 0x7f08008e;

    public static int btn_withdraw_1000_count = 0x7f08008f;

    public static int btn_withdraw_100_count = 0x7f080090;

    public static int btn_withdraw_200 = 0x7f080091;

    public static int btn_withdraw_2000 = 0x7f080092;

    public static int btn_withdraw_2000_count = 0x7f080093;

    public static int btn_withdraw_200_count = 0x7f080094;

    public static int btn_withdraw_500 = 0x7f080095;

    public static int btn_withdraw_500_count = 0x7f080096;

    public static int category_accessories = 0x7f08009f;

    public static int category_container = 0x7f0800a0;

    public static int category_icon = 0x7f0800a1;

    public static int category_name = 0x7f0800a2;

    public static int category_outerwear = 0x7f0800a3;

    public static int category_pants = 0x7f0800a4;

    public static int category_recycler_view = 0x7f0800a5;

    public static int category_sets = 0x7f0800a6;

    public static int category_shoes = 0x7f0800a7;

    public static int category_skirts = 0x7f0800a8;

    public static int category_tops = 0x7f0800a9;

    public static int category_underwear = 0x7f0800aa;

    public static int channel_ad_choice = 0x7f0800b3;

    public static int channel_ad_logo = 0x7f0800b4;

    public static int clothing_image = 0x7f0800be;

    public static int clothing_name = 0x7f0800bf;

    public static int clothing_recycler_view = 0x7f0800c0;

    public static int container = 0x7f0800c6;

    public static int cv_discovery_card1 = 0x7f0800d6;

    public static int cv_discovery_card2 = 0x7f0800d7;

    public static int cv_discovery_card3 = 0x7f0800d8;

    public static int cv_discovery_card4 = 0x7f0800d9;

    public static int cv_discovery_item = 0x7f0800da;

    public static int cv_diy_matching = 0x7f0800db;

    public static int cv_today_outfit = 0x7f0800dc;

    public static int cv_upload_photo = 0x7f0800dd;

    public static int cv_uploaded_image = 0x7f0800de;

    public static int et_alipay_account = 0x7f080115;

    public static int et_category_name = 0x7f080116;

    public static int et_clothing_name = 0x7f080117;

    public static int et_name = 0x7f080118;

    public static int fab_add = 0x7f08011c;

    public static int fab_add_category = 0x7f08011d;

    public static int fl_edit_canvas = 0x7f080129;

    public static int fl_fitting_layer = 0x7f08012a;

    public static int fl_image_upload = 0x7f08012b;

    public static int fragment_container = 0x7f08012f;

    public static int image_view = 0x7f08014a;

    public static int img_1 = 0x7f08014b;

    public static int img_2 = 0x7f08014c;

    public static int img_3 = 0x7f08014d;

    public static int img_logo = 0x7f08014e;

    public static int img_poster = 0x7f08014f;

    public static int iv_avatar = 0x7f080159;

    public static int iv_back = 0x7f08015a;

    public static int iv_background_model = 0x7f08015b;

    public static int iv_close = 0x7f08015c;

    public static int iv_clothing = 0x7f08015d;

    public static int iv_contact_close = 0x7f08015e;

    public static int iv_cover_image = 0x7f08015f;

    public static int iv_dialog_close = 0x7f080161;

    public static int iv_discovery_image1 = 0x7f080162;

    public static int iv_discovery_image2 = 0x7f080163;

    public static int iv_discovery_image3 = 0x7f080164;

    public static int iv_discovery_image4 = 0x7f080165;

    public static int iv_dislike = 0x7f080166;

    public static int iv_image = 0x7f080167;

    public static int iv_like = 0x7f080168;

    public static int iv_model = 0x7f080169;

    public static int iv_outfit_image = 0x7f08016a;

    public static int iv_outfit_item = 0x7f08016b;

    public static int iv_pager_image = 0x7f08016c;

    public static int iv_permission_icon = 0x7f08016d;

    public static int iv_selected_image = 0x7f08016f;

    public static int iv_uploaded_image = 0x7f080170;

    public static int iv_user_menu_avatar = 0x7f080171;

    public static int layout_empty = 0x7f080411;

    public static int ll_about = 0x7f08041d;

    public static int ll_ai_fitting = 0x7f08041e;

    public static int ll_categories = 0x7f08041f;

    public static int ll_clear_cache = 0x7f080420;

    public static int ll_contact_us = 0x7f080421;

    public static int ll_diy_matching = 0x7f080422;

    public static int ll_indicators = 0x7f080424;

    public static int ll_occasion_matching = 0x7f080425;

    public static int ll_outfit_history = 0x7f080426;

    public static int ll_privacy = 0x7f080427;

    public static int ll_upload_container = 0x7f080428;

    public static int ll_upload_placeholder = 0x7f080429;

    public static int loading_container = 0x7f08042a;

    public static int login_card = 0x7f08042c;

    public static int login_text = 0x7f08042d;

    public static int media_layout = 0x7f08044a;

    public static int mobile_navigation = 0x7f08044f;

    public static int my_clothes_layout = 0x7f080470;

    public static int my_favorites_layout = 0x7f080471;

    public static int my_outfits_layout = 0x7f080472;

    public static int native_3img_ad_container = 0x7f080473;

    public static int native_ad_container = 0x7f080474;

    public static int nav_view = 0x7f080477;

    public static int navigation_dashboard = 0x7f08047e;

    public static int navigation_home = 0x7f080480;

    public static int navigation_me = 0x7f080481;

    public static int navigation_notifications = 0x7f080482;

    public static int navigation_wardrobe = 0x7f080483;

    public static int navigation_welfare = 0x7f080484;

    public static int occasion_count = 0x7f080495;

    public static int occasion_icon = 0x7f080496;

    public static int occasion_name = 0x7f080497;

    public static int occasion_recycler_view = 0x7f080498;

    public static int rv_category_tabs = 0x7f0804d9;

    public static int rv_clothing_items = 0x7f0804da;

    public static int rv_clothing_list = 0x7f0804db;

    public static int rv_discovery = 0x7f0804dc;

    public static int rv_model_list = 0x7f0804dd;

    public static int rv_outfit_list = 0x7f0804de;

    public static int spinner_category = 0x7f080551;

    public static int splash_container = 0x7f080552;

    public static int splash_holder = 0x7f080555;

    public static int switch_auto_backup = 0x7f08056d;

    public static int switch_dark_mode = 0x7f08056e;

    public static int switch_notifications = 0x7f08056f;

    public static int switch_sound_effects = 0x7f080570;

    public static int text_desc = 0x7f080586;

    public static int text_title = 0x7f08058a;

    public static int toolbar = 0x7f0805d3;

    public static int tv_ad_count = 0x7f0805f9;

    public static int tv_balance = 0x7f0805ff;

    public static int tv_bottom_item = 0x7f080600;

    public static int tv_canvas_hint = 0x7f080601;

    public static int tv_cash_balance = 0x7f080602;

    public static int tv_category_name = 0x7f080603;

    public static int tv_clothes_count = 0x7f080604;

    public static int tv_contact_qq = 0x7f080605;

    public static int tv_contact_wechat = 0x7f080606;

    public static int tv_continuous_days = 0x7f080607;

    public static int tv_date_1 = 0x7f080608;

    public static int tv_date_2 = 0x7f080609;

    public static int tv_date_3 = 0x7f08060a;

    public static int tv_date_4 = 0x7f08060b;

    public static int tv_date_5 = 0x7f08060c;

    public static int tv_date_6 = 0x7f08060d;

    public static int tv_date_7 = 0x7f08060e;

    public static int tv_description = 0x7f08060f;

    public static int tv_dialog_title = 0x7f080610;

    public static int tv_discovery_desc1 = 0x7f080611;

    public static int tv_discovery_desc2 = 0x7f080612;

    public static int tv_discovery_desc3 = 0x7f080613;

    public static int tv_discovery_desc4 = 0x7f080614;

    public static int tv_discovery_more = 0x7f080615;

    public static int tv_discovery_title1 = 0x7f080616;

    public static int tv_discovery_title2 = 0x7f080617;

    public static int tv_discovery_title3 = 0x7f080618;

    public static int tv_discovery_title4 = 0x7f080619;

    public static int tv_empty_hint = 0x7f08061b;

    public static int tv_interstitial_count = 0x7f08061d;

    public static int tv_like_count = 0x7f08061e;

    public static int tv_loading_text = 0x7f08061f;

    public static int tv_location = 0x7f080620;

    public static int tv_my_clothes_count = 0x7f080621;

    public static int tv_my_outfits_count = 0x7f080622;

    public static int tv_my_today_coins = 0x7f080623;

    public static int tv_nickname = 0x7f080624;

    public static int tv_outfit_count = 0x7f080625;

    public static int tv_outfit_date = 0x7f080626;

    public static int tv_outfit_description = 0x7f080627;

    public static int tv_outfit_name = 0x7f080628;

    public static int tv_outfit_suggestion = 0x7f080629;

    public static int tv_outfit_title = 0x7f08062a;

    public static int tv_permission_content = 0x7f08062b;

    public static int tv_permission_title = 0x7f08062d;

    public static int tv_reward_amount = 0x7f08062e;

    public static int tv_security_report = 0x7f08062f;

    public static int tv_sex = 0x7f080630;

    public static int tv_share = 0x7f080631;

    public static int tv_task_count = 0x7f080632;

    public static int tv_title = 0x7f080633;

    public static int tv_top_item = 0x7f080634;

    public static int tv_upload_text = 0x7f080635;

    public static int tv_user_account = 0x7f080636;

    public static int tv_user_title = 0x7f080637;

    public static int tv_version = 0x7f080638;

    public static int tv_video_coin_count = 0x7f080639;

    public static int tv_weather_desc = 0x7f08063a;

    public static int tv_welfare_balance = 0x7f08063b;

    public static int tv_welfare_today_coins = 0x7f08063c;

    public static int tv_withdraw_tip = 0x7f08063d;

    public static int tv_withdraw_today_coins = 0x7f08063e;

    public static int user_avatar = 0x7f080644;

    public static int video_btn_container = 0x7f080647;

    public static int vp_images = 0x7f080653;

    public static int vp_outfit_images = 0x7f080654;

    public static int webview = 0x7f080655;

    public static int webview_privacy = 0x7f080656;

    public static int wv_content = 0x7f08065e;

    private id() {}
  }

  public static final class layout {
    public static int activity_about = 0x7f0b001c;

    public static int activity_ai_fitting = 0x7f0b001d;

    public static int activity_discovery = 0x7f0b001e;

    public static int activity_discovery_detail = 0x7f0b001f;

    public static int activity_diy_matching = 0x7f0b0020;

    public static int activity_main = 0x7f0b0021;

    public static int activity_matching = 0x7f0b0022;

    public static int activity_outfit_detail = 0x7f0b0023;

    public static int activity_outfit_list = 0x7f0b0024;

    public static int activity_privacy_policy = 0x7f0b0025;

    public static int activity_settings = 0x7f0b0026;

    public static int activity_splash = 0x7f0b0027;

    public static int activity_user_info = 0x7f0b0028;

    public static int activity_weather_outfit = 0x7f0b0029;

    public static int activity_withdraw = 0x7f0b002a;

    public static int bottom_menu_layout = 0x7f0b002c;

    public static int dialog_add_category = 0x7f0b003d;

    public static int dialog_add_clothing = 0x7f0b003e;

    public static int dialog_checkin = 0x7f0b003f;

    public static int dialog_contact_us = 0x7f0b0040;

    public static int dialog_income_tips = 0x7f0b0041;

    public static int dialog_login = 0x7f0b0042;

    public static int dialog_permission_explanation = 0x7f0b0043;

    public static int dialog_privacy_policy = 0x7f0b0044;

    public static int dialog_register = 0x7f0b0045;

    public static int dialog_reward_income = 0x7f0b0046;

    public static int dialog_security_check = 0x7f0b0047;

    public static int dialog_user_menu = 0x7f0b0048;

    public static int dialog_wechat_login = 0x7f0b0049;

    public static int fragment_dashboard = 0x7f0b004b;

    public static int fragment_home = 0x7f0b004c;

    public static int fragment_notifications = 0x7f0b004d;

    public static int fragment_wardrobe = 0x7f0b004e;

    public static int fragment_welfare = 0x7f0b004f;

    public static int item_category = 0x7f0b0052;

    public static int item_category_tab = 0x7f0b0053;

    public static int item_clothing = 0x7f0b0054;

    public static int item_clothing_empty = 0x7f0b0055;

    public static int item_discovery = 0x7f0b0056;

    public static int item_fitting_clothing = 0x7f0b0057;

    public static int item_image_pager = 0x7f0b0058;

    public static int item_model = 0x7f0b0059;

    public static int item_occasion = 0x7f0b005a;

    public static int item_outfit = 0x7f0b005b;

    public static int item_outfit_image = 0x7f0b005c;

    public static int native_ad_item_small = 0x7f0b014d;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int dialog_btn = 0x7f0e0000;

    public static int ic_launcher = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;

    public static int ic_lock_close = 0x7f0e0003;

    public static int sigmob_logo = 0x7f0e0006;

    private mipmap() {}
  }

  public static final class navigation {
    public static int mobile_navigation = 0x7f0f0000;

    private navigation() {}
  }

  public static final class string {
    public static int about_us = 0x7f12001b;

    public static int ai_try_on = 0x7f12001c;

    public static int app_name = 0x7f12001e;

    public static int bottom_nav_home = 0x7f120024;

    public static int bottom_nav_me = 0x7f120025;

    public static int bottom_nav_outfit = 0x7f120026;

    public static int bottom_nav_wardrobe = 0x7f120027;

    public static int bottom_nav_welfare = 0x7f120028;

    public static int category_accessories = 0x7f120036;

    public static int category_outerwear = 0x7f120037;

    public static int category_pants = 0x7f120038;

    public static int category_sets = 0x7f120039;

    public static int category_shoes = 0x7f12003a;

    public static int category_skirts = 0x7f12003b;

    public static int category_tops = 0x7f12003c;

    public static int category_underwear = 0x7f12003d;

    public static int click_to_login = 0x7f120042;

    public static int discover = 0x7f120044;

    public static int feedback = 0x7f12004a;

    public static int get_location = 0x7f12004b;

    public static int more = 0x7f1200a1;

    public static int my_clothes = 0x7f1200e0;

    public static int my_favorites = 0x7f1200e1;

    public static int my_outfits = 0x7f1200e2;

    public static int my_wardrobe = 0x7f1200e3;

    public static int occasion_casual = 0x7f1200e6;

    public static int occasion_formal = 0x7f1200e7;

    public static int occasion_home = 0x7f1200e8;

    public static int occasion_outfit = 0x7f1200e9;

    public static int occasion_party = 0x7f1200ea;

    public static int occasion_sport = 0x7f1200eb;

    public static int occasion_vacation = 0x7f1200ec;

    public static int occasion_work = 0x7f1200ed;

    public static int outfit_count = 0x7f1200ee;

    public static int outfit_diy = 0x7f1200ef;

    public static int outfit_diy_subtitle = 0x7f1200f0;

    public static int outfit_history = 0x7f1200f1;

    public static int outfit_title = 0x7f1200f2;

    public static int recommend = 0x7f1200f8;

    public static int record_today_s_outfit = 0x7f1200f9;

    public static int settings = 0x7f1200fe;

    public static int title_dashboard = 0x7f12010d;

    public static int title_home = 0x7f12010e;

    public static int title_my = 0x7f12010f;

    public static int title_notifications = 0x7f120110;

    public static int today_s_outfit = 0x7f120111;

    public static int total_clothes = 0x7f120112;

    public static int total_favorites = 0x7f120113;

    public static int total_outfits = 0x7f120114;

    public static int wardrobe_title = 0x7f1201c0;

    public static int white_t_shirt = 0x7f1201c1;

    public static int zero_count = 0x7f1201c2;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_元素衣橱 = 0x7f130079;

    public static int BottomNavigationActiveIndicator = 0x7f130122;

    public static int BottomNavigationTextStyle = 0x7f130123;

    public static int CompactBottomNavigationTextStyle = 0x7f130128;

    public static int CustomDialog = 0x7f130129;

    public static int Theme_AppCompat_Light_NoActionBar_Fullscreen = 0x7f130240;

    public static int Theme_元素衣橱 = 0x7f130294;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150002;

    public static int sigmob_provider_paths = 0x7f150005;

    private xml() {}
  }
}
