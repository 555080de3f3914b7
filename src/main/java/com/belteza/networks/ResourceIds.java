/*
 * Holds integer resource ids grouped by resource type. ApiClient passes the string id server_url
 * to getString and the integer ids for backoff, attempts, cache size and timeouts to
 * Resources.getInteger. Most ids have constant initializers, while exactly the seven ids ApiClient
 * reads are blank finals set in static blocks.
 */
package com.belteza.networks;

/**
 * Resource ids used by this library.
 */

public final class ResourceIds {

  /**
   * String resource ids; of these, ApiClient reads only server_url.
   */
  public static final class StringIds {
    /**
     * Fields like this one, with a constant in the declaration, are compile-time constants under
     * Java rules. Code that refers to them uses the value fixed when that code was built, not
     * whatever value this class holds at run time.
     */
    public static final int abc_action_bar_home_description=2131755009;
    public static final int abc_action_bar_up_description=2131755010;
    public static final int abc_action_menu_overflow_description=2131755011;
    public static final int abc_action_mode_done=2131755012;
    public static final int abc_activity_chooser_view_see_all=2131755013;
    public static final int abc_activitychooserview_choose_application=2131755014;
    public static final int abc_capital_off=2131755015;
    public static final int abc_capital_on=2131755016;
    public static final int abc_font_family_body_1_material=2131755017;
    public static final int abc_font_family_body_2_material=2131755018;
    public static final int abc_font_family_button_material=2131755019;
    public static final int abc_font_family_caption_material=2131755020;
    public static final int abc_font_family_display_1_material=2131755021;
    public static final int abc_font_family_display_2_material=2131755022;
    public static final int abc_font_family_display_3_material=2131755023;
    public static final int abc_font_family_display_4_material=2131755024;
    public static final int abc_font_family_headline_material=2131755025;
    public static final int abc_font_family_menu_material=2131755026;
    public static final int abc_font_family_subhead_material=2131755027;
    public static final int abc_font_family_title_material=2131755028;
    public static final int abc_menu_alt_shortcut_label=2131755029;
    public static final int abc_menu_ctrl_shortcut_label=2131755030;
    public static final int abc_menu_delete_shortcut_label=2131755031;
    public static final int abc_menu_enter_shortcut_label=2131755032;
    public static final int abc_menu_function_shortcut_label=2131755033;
    public static final int abc_menu_meta_shortcut_label=2131755034;
    public static final int abc_menu_shift_shortcut_label=2131755035;
    public static final int abc_menu_space_shortcut_label=2131755036;
    public static final int abc_menu_sym_shortcut_label=2131755037;
    public static final int abc_prepend_shortcut_label=2131755038;
    public static final int abc_search_hint=2131755039;
    public static final int abc_searchview_description_clear=2131755040;
    public static final int abc_searchview_description_query=2131755041;
    public static final int abc_searchview_description_search=2131755042;
    public static final int abc_searchview_description_submit=2131755043;
    public static final int abc_searchview_description_voice=2131755044;
    public static final int abc_shareactionprovider_share_with=2131755045;
    public static final int abc_shareactionprovider_share_with_application=2131755046;
    public static final int abc_toolbar_collapse_description=2131755047;
    public static final int app_name=2131755075;
    public static final int appbar_scrolling_view_behavior=2131755076;
    public static final int bottom_sheet_behavior=2131755089;
    public static final int character_counter_content_description=2131755094;
    public static final int character_counter_pattern=2131755095;
    public static final int common_google_play_services_enable_button=2131755099;
    public static final int common_google_play_services_enable_text=2131755100;
    public static final int common_google_play_services_enable_title=2131755101;
    public static final int common_google_play_services_install_button=2131755102;
    public static final int common_google_play_services_install_text=2131755103;
    public static final int common_google_play_services_install_title=2131755104;
    public static final int common_google_play_services_notification_channel_name=2131755105;
    public static final int common_google_play_services_notification_ticker=2131755106;
    public static final int common_google_play_services_unknown_issue=2131755107;
    public static final int common_google_play_services_unsupported_text=2131755108;
    public static final int common_google_play_services_update_button=2131755109;
    public static final int common_google_play_services_update_text=2131755110;
    public static final int common_google_play_services_update_title=2131755111;
    public static final int common_google_play_services_updating_text=2131755112;
    public static final int common_google_play_services_wear_update_text=2131755113;
    public static final int common_open_on_phone=2131755114;
    public static final int common_signin_button_text=2131755115;
    public static final int common_signin_button_text_long=2131755116;
    public static final int cpb_default_rotation_speed=2131755121;
    public static final int cpb_default_sweep_speed=2131755122;
    public static final int crashlytics_enabled=2131755123;
    public static final int fab_transformation_scrim_behavior=2131755193;
    public static final int fab_transformation_sheet_behavior=2131755194;
    public static final int hide_bottom_view_on_scroll_behavior=2131755204;
    public static final int mtrl_chip_close_icon_content_description=2131755221;
    public static final int password_toggle_content_description=2131755225;
    public static final int path_password_eye=2131755226;
    public static final int path_password_eye_mask_strike_through=2131755227;
    public static final int path_password_eye_mask_visible=2131755228;
    public static final int path_password_strike_through=2131755229;
    public static final int search_menu_title=2131755268;
    /**
     * A blank final assigned in the static block below, so it is not a constant expression;
     * ApiClient.getServerUrl reads the field at run time when it calls getString.
     */
    public static final int server_url;
    public static final int status_bar_notification_info_overflow=2131755277;

