package fi.selbenix.booksappui;

public final class R {

    public static final class bool {
        public static int audiobooks_show_progress_header = 2130968580;
        public static int audiobooks_show_progressbar_in_toc = 2130968581;
        public static int audiobooks_show_total_duration_footer = 2130968582;
        public static int audiobooks_use_books_app_layout = 2130968583;
        public static int audiobooks_use_icons_in_toc = 2130968584;
        public static int booklibraryui_alternate_colors_in_podcast_list = 2130968587;
        public static int booklibraryui_blurred_background_cover_enabled = 2130968588;
        public static int booklibraryui_book_detail_view_detail_title_all_caps = 2130968589;
        public static int booklibraryui_book_detail_view_transparent_action_bar = 2130968590;
        public static int booklibraryui_bottom_tab_bar_show_labels = 2130968591;
        public static int booklibraryui_composition_book_item_icons_should_use_text_color = 2130968592;
        public static int booklibraryui_composition_list_feature_item_gradient = 2130968593;
        public static int booklibraryui_composition_list_item_round_feature_image = 2130968594;
        public static int booklibraryui_detail_title_author_above_cover = 2130968595;
        public static int booklibraryui_fill_book_list_cover_images = 2130968598;
        public static int booklibraryui_hide_search_top_bar = 2130968599;
        public static int booklibraryui_library_edit_mode_enabled = 2130968600;
        public static int booklibraryui_miniplayer_enabled = 2130968601;
        public static int booklibraryui_progress_overlay_enabled = 2130968603;
        public static int booklibraryui_reading_list_requires_login = 2130968604;
        public static int booklibraryui_show_category_list_title = 2130968607;
        public static int booklibraryui_show_category_list_top_divider = 2130968608;
        public static int booklibraryui_show_featured_logo = 2130968609;
        public static int booklibraryui_show_list_separator_in_composition = 2130968610;
        public static int booklibraryui_show_non_reading_list_downloads_in_downloaded_tab = 2130968611;
        public static int booklibraryui_show_review_count_container = 2130968614;
        public static int booklibraryui_show_secondary_gradient = 2130968615;
        public static int booklibraryui_temp_allow_dark_mode_in_compositions = 2130968617;
        public static int booklibraryui_use_horizontal_book_list_unified_cover_container_height = 2130968618;
        public static int booksappui_notifications_require_login = 2130968619;

        private bool() {
        }
    }

