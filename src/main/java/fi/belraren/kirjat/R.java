package fi.belraren.kirjat;

public final class R {
    private R() {}

    public static final class bool {
        public static int booklibraryui_composition_list_feature_item_gradient=0x7f040011;
        public static int booklibraryui_only_books_and_audiobooks_in_all_books=0x7f04001a;
        public static int booklibraryui_show_review_count_container=0x7f040026;
        public static int booklibraryui_show_secondary_gradient=0x7f040027;
        private bool() {}
    }

    public static final class color {
        public static int audiobooksDarkTintColor=0x7f05001d;
        public static int audiobooksMainTintColor=0x7f05001e;
        public static int audiobooksSeekBarProgressBackgroundTint=0x7f050022;
        public static int audiobooksSeekBarProgressTint=0x7f050023;
        public static int audiobooksSeekBarThumbTint=0x7f050024;
        public static int audiobooksSleepTimerOff=0x7f050027;
        public static int audiobooksSleepTimerOn=0x7f050028;
        public static int audiobooksTocBackgroundColor=0x7f050029;
        public static int audiobooksTocEntryNotPlayable=0x7f05002a;
        public static int audiobooksTocEntryProgressBarBackgroundTint=0x7f05002b;
        public static int audiobooksTocEntryProgressBarTint=0x7f05002c;
        public static int audiobooksTocEntrySelected=0x7f05002d;
        public static int audiobooksTocEntrySelectedBackground=0x7f05002e;
        public static int audiobooksTocEntryUnselected=0x7f05002f;
        public static int audiobooksTocProgressHeaderProgress=0x7f050030;
        public static int audiobooksTocProgressHeaderRemaining=0x7f050031;
        public static int backgroundBorderColor=0x7f050032;
        public static int bookCoverLoadingBackgroundColor=0x7f050037;
        public static int booklibraryuiActionBarButtonTintColor=0x7f050038;
        public static int booklibraryuiActionBarLabelButton=0x7f050039;
        public static int booklibraryuiBackgroundBorderColor=0x7f05003a;
        public static int booklibraryuiBookActionsMenuItemTint=0x7f05003b;
        public static int booklibraryuiBookCoverLoadingBackgroundColor=0x7f05003c;
        public static int booklibraryuiBookDetailDetail=0x7f05003d;
        public static int booklibraryuiBookDetailTitle=0x7f05003e;
        public static int booklibraryuiBookDetailsBackgroundBottom=0x7f05003f;
        public static int booklibraryuiBookDetailsBackgroundTop=0x7f050040;
        public static int booklibraryuiBookDetailsBookAuthor=0x7f050041;
        public static int booklibraryuiBookDetailsBookTitle=0x7f050042;
        public static int booklibraryuiBookDetailsReviewBackground=0x7f050043;
        public static int booklibraryuiBookDetailsTextColor=0x7f050044;
        public static int booklibraryuiBookListItemAuthorColor=0x7f050045;
        public static int booklibraryuiCategoryListItemColor=0x7f05004e;
        public static int booklibraryuiColorAccent=0x7f05004f;
        public static int booklibraryuiColorPrimary=0x7f050050;
        public static int booklibraryuiColorPrimaryDark=0x7f050051;
        public static int booklibraryuiColorUnselected=0x7f050053;
        public static int booklibraryuiCompositionItemBookAuthor=0x7f050054;
        public static int booklibraryuiCompositionItemBookTitle=0x7f050055;
        public static int booklibraryuiCompositionItemDefaultTextColor=0x7f050056;
        public static int booklibraryuiCompositionItemDescription=0x7f050057;
        public static int booklibraryuiCompositionItemPodcastEpisodeCount=0x7f050058;
        public static int booklibraryuiCompositionItemTitle=0x7f050059;
        public static int booklibraryuiCompositionItemTitleSmall=0x7f05005a;
        public static int booklibraryuiDefaultActionBarBackground=0x7f05005b;
        public static int booklibraryuiDefaultActionBarTitleColor=0x7f05005c;
        public static int booklibraryuiDetailDownloadProgressBorder=0x7f05005d;
        public static int booklibraryuiDetailDownloadProgressCircle=0x7f05005e;
        public static int booklibraryuiLibraryEditModeDeleteButtonBackgroundDefault=0x7f05006a;
        public static int booklibraryuiLibraryEditModeDeleteButtonBackgroundDisabled=0x7f05006b;
        public static int booklibraryuiLibraryEditModeDeleteButtonBackgroundPressed=0x7f05006c;
        public static int booklibraryuiLibraryEditModeDeleteButtonBackgroundStrokeDefault=0x7f05006d;
        public static int booklibraryuiLibraryEditModeDeleteButtonBackgroundStrokeDisabled=0x7f05006e;
        public static int booklibraryuiLibraryEditModeDeleteButtonBackgroundStrokePressed=0x7f05006f;
        public static int booklibraryuiLibraryEditModeDeleteButtonTextDefault=0x7f050070;
        public static int booklibraryuiLibraryEditModeDeleteButtonTextDisabled=0x7f050071;
        public static int booklibraryuiLibraryEditModeDeleteButtonTextPressed=0x7f050072;
        public static int booklibraryuiLibraryEditModeSelectAllButtonBackgroundDefault=0x7f050073;
        public static int booklibraryuiLibraryEditModeSelectAllButtonBackgroundDisabled=0x7f050074;
        public static int booklibraryuiLibraryEditModeSelectAllButtonBackgroundPressed=0x7f050075;
        public static int booklibraryuiLibraryEditModeSelectAllButtonBackgroundStrokeDefault=0x7f050076;
        public static int booklibraryuiLibraryEditModeSelectAllButtonBackgroundStrokeDisabled=0x7f050077;
        public static int booklibraryuiLibraryEditModeSelectAllButtonBackgroundStrokePressed=0x7f050078;
        public static int booklibraryuiLibraryEditModeSelectAllButtonTextDefault=0x7f050079;
        public static int booklibraryuiLibraryEditModeSelectAllButtonTextDisabled=0x7f05007a;
        public static int booklibraryuiLibraryEditModeSelectAllButtonTextPressed=0x7f05007b;
        public static int booklibraryuiMainBackgroundColor=0x7f05007d;
        public static int booklibraryuiSecondaryButtonFillSelected=0x7f05008b;
        public static int booklibraryuiSecondaryButtonFillUnselected=0x7f05008c;
        public static int booklibraryuiSecondaryButtonStrokeSelected=0x7f05008d;
        public static int booklibraryuiSecondaryButtonStrokeUnselected=0x7f05008e;
        public static int booklibraryuiSecondaryButtonText=0x7f05008f;
        public static int booklibraryuiSecondaryButtonTintSelected=0x7f050090;
        public static int booklibraryuiSecondaryButtonTintUnselected=0x7f050091;
        public static int booklibraryuiSegmentedControlTintColor=0x7f050092;
        public static int booksappui_seek_bar_position=0x7f0500e2;
        public static int booksappui_seek_bar_remaining=0x7f0500e3;
        public static int booksappui_seek_bar_total_time_remaining=0x7f0500e4;
        public static int booksappui_segmented_control_background_state_checked=0x7f0500e5;
        public static int booksappui_segmented_control_background_state_unchecked=0x7f0500e6;
        public static int booksappui_segmented_control_text_state_checked=0x7f0500e7;
        public static int booksappui_segmented_control_text_state_unchecked=0x7f0500e8;
        public static int buttonPressed=0x7f0500f8;
        public static int colorAccent=0x7f050101;
        public static int colorDelete=0x7f050102;
        public static int colorPrimary=0x7f050103;
        public static int colorPrimaryDark=0x7f050104;
        public static int colorUnselected=0x7f050105;
        public static int darkGray=0x7f050111;
        public static int ic_launcher_background=0x7f050142;
        public static int launchOverlayBackground=0x7f050143;
        public static int midnight=0x7f050383;
        public static int richieCommonCustomTabSecondaryToolbarColor=0x7f0503c8;
        public static int richieCommonCustomTabToolbarColor=0x7f0503c9;
        private color() {}
    }