    static {
      // Runs when StringIds is first initialized. Reading server_url triggers that initialization,
      // while reading the constant fields above does not.
      server_url = 2131755275;
    }
  }

  /**
   * Integer resource ids; the blank finals among them supply ApiClient's retry settings, cache
   * size and timeouts.
   */
  public static final class IntegerIds {
    public static final int abc_config_activityDefaultDur=2131361793;
    public static final int abc_config_activityShortDur=2131361794;
    public static final int app_bar_elevation_anim_duration=2131361795;
    /**
     * Read by ApiClient.getBackoffMilliSeconds as the base delay before jitter is added.
     */
    public static final int backoff_milli_seconds;
    public static final int bottom_sheet_slide_duration=2131361798;
    public static final int cancel_button_image_alpha=2131361799;
    public static final int config_tooltipAnimTime=2131361801;
    public static final int cpb_default_max_sweep_angle=2131361802;
    public static final int cpb_default_min_sweep_angle=2131361803;
    public static final int design_snackbar_text_max_lines=2131361804;
    public static final int design_tab_indicator_anim_duration_ms=2131361805;
    public static final int google_play_services_version=2131361808;
    public static final int hide_password_duration=2131361809;
    /**
     * Read by ApiClient.getMaximumAttempts as the attempt limit for each retry loop.
     */
    public static final int maximum_attempts;
    public static final int mtrl_btn_anim_delay_ms=2131361813;
    public static final int mtrl_btn_anim_duration_ms=2131361814;
    public static final int mtrl_chip_anim_duration=2131361815;
    public static final int mtrl_tab_indicator_anim_duration_ms=2131361816;
    /**
     * Read once in getHttpClient; a resource value of 0 or less turns the disk cache off.
     */
    public static final int okhttp_cache_size;
    /**
     * This and the next two timeout ids are read once in getHttpClient and applied as seconds.
     */
    public static final int okhttp_connection_timeout_sec;
    public static final int okhttp_read_timeout_sec;
    public static final int okhttp_write_timeout_sec;
    public static final int show_password_duration=2131361823;
    public static final int status_bar_notification_info_maxnum=2131361824;

    static {
      // Each of the six blank finals must be assigned exactly once here for the class to compile;
      // the order of the assignments has no effect.
      backoff_milli_seconds = 2131361796;
      maximum_attempts = 2131361812;
      okhttp_cache_size = 2131361817;
      okhttp_connection_timeout_sec = 2131361818;
      okhttp_read_timeout_sec = 2131361819;
      okhttp_write_timeout_sec = 2131361820;
    }
  }

}