    public static final class color {
        public static int booksappui_book_list_item_cover_selected_for_deletion_text_color = 2131034295;
        public static int booksappui_category_list_divider = 2131034296;
        public static int booksappui_login_code_button_disabled_stroke = 2131034297;
        public static int booksappui_login_code_button_enabled_background = 2131034298;
        public static int booksappui_login_code_button_enabled_stroke = 2131034299;
        public static int booksappui_login_code_button_pressed_background = 2131034300;
        public static int booksappui_login_code_button_pressed_stroke = 2131034301;
        public static int booksappui_login_code_field_background_disabled = 2131034302;
        public static int booksappui_login_code_field_background_enabled = 2131034303;
        public static int booksappui_login_code_field_text_disabled = 2131034304;
        public static int booksappui_login_code_field_text_enabled = 2131034305;
        public static int booksappui_login_code_field_text_selector_disabled = 2131034306;
        public static int booksappui_login_code_field_text_selector_enabled = 2131034307;
        public static int booksappui_login_code_title_disabled = 2131034308;
        public static int booksappui_login_code_title_enabled = 2131034309;
        public static int booksappui_login_code_title_pressed = 2131034310;
        public static int booksappui_login_dismiss_button_disabled = 2131034311;
        public static int booksappui_login_dismiss_button_enabled = 2131034312;
        public static int booksappui_login_dismiss_button_pressed = 2131034313;
        public static int booksappui_login_dismiss_button_stroke = 2131034314;
        public static int booksappui_login_dismiss_title_disabled = 2131034315;
        public static int booksappui_login_dismiss_title_enabled = 2131034316;
        public static int booksappui_login_dismiss_title_pressed = 2131034317;
        public static int booksappui_login_email_button_disabled = 2131034318;
        public static int booksappui_login_email_button_enabled = 2131034319;
        public static int booksappui_login_email_button_pressed = 2131034320;
        public static int booksappui_login_email_field_background_disabled = 2131034321;
        public static int booksappui_login_email_field_background_empty_disabled = 2131034322;
        public static int booksappui_login_email_field_background_empty_enabled = 2131034323;
        public static int booksappui_login_email_field_background_enabled = 2131034324;
        public static int booksappui_login_email_field_envelope_empty_disabled = 2131034325;
        public static int booksappui_login_email_field_envelope_empty_enabled = 2131034326;
        public static int booksappui_login_email_field_hint = 2131034327;
        public static int booksappui_login_email_field_text_selector_disabled = 2131034328;
        public static int booksappui_login_email_field_text_selector_enabled = 2131034329;
        public static int booksappui_login_email_title_selector_disabled = 2131034330;
        public static int booksappui_login_email_title_selector_enabled = 2131034331;
        public static int booksappui_login_email_title_selector_pressed = 2131034332;
        public static int booksappui_login_view_progress_bar_tint = 2131034333;
        public static int booksappui_profile_selection_title = 2131034334;
        public static int booksappui_progress_overlay_text = 2131034335;
        public static int booksappui_search_field_background = 2131034336;
        public static int booksappui_search_field_border = 2131034337;
        public static int booksappui_seek_bar_position = 2131034338;
        public static int booksappui_seek_bar_remaining = 2131034339;
        public static int booksappui_seek_bar_total_time_remaining = 2131034340;
        public static int booksappui_segmented_control_background_state_checked = 2131034341;
        public static int booksappui_segmented_control_background_state_unchecked = 2131034342;
        public static int booksappui_segmented_control_text_state_checked = 2131034343;
        public static int booksappui_segmented_control_text_state_unchecked = 2131034344;
        public static int booksappui_settings_app_version = 2131034345;
        public static int booksappui_settings_subscription_expiration_title = 2131034346;
        public static int booksappui_settings_subscription_title = 2131034347;
        public static int booksappui_settings_title = 2131034348;
        public static int login_code_field_text_selector = 2131034436;
        public static int login_email_field_envelope_empty_selector = 2131034437;
        public static int login_email_field_text_selector = 2131034438;
        public static int segmented_control_text = 2131035088;

        private color() {
        }
    }