    public static final class dimen {
        public static int booklibraryui_book_detail_cover_width=0x7f06006f;
        public static int booklibraryui_book_list_item_elevation=0x7f060075;
        public static int booklibraryui_composition_item_title_size=0x7f060092;
        public static int booklibraryui_detail_author_text_size=0x7f060096;
        public static int booklibraryui_detail_detail_title_text_size=0x7f06009f;
        public static int booksappuiAudiobookPlayerCoverCornerRadius=0x7f0600ea;
        public static int booksappuiBookListItemCoverCornerRadius=0x7f0600ec;
        private dimen() {}
    }

    public static final class drawable {
        public static int alma_talent_logo=0x7f070077;
        public static int booklibraryui_book_actions_download_audiobook=0x7f070090;
        public static int booklibraryui_book_actions_download_delete=0x7f070091;
        public static int booklibraryui_book_actions_download_epub=0x7f070092;
        public static int booklibraryui_book_actions_mark_as_read=0x7f070093;
        public static int booklibraryui_book_actions_mark_as_unread=0x7f070094;
        public static int booklibraryui_detail_secondary_add_to_reading_list=0x7f07009d;
        public static int booklibraryui_detail_secondary_delete_all=0x7f07009f;
        public static int booklibraryui_detail_secondary_download_all=0x7f0700a0;
        public static int booklibraryui_detail_secondary_downloaded=0x7f0700a1;
        public static int booklibraryui_tab_all_books=0x7f0700c3;
        public static int booklibraryui_tab_featured=0x7f0700c4;
        public static int booklibraryui_tab_library=0x7f0700c5;
        public static int booklibraryui_tab_podcasts=0x7f0700c7;
        public static int booklibraryui_tab_search=0x7f0700c8;
        public static int booksappui_progress_frame=0x7f0700cc;
        public static int category_ei_kategoriaa=0x7f0700d9;
        public static int category_elamantaito=0x7f0700da;
        public static int category_liiketoiminta=0x7f0700db;
        public static int category_vaurastuminen=0x7f0700dc;
        public static int category_yhteiskunta=0x7f0700dd;
        public static int ic_audiobook_notification=0x7f0700fc;
        public static int launch_overlay_image=0x7f070114;
        private drawable() {}
    }