    public static final class dimen {
        public static int booklibraryui_book_list_item_padding = 2131099768;
        public static int booklibraryui_book_list_item_padding_side = 2131099769;
        public static int booklibraryui_book_list_item_text_side_padding = 2131099772;
        public static int booklibraryui_category_list_item_count_text_size = 2131099779;
        public static int booklibraryui_category_list_item_text_size = 2131099784;
        public static int booklibraryui_composition_description_container_top_padding = 2131099787;
        public static int booklibraryui_detail_divider_top_margin = 2131099810;
        public static int booklibraryui_search_field_elevation = 2131099865;
        public static int booklibraryui_search_field_margin_bottom = 2131099866;
        public static int booklibraryui_search_field_margin_side = 2131099867;
        public static int booklibraryui_search_field_margin_top = 2131099868;
        public static int booklibraryui_tab_bar_height = 2131099873;
        public static int booklibraryui_top_bar_elevation = 2131099874;
        public static int booklibraryui_top_tab_bar_height = 2131099875;
        public static int booksappuiAudiobookPlayerCoverCornerRadius = 2131099882;
        public static int booksappuiAudiobookPlayerCoverElevation = 2131099883;
        public static int booksappuiBookListItemCoverCornerRadius = 2131099884;
        public static int booksappuiBookListItemExtraInfoTopMargin = 2131099885;
        public static int booksappuiBookListItemIconBigMargin = 2131099886;
        public static int booksappuiBookListItemIconContainerHeight = 2131099887;
        public static int booksappuiBookListItemIconSmallMargin = 2131099888;
        public static int booksappuiBookListItemSelectionOverlayTitleMarginTop = 2131099889;
        public static int booksappuiBookListItemTitleBottomMargin = 2131099890;
        public static int booksappuiCategoryListDividerMargin = 2131099891;
        public static int booksappuiCompositionBookListItemRating = 2131099892;
        public static int booksappuiCompositionBookListItemRatingIconMargin = 2131099893;
        public static int booksappuiLoginBackButtonMargin = 2131099894;
        public static int booksappuiLoginBackButtonSideLength = 2131099895;
        public static int booksappuiLoginButtonCornerRadius = 2131099896;
        public static int booksappuiLoginButtonPadding = 2131099897;
        public static int booksappuiLoginButtonStrokeWidth = 2131099898;
        public static int booksappuiLoginButtonTextSize = 2131099899;
        public static int booksappuiLoginButtonTopMargin = 2131099900;
        public static int booksappuiLoginCodeConfirmFieldTextSize = 2131099901;
        public static int booksappuiLoginCodeFieldWidth = 2131099902;
        public static int booksappuiLoginDescriptionLineSpacingExtra = 2131099903;
        public static int booksappuiLoginDismissButtonHeight = 2131099904;
        public static int booksappuiLoginDismissButtonWidth = 2131099905;
        public static int booksappuiLoginEmailButtonHeight = 2131099906;
        public static int booksappuiLoginEmailButtonWidth = 2131099907;
        public static int booksappuiLoginEmailFieldCornerRadius = 2131099908;
        public static int booksappuiLoginEmailFieldHeight = 2131099909;
        public static int booksappuiLoginGenericMargin = 2131099910;
        public static int booksappuiLoginGenericMarginSmall = 2131099911;
        public static int booksappuiLoginLogoMarginBottom = 2131099912;
        public static int booksappuiProfileSelectionTitleMarginHorizontal = 2131099913;
        public static int booksappuiProfileSelectionTitlePaddingVertical = 2131099914;
        public static int booksappuiProfileSelectionTitleSize = 2131099915;
        public static int booksappuiProgressOverlayElevation = 2131099916;
        public static int booksappuiProgressOverlayMarginRight = 2131099917;
        public static int booksappuiProgressOverlayMarginTop = 2131099918;
        public static int booksappuiProgressOverlayTextMarginBottom = 2131099919;
        public static int booksappuiProgressOverlayTextSize = 2131099920;
        public static int booksappuiRadioGroupMarginSide = 2131099921;
        public static int booksappuiRadioGroupMarginTopBottom = 2131099922;
        public static int booksappuiSettingsAppVersionMargin = 2131099923;
        public static int booksappuiSettingsAppVersionTextSize = 2131099924;
        public static int booksappuiSettingsSubscriptionExpirationTextSize = 2131099925;
        public static int booksappuiSettingsSubscriptionLoyaltyTitleSideMargin = 2131099926;
        public static int booksappuiSettingsSubscriptionTitleTextSize = 2131099927;
        public static int booksappuiSettingsTitleMarginLeft = 2131099928;
        public static int booksappuiSettingsTitleMarginTopBottom = 2131099929;
        public static int booksappuiSettingsTitleTextSize = 2131099930;
        public static int design_bottom_navigation_active_text_size = 2131099948;
        public static int design_bottom_navigation_text_size = 2131099957;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int audiobooks_close_button = 2131165305;
        public static int audiobooks_forward = 2131165306;
        public static int audiobooks_forward_music = 2131165307;
        public static int audiobooks_pause = 2131165313;
        public static int audiobooks_play_arrow = 2131165314;
        public static int audiobooks_player_toc_entry_ic_not_playable = 2131165315;
        public static int audiobooks_player_toc_entry_ic_selected = 2131165316;
        public static int audiobooks_player_toc_entry_ic_unselected = 2131165317;
        public static int audiobooks_rewind = 2131165318;
        public static int audiobooks_rewind_music = 2131165319;
        public static int audiobooks_sleep_timer = 2131165320;
        public static int audiobooks_toc = 2131165321;
        public static int booklibraryui_action_bar_more = 2131165326;
        public static int booklibraryui_ic_listen = 2131165362;
        public static int booklibraryui_ic_listen_button = 2131165363;
        public static int booklibraryui_ic_listen_disk = 2131165364;
        public static int booklibraryui_ic_read = 2131165365;
        public static int booklibraryui_ic_read_button = 2131165366;
        public static int booklibraryui_ic_read_disk = 2131165367;
        public static int booklibraryui_list_arrow = 2131165368;
        public static int booklibraryui_search_button = 2131165377;
        public static int booklibraryui_search_field_background = 2131165378;
        public static int booksappui_profile_selection_icon = 2131165387;
        public static int booksappui_progress_frame = 2131165388;
        public static int booksappui_sleep_timer_button = 2131165389;
        public static int booksappui_speed_button = 2131165390;
        public static int close_button = 2131165406;
        public static int composition_book_list_item_ic_listen = 2131165426;
        public static int composition_book_list_item_ic_read = 2131165427;
        public static int login_back = 2131165461;
        public static int login_button_arrow = 2131165462;
        public static int login_code_button_selector = 2131165463;
        public static int login_code_field_background_selector = 2131165464;
        public static int login_code_field_text_selector = 2131165465;
        public static int login_code_title_selector = 2131165466;
        public static int login_dismiss_button_selector = 2131165467;
        public static int login_dismiss_title_selector = 2131165468;
        public static int login_email_button_selector = 2131165469;
        public static int login_email_field_background_empty_selector = 2131165470;
        public static int login_email_field_background_selector = 2131165471;
        public static int login_email_title_selector = 2131165472;
        public static int login_envelope = 2131165473;
        public static int segmented_control_background = 2131165551;
        public static int selection_overlay_icon = 2131165552;
        public static int settings_button = 2131165553;
        public static int settings_contact = 2131165554;
        public static int settings_faq = 2131165555;
        public static int settings_feedback = 2131165556;
        public static int settings_manage_account = 2131165557;
        public static int settings_notifications = 2131165558;
        public static int settings_privacy_policy = 2131165559;
        public static int settings_sign_in = 2131165560;
        public static int settings_sign_out = 2131165561;
        public static int settings_subscription_link = 2131165562;
        public static int speed_button = 2131165563;

        private drawable() {
        }
    }

    public static final class font {
        public static int booksappui_book_list_item_cover_selection_overlay_title = 2131230778;
        public static int booksappui_book_list_item_rating = 2131230779;
        public static int booksappui_composition_book_list_item_rating = 2131230780;
        public static int booksappui_login_button = 2131230781;
        public static int booksappui_profile_selection_title = 2131230782;
        public static int booksappui_settings_app_version = 2131230783;
        public static int booksappui_settings_subscription_expiration = 2131230784;
        public static int booksappui_settings_subscription_title = 2131230785;
        public static int booksappui_settings_title = 2131230786;

        private font() {
        }
    }

    public static final class id {
        public static int actionBarContent = 2131296305;
        public static int audiobooksAuthorLabel = 2131296343;
        public static int audiobooksBlurredCover = 2131296344;
        public static int audiobooksBookTitleLabel = 2131296345;
        public static int audiobooksCloseButton = 2131296346;
        public static int audiobooksCoverGradient = 2131296347;
        public static int audiobooksCoverImage = 2131296348;
        public static int audiobooksDrawerLayout = 2131296349;
        public static int audiobooksForwardButton = 2131296350;
        public static int audiobooksNoConnectionContainer = 2131296351;
        public static int audiobooksNoConnectionLabel = 2131296352;
        public static int audiobooksPlayPauseButton = 2131296353;
        public static int audiobooksPositionSeekBar = 2131296354;
        public static int audiobooksRewindButton = 2131296355;
        public static int audiobooksSeekBarContainer = 2131296356;
        public static int audiobooksSeekBarPositionLabel = 2131296357;
        public static int audiobooksSeekBarRemainingLabel = 2131296358;
        public static int audiobooksSeekBarTotalTimeRemainingLabel = 2131296359;
        public static int audiobooksSleepTimerButton = 2131296360;
        public static int audiobooksSleepTimerIconButton = 2131296361;
        public static int audiobooksSleepTimerLabel = 2131296362;
        public static int audiobooksSpeedButton = 2131296363;
        public static int audiobooksTocButton = 2131296364;
        public static int audiobooksTocDrawer = 2131296365;
        public static int audiobooksTocHeader = 2131296372;
        public static int audiobooksTocHeaderProgress = 2131296373;
        public static int audiobooksTocHeaderRemaining = 2131296374;
        public static int audiobooksTocView = 2131296375;
        public static int audiobooksTopContainer = 2131296376;
        public static int audiobooksTrackTitleLabel = 2131296377;
        public static int backButton = 2131296382;
        public static int bookListItemAuthor = 2131296415;
        public static int bookListItemCover = 2131296416;
        public static int bookListItemTitle = 2131296417;
        public static int bookListListenButton = 2131296418;
        public static int bookListListenDiskButton = 2131296419;
        public static int bookListReadButton = 2131296420;
        public static int bookListReadDiskButton = 2131296421;
        public static int bookListTitleContainer = 2131296422;
        public static int booklibrary_book_cover_overlay = 2131296427;
        public static int booklibrary_custom_action_bar = 2131296429;
        public static int booklibraryuiBookListItemCoverContainer = 2131296434;
        public static int booklibraryuiBookListItemCoverPositioningContainer = 2131296438;
        public static int booklibraryuiBookListItemCoverSelectedOverlay = 2131296439;
        public static int booklibraryuiBookListItemRatingContainer = 2131296440;
        public static int booklibraryuiBookListItemRatingIcon = 2131296441;
        public static int booklibraryuiBookListItemRatingLabel = 2131296442;
        public static int booklibraryui_base_segmented_control = 2131296501;
        public static int booklibraryui_progress_overlay_text = 2131296552;
        public static int booksappui_navigation_settings = 2131296559;
        public static int booksappui_progress_overlay = 2131296560;
        public static int booksappui_web_view = 2131296561;
        public static int booksappui_web_view_toolbar = 2131296562;
        public static int code_button = 2131296599;
        public static int container = 2131296620;
        public static int email_button = 2131296672;
        public static int fragmentLibraryBookType = 2131296701;
        public static int loginViewContainer = 2131296752;
        public static int login_view_confirm = 2131296753;
        public static int login_view_confirm_code_field = 2131296754;
        public static int login_view_dismiss = 2131296755;
        public static int login_view_email = 2131296756;
        public static int login_view_email_field = 2131296757;
        public static int login_view_profile_selection = 2131296758;
        public static int login_view_progress_bar = 2131296759;
        public static int notification_settings_notifications_disabled = 2131296849;
        public static int notification_settings_topic_enabled = 2131296850;
        public static int notification_settings_topic_title = 2131296851;
        public static int notification_settings_topics_title = 2131296852;
        public static int profile_selection_account_container = 2131296890;
        public static int segmented_control_book_type = 2131296927;
        public static int settings_app_version = 2131296931;
        public static int settings_group_title = 2131296932;
        public static int settings_item_bottom_divider = 2131296933;
        public static int settings_item_icon = 2131296934;
        public static int settings_item_title = 2131296935;
        public static int settings_list_view = 2131296936;
        public static int splash_container = 2131296963;
        public static int subscription_loyalty_big_text = 2131296985;
        public static int subscription_loyalty_description = 2131296986;
        public static int subscription_loyalty_title = 2131296987;
        public static int titleDefaultTitle = 2131297029;