    public static final class font {
        public static int audiobooks_player_author=0x7f080000;
        public static int audiobooks_player_seek_bar_position=0x7f080001;
        public static int audiobooks_player_seek_bar_remaining=0x7f080002;
        public static int audiobooks_player_sleep_timer=0x7f080003;
        public static int audiobooks_player_speed_button=0x7f080004;
        public static int audiobooks_player_title=0x7f080005;
        public static int audiobooks_player_toc_entry_duration=0x7f080006;
        public static int audiobooks_player_toc_entry_title=0x7f080007;
        public static int audiobooks_player_toc_progress_header_progress=0x7f080008;
        public static int audiobooks_player_toc_progress_header_remaining=0x7f080009;
        public static int audiobooks_player_total_time_remaining=0x7f08000a;
        public static int booklibraryui_action_bar_label_button=0x7f08000c;
        public static int booklibraryui_action_bar_title=0x7f08000d;
        public static int booklibraryui_book_actions_menu_item=0x7f08000f;
        public static int booklibraryui_book_list_item_author=0x7f080010;
        public static int booklibraryui_book_list_item_title=0x7f080013;
        public static int booklibraryui_bottom_tab_bar_item=0x7f080014;
        public static int booklibraryui_button=0x7f080015;
        public static int booklibraryui_category_list_item=0x7f080016;
        public static int booklibraryui_category_list_title=0x7f080017;
        public static int booklibraryui_composition_item_book_author=0x7f080018;
        public static int booklibraryui_composition_item_book_title=0x7f080019;
        public static int booklibraryui_composition_item_description=0x7f08001a;
        public static int booklibraryui_composition_item_title=0x7f08001b;
        public static int booklibraryui_composition_item_title_small=0x7f08001c;
        public static int booklibraryui_detail_author=0x7f08001d;
        public static int booklibraryui_detail_bottom_detail_text=0x7f08001e;
        public static int booklibraryui_detail_bottom_detail_title=0x7f08001f;
        public static int booklibraryui_detail_button=0x7f080020;
        public static int booklibraryui_detail_delete=0x7f080021;
        public static int booklibraryui_detail_description=0x7f080022;
        public static int booklibraryui_detail_offline=0x7f080023;
        public static int booklibraryui_detail_review=0x7f080025;
        public static int booklibraryui_detail_review_title=0x7f080027;
        public static int booklibraryui_detail_secondary_button=0x7f080028;
        public static int booklibraryui_detail_title=0x7f08002c;
        public static int booklibraryui_edit_mode_button=0x7f08002e;
        public static int booklibraryui_miniplayer_remaining=0x7f080031;
        public static int booklibraryui_miniplayer_title=0x7f080032;
        public static int booklibraryui_podcast_episode_count=0x7f080033;
        public static int booklibraryui_progress_unit=0x7f080034;
        public static int booklibraryui_progress_value=0x7f080035;
        public static int booklibraryui_segmented_control_checked=0x7f080038;
        public static int booklibraryui_segmented_control_unchecked=0x7f080039;
        public static int galano_bold=0x7f080043;
        public static int galano_medium=0x7f080044;
        public static int nunitosans_bold=0x7f080045;
        public static int nunitosans_italic=0x7f080046;
        public static int nunitosans_light=0x7f080047;
        public static int nunitosans_regular=0x7f080048;
        public static int nunitosans_semibold=0x7f080049;
        private font() {}
    }