        private id() {
        }
    }

    public static final class integer {
        public static int booksappui_segmented_control_fade_duration = 2131361798;

        private integer() {
        }
    }

    public static final class layout {
        public static int action_bar_library = 2131492892;
        public static int action_bar_title_default = 2131492893;
        public static int activity_books_app = 2131492895;
        public static int activity_login = 2131492898;
        public static int booklibraryui_composition_book_list_item = 2131492915;
        public static int booklibraryui_library_segmented_control = 2131492933;
        public static int booklibraryui_progress_overlay = 2131492941;
        public static int booklibraryui_segmented_control = 2131492945;
        public static int booklibraryui_segmented_control_book_type = 2131492946;
        public static int booksappui_activity_audiobook_player = 2131492951;
        public static int booksappui_activity_web = 2131492952;
        public static int booksappui_book_list_item = 2131492953;
        public static int fragment_notifications = 2131492973;
        public static int launch_overlay = 2131492977;
        public static int login_view_confirm = 2131492978;
        public static int login_view_email = 2131492979;
        public static int login_view_profile_selection = 2131492980;
        public static int settings_app_version = 2131493053;
        public static int settings_button = 2131493054;
        public static int settings_group_title = 2131493055;
        public static int settings_layout = 2131493056;
        public static int settings_layout_item = 2131493057;
        public static int subscription_loyalty_text = 2131493060;

        private layout() {
        }
    }