    public static final class id {
        public static int container=0x7f09016c;
        public static int errorDescription=0x7f0901a7;
        public static int imageView=0x7f0901d9;
        public static int legalInformationTextView=0x7f0901e9;
        public static int signInBusySpinner=0x7f0902b3;
        public static int signInButton=0x7f0902b4;
        public static int signInEmail=0x7f0902b5;
        public static int signInForgotPasswordButton=0x7f0902b6;
        public static int signInPassword=0x7f0902b7;
        public static int titleDefaultTitle=0x7f090305;
        private id() {}
    }

    public static final class integer {
        public static int audiobooks_skip_duration=0x7f0a0003;
        private integer() {}
    }

    public static final class layout {
        public static int action_bar_library=0x7f0c001c;
        public static int activity_legal_information=0x7f0c0021;
        public static int activity_main=0x7f0c0023;
        public static int booklibraryui_featured_logo_header=0x7f0c003a;
        public static int launch_overlay=0x7f0c0071;
        public static int sign_in=0x7f0c00c2;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0f0000;
        public static int ic_launcher_foreground=0x7f0f0001;
        public static int ic_launcher_round=0x7f0f0002;
        private mipmap() {}
    }

    public static final class plurals {
        public static int booklibraryui_delete_books=0x7f100000;
        public static int booklibraryui_delete_books_alert_message=0x7f100001;
        public static int booklibraryui_detail_review_count=0x7f100002;
        public static int booklibraryui_podcast_episode_count=0x7f100003;
        private plurals() {}
    }

    public static final class raw {
        public static int licenses=0x7f110002;
        private raw() {}
    }