    public static final class string {
        public static int account = 2131886108;
        public static int app_content_fetch_error_title = 2131886110;
        public static int app_name = 2131886111;
        public static int back = 2131886156;
        public static int book_opening_entitlements_error_message = 2131886159;
        public static int book_opening_entitlements_error_title = 2131886160;
        public static int book_opening_no_access_message = 2131886161;
        public static int book_opening_no_access_title = 2131886162;
        public static int books_notification_channel_id = 2131886297;
        public static int booksappui_book_list_item_rating_star = 2131886304;
        public static int booksappui_login_scheme = 2131886305;
        public static int booksappui_more = 2131886306;
        public static int booksappui_selected_for_deletion = 2131886307;
        public static int close = 2131886325;
        public static int contact = 2131886344;
        public static int doNotSignIn = 2131886348;
        public static int email_address = 2131886350;
        public static int entitlements_error_message = 2131886352;
        public static int entitlements_error_title = 2131886353;
        public static int faq = 2131886371;
        public static int feedback = 2131886372;
        public static int help = 2131886383;
        public static int legal_notices = 2131886387;
        public static int login = 2131886388;
        public static int loginErrorEntitlements = 2131886389;
        public static int loginErrorInvalidCode = 2131886390;
        public static int loginErrorInvalidEmail = 2131886391;
        public static int loginErrorNetwork = 2131886392;
        public static int loginErrorNoAccount = 2131886393;
        public static int loginErrorNoToken = 2131886394;
        public static int loginErrorOther = 2131886395;
        public static int loginErrorParseError = 2131886396;
        public static int loginErrorUnknown = 2131886397;
        public static int manage_account = 2131886415;
        public static int notification_channel_title = 2131886500;
        public static int notifications_allow = 2131886501;
        public static int notifications_dont_allow = 2131886502;
        public static int number_code = 2131886503;
        public static int offline_grace_period_error_message = 2131886504;
        public static int offline_grace_period_error_title = 2131886505;
        public static int ok = 2131886506;
        public static int privacy_policy = 2131886514;
        public static int profile_selection_primary_user = 2131886515;
        public static int profile_selection_title = 2131886516;
        public static int richie_ads_app_id = 2131886518;
        public static int settings_item_notifications = 2131886525;
        public static int settings_notifications_disabled = 2131886526;
        public static int settings_view_title = 2131886527;
        public static int sign_in = 2131886530;
        public static int sign_out = 2131886532;
        public static int subscription_subtitle_trial_will_renew = 2131886534;
        public static int subscription_subtitle_will_renew = 2131886535;
        public static int subscription_title_trial = 2131886536;
        public static int subscription_title_will_not_renew = 2131886537;
        public static int subscription_title_will_renew = 2131886538;

        private string() {
        }
    }

    public static final class style {
        public static int BookLibraryUiTheme_CategoryListDivider = 2131951916;
        public static int BookLibraryUiTheme_RadioButton = 2131951938;
        public static int BooksAppUiTheme = 2131951942;
        public static int BooksAppUiTheme_Login = 2131951943;
        public static int BooksAppUiTheme_Login_Button = 2131951944;
        public static int BooksAppUiTheme_Login_Button_Main = 2131951945;
        public static int BooksAppUiTheme_RadioGroup = 2131951946;
        public static int BooksAppUiTheme_Settings = 2131951947;
        public static int BooksAppUiTheme_Settings_ItemArrow = 2131951948;
        public static int BooksAppUiTheme_Settings_ItemContainer = 2131951949;
        public static int BooksAppUiTheme_Settings_ItemIcon = 2131951950;
        public static int BooksAppUiTheme_Settings_ItemTitle = 2131951951;
        public static int BooksAppUiTheme_Settings_ItemTitleText = 2131951952;
        public static int BooksAppUiTheme_Settings_SubscriptionExpirationTitle = 2131951953;
        public static int BooksAppUiTheme_Settings_SubscriptionTitle = 2131951954;
        public static int BooksAppUiTheme_Settings_Title = 2131951955;

        private style() {
        }
    }

    public static final class xml {
        public static int booksappui_network_security_config = 2132082689;
        public static int richie_data_extraction_rules = 2132082692;
        public static int richie_full_backup_content = 2132082693;

        private xml() {
        }
    }

    private R() {
    }
}