    public static final class string {
        public static int account=0x7f12001c;
        public static int app_content_fetch_error_title=0x7f12001e;
        public static int app_name=0x7f12001f;
        public static int audiobooksCloseButton=0x7f120021;
        public static int audiobooksCoverImage=0x7f120022;
        public static int audiobooksForward=0x7f120023;
        public static int audiobooksNetworkError=0x7f120024;
        public static int audiobooksNoConnection=0x7f120025;
        public static int audiobooksNotificationChannel=0x7f120026;
        public static int audiobooksOff=0x7f120027;
        public static int audiobooksPause=0x7f120028;
        public static int audiobooksPlay=0x7f120029;
        public static int audiobooksRewind=0x7f12002a;
        public static int audiobooksSleepTimer=0x7f12002b;
        public static int audiobooksSleepTimerCancel=0x7f12002c;
        public static int audiobooksSleepTimerDuration=0x7f12002d;
        public static int audiobooksSpeed=0x7f12002e;
        public static int audiobooksTableOfContents=0x7f12002f;
        public static int audiobooksTotalTimeRemaining=0x7f120030;
        public static int audiobooksTotalTimeRemainingHoursSeparator=0x7f120031;
        public static int audiobooksTotalTimeRemainingMinutesSeparator=0x7f120032;
        public static int audiobooksTrack=0x7f120033;
        public static int audiobooksVolumeFull=0x7f120035;
        public static int audiobooksVolumeMute=0x7f120036;
        public static int audiobooks_alert_playback_error_message=0x7f120037;
        public static int audiobooks_alert_playback_error_title=0x7f120038;
        public static int audiobooks_position_choice_audio_download_choice_both_unavailable_message=0x7f12003b;
        public static int audiobooks_position_choice_audio_download_choice_button_beginning=0x7f12003c;
        public static int audiobooks_position_choice_audio_download_choice_button_download=0x7f12003d;
        public static int audiobooks_position_choice_audio_download_choice_button_resume=0x7f12003e;
        public static int audiobooks_position_choice_audio_download_choice_local_unavailable_message=0x7f12003f;
        public static int audiobooks_position_choice_audio_download_choice_remote_unavailable_message=0x7f120040;
        public static int audiobooks_position_choice_audio_download_choice_single_unavailable_message=0x7f120041;
        public static int audiobooks_position_choice_audio_download_title=0x7f120042;
        public static int audiobooks_position_choice_audio_message=0x7f120043;
        public static int audiobooks_position_choice_audio_title=0x7f120044;
        public static int audiobooks_position_choice_buttons_jump=0x7f120045;
        public static int audiobooks_position_choice_buttons_stay=0x7f120046;
        public static int audiobooks_position_choice_time_format_hours_separator=0x7f120047;
        public static int audiobooks_position_choice_time_format_minutes_separator=0x7f120048;
        public static int audiobooks_position_choice_time_format_minutes_suffix=0x7f120049;
        public static int audiobooks_position_choice_time_format_seconds_suffix=0x7f12004a;
        public static int back=0x7f12004c;
        public static int book_opening_entitlements_error_message=0x7f12004f;
        public static int book_opening_entitlements_error_title=0x7f120050;
        public static int book_opening_no_access_message=0x7f120051;
        public static int book_opening_no_access_title=0x7f120052;
        public static int booklibraryui_add_to_reading_list=0x7f120054;
        public static int booklibraryui_all_books=0x7f120055;
        public static int booklibraryui_audiobook_length=0x7f120056;
        public static int booklibraryui_audiobook_narrator=0x7f120057;
        public static int booklibraryui_audiobook_publication_date=0x7f120058;
        public static int booklibraryui_back=0x7f120059;
        public static int booklibraryui_book_actions_cancel_download=0x7f12005a;
        public static int booklibraryui_book_actions_delete_album=0x7f12005b;
        public static int booklibraryui_book_actions_delete_album_partial=0x7f12005c;
        public static int booklibraryui_book_actions_delete_audiobook=0x7f12005d;
        public static int booklibraryui_book_actions_delete_audiobook_partial=0x7f12005e;
        public static int booklibraryui_book_actions_delete_epub=0x7f120061;
        public static int booklibraryui_book_actions_delete_epub_partial=0x7f120062;
        public static int booklibraryui_book_actions_delete_playlist=0x7f120063;
        public static int booklibraryui_book_actions_delete_playlist_partial=0x7f120064;
        public static int booklibraryui_book_actions_delete_podcast=0x7f120065;
        public static int booklibraryui_book_actions_delete_podcast_partial=0x7f120066;
        public static int booklibraryui_book_actions_download_album=0x7f120067;
        public static int booklibraryui_book_actions_download_audiobook=0x7f120068;
        public static int booklibraryui_book_actions_download_epub=0x7f12006a;
        public static int booklibraryui_book_actions_download_playlist=0x7f12006b;
        public static int booklibraryui_book_actions_download_podcast=0x7f12006c;
        public static int booklibraryui_book_actions_mark_as_listened=0x7f12006d;
        public static int booklibraryui_book_actions_mark_as_read=0x7f12006e;
        public static int booklibraryui_book_actions_mark_as_unlistened=0x7f12006f;
        public static int booklibraryui_book_actions_mark_as_unread=0x7f120070;
        public static int booklibraryui_categories=0x7f120072;
        public static int booklibraryui_category=0x7f120073;
        public static int booklibraryui_composition_link_fallback=0x7f120074;
        public static int booklibraryui_composition_loading_failed_retry_button=0x7f120075;
        public static int booklibraryui_composition_loading_failed_title=0x7f120076;
        public static int booklibraryui_content_loading_failed=0x7f120077;
        public static int booklibraryui_could_not_start_download=0x7f120078;
        public static int booklibraryui_cover=0x7f120079;
        public static int booklibraryui_delete_audiobook=0x7f12007c;
        public static int booklibraryui_delete_book_alert_delete=0x7f12007d;
        public static int booklibraryui_delete_book_alert_message=0x7f12007e;
        public static int booklibraryui_delete_books_alert_cancel=0x7f12007f;
        public static int booklibraryui_delete_books_alert_delete=0x7f120080;
        public static int booklibraryui_delete_books_alert_title=0x7f120081;
        public static int booklibraryui_delete_epub=0x7f120082;
        public static int booklibraryui_detail_offline=0x7f120087;
        public static int booklibraryui_detail_rate_book_failed=0x7f120088;
        public static int booklibraryui_detail_rate_book_send=0x7f120089;
        public static int booklibraryui_detail_rate_book_title=0x7f12008a;
        public static int booklibraryui_detail_rate_not_logged_in=0x7f12008b;
        public static int booklibraryui_detail_reading_list_not_logged_in=0x7f12008c;
        public static int booklibraryui_detail_secondary_cancel_download=0x7f12008d;
        public static int booklibraryui_detail_secondary_download_selected=0x7f12008e;
        public static int booklibraryui_detail_secondary_download_unselected=0x7f12008f;
        public static int booklibraryui_detail_secondary_rate_selected=0x7f120091;
        public static int booklibraryui_detail_secondary_rate_unselected=0x7f120092;
        public static int booklibraryui_detail_secondary_reading_list_selected=0x7f120093;
        public static int booklibraryui_detail_secondary_reading_list_unselected=0x7f120094;
        public static int booklibraryui_detail_upcoming_title=0x7f120096;
        public static int booklibraryui_done=0x7f12009a;
        public static int booklibraryui_download_failed=0x7f12009b;
        public static int booklibraryui_download_failed_not_found=0x7f12009c;
        public static int booklibraryui_drm_reset_alert_message=0x7f12009d;
        public static int booklibraryui_drm_reset_alert_title=0x7f12009e;
        public static int booklibraryui_drm_reset_in_progress_message=0x7f12009f;
        public static int booklibraryui_ebook_publication_date=0x7f1200a0;
        public static int booklibraryui_edit=0x7f1200a1;
        public static int booklibraryui_filter_all=0x7f1200a2;
        public static int booklibraryui_filter_audiobooks=0x7f1200a3;
        public static int booklibraryui_filter_completed=0x7f1200a4;
        public static int booklibraryui_filter_currently_reading=0x7f1200a5;
        public static int booklibraryui_filter_downloaded=0x7f1200a6;
        public static int booklibraryui_filter_epubs=0x7f1200a7;
        public static int booklibraryui_filter_music=0x7f1200a8;
        public static int booklibraryui_filter_playlists=0x7f1200a9;
        public static int booklibraryui_filter_podcasts=0x7f1200aa;
        public static int booklibraryui_filter_upcoming=0x7f1200ab;
        public static int booklibraryui_go_to_article=0x7f1200ac;
        public static int booklibraryui_hours_separator=0x7f1200ad;
        public static int booklibraryui_language=0x7f1200ae;
        public static int booklibraryui_listen=0x7f1200af;
        public static int booklibraryui_logo=0x7f1200b0;
        public static int booklibraryui_minutes_separator=0x7f1200b1;
        public static int booklibraryui_original_publication_date=0x7f1200b3;
        public static int booklibraryui_page_count=0x7f1200b4;
        public static int booklibraryui_published_year=0x7f1200b9;
        public static int booklibraryui_publisher=0x7f1200ba;
        public static int booklibraryui_read=0x7f1200bb;
        public static int booklibraryui_remove_from_reading_list=0x7f1200bd;
        public static int booklibraryui_reviews=0x7f1200be;
        public static int booklibraryui_search_error=0x7f1200bf;
        public static int booklibraryui_search_no_results=0x7f1200c0;
        public static int booklibraryui_seconds_suffix=0x7f1200c2;
        public static int booklibraryui_segmented_control_all=0x7f1200c3;
        public static int booklibraryui_segmented_control_audiobooks=0x7f1200c4;
        public static int booklibraryui_segmented_control_library_currently_reading=0x7f1200c7;
        public static int booklibraryui_segmented_control_library_downloaded=0x7f1200c8;
        public static int booklibraryui_select_all=0x7f1200c9;
        public static int booklibraryui_settings=0x7f1200ca;
        public static int booklibraryui_stop_download=0x7f1200cb;
        public static int booklibraryui_title_all_books=0x7f1200cc;
        public static int booklibraryui_title_featured=0x7f1200cd;
        public static int booklibraryui_title_library=0x7f1200ce;
        public static int booklibraryui_title_podcasts=0x7f1200d0;
        public static int booklibraryui_title_search=0x7f1200d1;
        public static int booklibraryui_track_arranged_by=0x7f1200d2;
        public static int booklibraryui_track_composed_by=0x7f1200d3;
        public static int booklibraryui_track_lyrics_by=0x7f1200d4;
        public static int booklibraryui_translator=0x7f1200d5;
        public static int booklibraryui_upcoming_audiobook_publication_date=0x7f1200d6;
        public static int booklibraryui_upcoming_ebook_publication_date=0x7f1200d7;
        public static int booklibraryui_upcoming_publication_date=0x7f1200d8;
        public static int booksappui_book_list_item_rating_star=0x7f1200e0;
        public static int booksappui_more=0x7f1200e2;
        public static int booksappui_selected_for_deletion=0x7f1200e3;
        public static int close=0x7f1200f5;
        public static int contact=0x7f120108;
        public static int create_account_hint=0x7f12010a;
        public static int default_web_client_id=0x7f12010b;
        public static int doNotSignIn=0x7f12010c;
        public static int email=0x7f12010d;
        public static int email_address=0x7f12010e;
        public static int email_empty=0x7f12010f;
        public static int entitlements_error_message=0x7f120110;
        public static int entitlements_error_title=0x7f120111;
        public static int faq=0x7f120123;
        public static int feedback=0x7f120124;
        public static int firebase_database_url=0x7f120125;
        public static int forgot_password=0x7f120127;
        public static int gcm_defaultSenderId=0x7f120129;
        public static int give_feedback=0x7f12012a;
        public static int google_api_key=0x7f12012b;
        public static int google_app_id=0x7f12012c;
        public static int google_crash_reporting_api_key=0x7f12012d;
        public static int google_storage_bucket=0x7f12012e;
        public static int help=0x7f12012f;
        public static int legal_notices=0x7f120133;
        public static int login=0x7f120134;
        public static int loginErrorEntitlements=0x7f120135;
        public static int loginErrorInvalidCode=0x7f120136;
        public static int loginErrorInvalidEmail=0x7f120137;
        public static int loginErrorNetwork=0x7f120138;
        public static int loginErrorNoAccount=0x7f120139;
        public static int loginErrorNoToken=0x7f12013a;
        public static int loginErrorOther=0x7f12013b;
        public static int loginErrorParseError=0x7f12013c;
        public static int loginErrorUnknown=0x7f12013d;
        public static int login_description=0x7f12013e;
        public static int manage_account=0x7f12014f;
        public static int notification_channel_title=0x7f1201a4;
        public static int notifications_allow=0x7f1201a5;
        public static int notifications_dont_allow=0x7f1201a6;
        public static int number_code=0x7f1201a7;
        public static int offline_grace_period_error_message=0x7f1201a8;
        public static int offline_grace_period_error_title=0x7f1201a9;
        public static int ok=0x7f1201aa;
        public static int password=0x7f1201ab;
        public static int password_empty=0x7f1201ac;
        public static int privacy_policy=0x7f1201b2;
        public static int profile_selection_primary_user=0x7f1201b3;
        public static int profile_selection_title=0x7f1201b4;
        public static int project_id=0x7f1201b5;
        public static int richie_ads_app_id=0x7f1201b6;
        public static int settings_item_notifications=0x7f1201bd;
        public static int settings_notifications_disabled=0x7f1201be;
        public static int sign_in=0x7f1201c2;
        public static int sign_in_failed=0x7f1201c3;
        public static int sign_out=0x7f1201c4;
        public static int subscription_subtitle_trial_will_renew=0x7f1201c6;
        public static int subscription_subtitle_will_renew=0x7f1201c7;
        public static int subscription_title_trial=0x7f1201c8;
        public static int subscription_title_will_not_renew=0x7f1201c9;
        public static int subscription_title_will_renew=0x7f1201ca;
        public static int terms_of_use=0x7f1201cc;
        private string() {}
    }

    public static final class style {
        public static int AppTheme=0x7f13000b;
        public static int AppTheme_Settings=0x7f13000c;
        public static int AppTheme_Settings_Borderless=0x7f13000d;
        public static int AppTheme_Settings_Hint=0x7f13000e;
        public static int AppTheme_Settings_Title=0x7f13000f;
        public static int AppTheme_SignIn=0x7f130010;
        private style() {}
    }
}
