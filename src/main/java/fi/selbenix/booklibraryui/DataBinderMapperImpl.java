/*
 * Turns this module's data-binding layouts into binding objects and back. getDataBinder maps an
 * R.layout id through INTERNAL_LAYOUT_ID_LOOKUP to a local id, checks the root view's tag against
 * the one string expected for that layout, and constructs the matching BindingImpl. getLayoutId
 * goes the other way, from such a tag to the R.layout id, through InnerLayoutIdLookup, and
 * convertBrIdToString reads names from InnerBrLookup. The layout tables must agree: each layout
 * needs a local id, a lookup entry, a switch case with its tag string, and the same tag in
 * InnerLayoutIdLookup. A known layout with a missing or wrong tag throws instead of returning
 * null.
 */
package fi.selbenix.booklibraryui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBindingImpl;
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the library's two data-binding layouts, and the tag on each layout's root view, to their
 * binding classes, and translates property ids to names. Layouts it does not know give null or 0,
 * leaving them to the mappers from collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids for the switch in getDataBinder. They must stay distinct and positive because 0 is
   * the lookup's "not found" value.
   */
  private static final int LAYOUT_ACTIVITYAUDIOBOOKPLAYER = 1;

  /**
   * Local id of the cover overlay layout. A new layout needs its own next number here, a put in
   * the static block below, a switch case in getDataBinder and a tag entry in InnerLayoutIdLookup,
   * or one of the lookups will miss it.
   */
  private static final int LAYOUT_BOOKLIBRARYUIBOOKCOVEROVERLAY = 2;

  /**
   * Keyed by R.layout id and valued by local id. SparseIntArray.get returns 0 for an absent key,
   * which is why the local ids start at 1. The initial capacity of 2 fits the two puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    // Example: getDataBinder with R.layout.activity_audiobook_player reads 1 here and takes the
    // LAYOUT_ACTIVITYAUDIOBOOKPLAYER case. Any other R.layout id reads 0, and the method returns
    // null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audiobook_player, LAYOUT_ACTIVITYAUDIOBOOKPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.booklibraryui_book_cover_overlay, LAYOUT_BOOKLIBRARYUIBOOKCOVEROVERLAY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // R.layout values are not compile-time constants in a library module, so they cannot be case
    // labels. This lookup turns them into the constant local ids that the switch uses.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // 0 means "not one of this module's layouts".
    if(localizedLayoutId > 0) {
      // The root view passed in must carry the layout's tag; it is the only thing checked against
      // the layout id.
      final Object tag = view.getTag();
      if(tag == null) {
        // An untagged root of a known layout throws here rather than reaching the null return, so
        // the call fails instead of reporting the layout as unknown.
        throw new RuntimeException("view must have a tag");
      }
      // Every value above 0 that the lookup can give is one of the two cases. An unmatched value
      // would drop through to the null return.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUDIOBOOKPLAYER: {
          // The string must be exactly the key that InnerLayoutIdLookup maps to this same layout,
          // so that getLayoutId and getDataBinder agree on which tag belongs to it.
          if ("layout/activity_audiobook_player_0".equals(tag)) {
            // The binding is built on the given root view, and component is passed through
            // unchanged.
            return new ActivityAudiobookPlayerBindingImpl(component, view);
          }
          // A tagged root whose tag belongs to another layout is rejected, and the message shows
          // the tag it carried. An example is the cover overlay's tag arriving under the player's
          // layout id.
          throw new IllegalArgumentException("The tag for activity_audiobook_player is invalid. Received: " + tag);
        }
        case  LAYOUT_BOOKLIBRARYUIBOOKCOVEROVERLAY: {
          // Same check for the cover overlay, against its own key in InnerLayoutIdLookup.
          if ("layout/booklibraryui_book_cover_overlay_0".equals(tag)) {
            return new BooklibraryuiBookCoverOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for booklibraryui_book_cover_overlay is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id with no entry in INTERNAL_LAYOUT_ID_LOOKUP, since both known
    // cases either return or throw.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] below in
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // No layout here has a merge root, so a known layout still gives null once the tag is checked.
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. A missing tag still throws for a known layout, the
      // same rule as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this method never builds a binding.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same answer as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/booklibraryui_book_cover_overlay_0" yields
    // R.layout.booklibraryui_book_cover_overlay. A tag from another module's layout yields null
    // here, and so 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so an id below 0 or above 229 yields null.
    // For example, 1 gives "accentColor" and 230 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list with a new mapper instance is built on every call; the capacity of 1 matches the
    // single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Mapper for the data binding library's base adapters.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder, so the JVM builds this map only when getLayoutId first reads it. Its keys are
   * the same tag strings that getDataBinder accepts, and its values are the R.layout ids held in
   * INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 2 for the two tags. A lookup is an exact string match, so any difference in the tag
     * finds no entry.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // Each key here must equal the string compared in the matching switch case.
      sKeys.put("layout/activity_audiobook_player_0", R.layout.activity_audiobook_player);
      sKeys.put("layout/booklibraryui_book_cover_overlay_0", R.layout.booklibraryui_book_cover_overlay);
    }
  }

  /**
   * Holder for the 230-entry ID-to-name table. It loads only when convertBrIdToString is first
   * called.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 230 matches the entries 0 through 229. The IDs are dense and in alphabetical order
     * of name, so each name's position is its ID.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(230);

    static {
      // ID 0 is kept for "_all", the data binding name for a change to every property. Named
      // properties start at 1.
      sKeys.put(0, "_all");
      // Each id from 1 to 229 is put exactly once. A second put for the same id would overwrite
      // the earlier name.
      sKeys.put(1, "accentColor");
      sKeys.put(2, "actionBarButtonTintColor");
      sKeys.put(3, "actionBarLabelButtonColor");
      sKeys.put(4, "actionBarLabelButtonFont");
      sKeys.put(5, "actionBarTitleFont");
      sKeys.put(6, "alertMessageFont");
      sKeys.put(7, "audiobooksTotalTimeRemaining");
      sKeys.put(8, "backgroundBorderColor");
      sKeys.put(9, "bookActionsMenuItemFont");
      sKeys.put(10, "bookActionsMenuItemTintColor");
      sKeys.put(11, "bookCoverLoadingBackgroundColor");
      sKeys.put(12, "bookDetailDetailColor");
      sKeys.put(13, "bookDetailTitleColor");
      sKeys.put(14, "bookDetailsBackgroundBottomColor");
      sKeys.put(15, "bookDetailsBackgroundTopColor");
      sKeys.put(16, "bookDetailsBookAuthorColor");
      sKeys.put(17, "bookDetailsBookTitleColor");
      sKeys.put(18, "bookDetailsReviewBackgroundColor");
      sKeys.put(19, "bookDetailsTextColor");
      sKeys.put(20, "bookListItemAuthorColor");
      sKeys.put(21, "bookListItemAuthorFont");
      sKeys.put(22, "bookListItemCoverOverlayBackgroundColor");
      sKeys.put(23, "bookListItemCoverOverlayDescriptionColor");
      sKeys.put(24, "bookListItemCoverOverlayDescriptionFont");
      sKeys.put(25, "bookListItemCoverOverlayTitleColor");
      sKeys.put(26, "bookListItemCoverOverlayTitleFont");
      sKeys.put(27, "bookListItemRatingNotRatedColor");
      sKeys.put(28, "bookListItemRatingRatedColor");
      sKeys.put(29, "bookListItemTitleColor");
      sKeys.put(30, "bookListItemTitleFont");
      sKeys.put(31, "borderBackground");
      sKeys.put(32, "bottomTabBarItemFont");
      sKeys.put(33, "buttonBackgroundColor");
      sKeys.put(34, "buttonDisabledColor");
      sKeys.put(35, "buttonSelector");
      sKeys.put(36, "buttonSelectorEmptyLibrary");
      sKeys.put(37, "buttonSelectorSmall");
      sKeys.put(38, "buttonTitle");
      sKeys.put(39, "categoryListDividerColor");
      sKeys.put(40, "categoryListItemColor");
      sKeys.put(41, "categoryListItemFont");
      sKeys.put(42, "categoryListTitleFont");
      sKeys.put(43, "circleShape");
      sKeys.put(44, "circularProgress");
      sKeys.put(45, "compositionItemBookAuthorColor");
      sKeys.put(46, "compositionItemBookAuthorFont");
      sKeys.put(47, "compositionItemBookTitleColor");
      sKeys.put(48, "compositionItemBookTitleFont");
      sKeys.put(49, "compositionItemDefaultTextColor");
      sKeys.put(50, "compositionItemDescriptionColor");
      sKeys.put(51, "compositionItemDescriptionFont");
      sKeys.put(52, "compositionItemPodcastEpisodeCountColor");
      sKeys.put(53, "compositionItemTitleColor");
      sKeys.put(54, "compositionItemTitleFont");
      sKeys.put(55, "compositionItemTitleSmallColor");
      sKeys.put(56, "compositionItemTitleSmallFont");
      sKeys.put(57, "compositionListFeatureItemGradient");
      sKeys.put(58, "defaultActionBarBackgroundColor");
      sKeys.put(59, "defaultActionBarTitleColor");
      sKeys.put(60, "detailAuthorFont");
      sKeys.put(61, "detailBottomDetailTextFont");
      sKeys.put(62, "detailBottomDetailTitleFont");
      sKeys.put(63, "detailButtonFont");
      sKeys.put(64, "detailCoverBackgroundGradient");
      sKeys.put(65, "detailDescriptionFont");
      sKeys.put(66, "detailDownloadProgressBorderColor");
      sKeys.put(67, "detailDownloadProgressCircleColor");
      sKeys.put(68, "detailItemDivider");
      sKeys.put(69, "detailItemDividerColor");
      sKeys.put(70, "detailRateBookTitleFont");
      sKeys.put(71, "detailReviewCountColor");
      sKeys.put(72, "detailReviewCountFont");
      sKeys.put(73, "detailReviewFont");
      sKeys.put(74, "detailReviewTitleFont");
      sKeys.put(75, "detailSecondaryButtonBackground");
      sKeys.put(76, "detailSecondaryButtonContentFont");
      sKeys.put(77, "detailSecondaryButtonFont");
      sKeys.put(78, "detailSecondaryDownload");
      sKeys.put(79, "detailSecondaryGradient");
      sKeys.put(80, "detailSecondaryGradientEnd");
      sKeys.put(81, "detailSecondaryGradientStart");
      sKeys.put(82, "detailSecondaryReadingList");
      sKeys.put(83, "detailSongItemArtistFont");
      sKeys.put(84, "detailSongItemTitleFont");
      sKeys.put(85, "detailTitleFont");
      sKeys.put(86, "detailUpcomingTitleColor");
      sKeys.put(87, "detailUpcomingTitleFont");
      sKeys.put(88, "dragHandleTintColor");
      sKeys.put(89, "editModeButtonFont");
      sKeys.put(90, "editModeDelete");
      sKeys.put(91, "editModeDeleteSelector");
      sKeys.put(92, "editModeSelectAll");
      sKeys.put(93, "editModeSelectAllSelector");
      sKeys.put(94, "emptyLibraryButtonBackgroundColor");
      sKeys.put(95, "emptyLibraryButtonTextColor");
      sKeys.put(96, "emptyLibraryDescriptionColor");
      sKeys.put(97, "emptyLibraryTitle");
      sKeys.put(98, "filterListItemBackgroundColor");
      sKeys.put(99, "filterListItemBackgroundSelectedColor");
      // Entries 100 to 108 are the nine delete-button states: background, background stroke and
      // text, each for default, disabled and pressed, in that alphabetical order.
      sKeys.put(100, "libraryEditModeDeleteButtonBackgroundDefaultColor");
      sKeys.put(101, "libraryEditModeDeleteButtonBackgroundDisabledColor");
      sKeys.put(102, "libraryEditModeDeleteButtonBackgroundPressedColor");
      sKeys.put(103, "libraryEditModeDeleteButtonBackgroundStrokeDefaultColor");
      sKeys.put(104, "libraryEditModeDeleteButtonBackgroundStrokeDisabledColor");
      sKeys.put(105, "libraryEditModeDeleteButtonBackgroundStrokePressedColor");
      sKeys.put(106, "libraryEditModeDeleteButtonTextDefaultColor");
      sKeys.put(107, "libraryEditModeDeleteButtonTextDisabledColor");
      sKeys.put(108, "libraryEditModeDeleteButtonTextPressedColor");
      // Entries 109 to 117 repeat the same nine-state pattern for the select-all button.
      sKeys.put(109, "libraryEditModeSelectAllButtonBackgroundDefaultColor");
      sKeys.put(110, "libraryEditModeSelectAllButtonBackgroundDisabledColor");
      sKeys.put(111, "libraryEditModeSelectAllButtonBackgroundPressedColor");
      sKeys.put(112, "libraryEditModeSelectAllButtonBackgroundStrokeDefaultColor");
      sKeys.put(113, "libraryEditModeSelectAllButtonBackgroundStrokeDisabledColor");
      sKeys.put(114, "libraryEditModeSelectAllButtonBackgroundStrokePressedColor");
      sKeys.put(115, "libraryEditModeSelectAllButtonTextDefaultColor");
      sKeys.put(116, "libraryEditModeSelectAllButtonTextDisabledColor");
      sKeys.put(117, "libraryEditModeSelectAllButtonTextPressedColor");
      sKeys.put(118, "libraryEmptyLibraryButtonFont");
      sKeys.put(119, "libraryEmptyLibraryDescriptionFont");
      sKeys.put(120, "librarySelectedItemOverlayBackgroundColor");
      sKeys.put(121, "mainBackgroundColor");
      sKeys.put(122, "miniplayerBackgroundColor");
      sKeys.put(123, "miniplayerButtonTint");
      sKeys.put(124, "miniplayerRemainingColor");
      sKeys.put(125, "miniplayerRemainingFont");
      sKeys.put(126, "miniplayerTitleColor");
      sKeys.put(127, "miniplayerTitleFont");
      sKeys.put(128, "musicItemArtistColor");
      sKeys.put(129, "musicItemCaretColor");
      sKeys.put(130, "musicItemTitleColor");
      sKeys.put(131, "playerAuthorFont");
      sKeys.put(132, "playerCoverBackgroundGradient");
      sKeys.put(133, "playerDarkTintColor");
      sKeys.put(134, "playerMainTintColor");
      sKeys.put(135, "playerNoConnectionBackgroundColor");
      sKeys.put(136, "playerNoConnectionColor");
      sKeys.put(137, "playerPlayerBackgroundColor");
      sKeys.put(138, "playerSeekBar");
      sKeys.put(139, "playerSeekBarPositionFont");
      sKeys.put(140, "playerSeekBarProgressBackgroundTintColor");
      sKeys.put(141, "playerSeekBarProgressTintColor");
      sKeys.put(142, "playerSeekBarRemainingFont");
      sKeys.put(143, "playerSeekBarThumbTintColor");
      sKeys.put(144, "playerSheetBackground");
      sKeys.put(145, "playerSheetListItemFont");
      sKeys.put(146, "playerSheetText");
      sKeys.put(147, "playerSleepTimerFont");
      sKeys.put(148, "playerSleepTimerOffColor");
      sKeys.put(149, "playerSleepTimerOnColor");
      sKeys.put(150, "playerSpeedButtonFont");
      sKeys.put(151, "playerTitleFont");
      sKeys.put(152, "playerTocBackgroundColor");
      sKeys.put(153, "playerTocEntryDurationFont");
      sKeys.put(154, "playerTocEntryNotPlayableColor");
      sKeys.put(155, "playerTocEntryProgressBarBackgroundTintColor");
      sKeys.put(156, "playerTocEntryProgressBarTintColor");
      sKeys.put(157, "playerTocEntrySelectedBackgroundColor");
      sKeys.put(158, "playerTocEntrySelectedColor");
      sKeys.put(159, "playerTocEntryTitleFont");
      sKeys.put(160, "playerTocEntryUnselectedColor");
      sKeys.put(161, "playerTocProgressHeaderProgress");
      sKeys.put(162, "playerTocProgressHeaderProgressColor");
      sKeys.put(163, "playerTocProgressHeaderRemaining");
      sKeys.put(164, "playerTocProgressHeaderRemainingColor");
      sKeys.put(165, "playerTotalTimeRemainingFont");
      sKeys.put(166, "podcastEpisodeCountFont");
      sKeys.put(167, "podcastListAlternateBackgroundColor");
      sKeys.put(168, "podcastListAlternateTextColor");
      sKeys.put(169, "podcastListMainBackgroundColor");
      sKeys.put(170, "podcastListMainTextColor");
      sKeys.put(171, "primaryColor");
      sKeys.put(172, "primaryDarkColor");
      sKeys.put(173, "progressUnitFont");
      sKeys.put(174, "progressValueFont");
      // Entries 175 to 206 are four reader themes of eight properties each: black 175 to 182, dark
      // 183 to 190, sepia 191 to 198 and white 199 to 206. The same eight suffixes appear in the
      // same order within each theme.
      sKeys.put(175, "readerThemeBlackAuxiliaryViewBackgroundColor");
      sKeys.put(176, "readerThemeBlackButtonBorderColor");
      sKeys.put(177, "readerThemeBlackControlTintColor");
      sKeys.put(178, "readerThemeBlackInactiveColor");
      sKeys.put(179, "readerThemeBlackPageColor");
      sKeys.put(180, "readerThemeBlackSelectedButtonBorderColor");
      sKeys.put(181, "readerThemeBlackTextColor");
      sKeys.put(182, "readerThemeBlackTocEntryTitleColor");
      sKeys.put(183, "readerThemeDarkAuxiliaryViewBackgroundColor");
      sKeys.put(184, "readerThemeDarkButtonBorderColor");
      sKeys.put(185, "readerThemeDarkControlTintColor");
      sKeys.put(186, "readerThemeDarkInactiveColor");
      sKeys.put(187, "readerThemeDarkPageColor");
      sKeys.put(188, "readerThemeDarkSelectedButtonBorderColor");
      sKeys.put(189, "readerThemeDarkTextColor");
      sKeys.put(190, "readerThemeDarkTocEntryTitleColor");
      sKeys.put(191, "readerThemeSepiaAuxiliaryViewBackgroundColor");
      sKeys.put(192, "readerThemeSepiaButtonBorderColor");
      sKeys.put(193, "readerThemeSepiaControlTintColor");
      sKeys.put(194, "readerThemeSepiaInactiveColor");
      sKeys.put(195, "readerThemeSepiaPageColor");
      sKeys.put(196, "readerThemeSepiaSelectedButtonBorderColor");
      sKeys.put(197, "readerThemeSepiaTextColor");
      sKeys.put(198, "readerThemeSepiaTocEntryTitleColor");
      sKeys.put(199, "readerThemeWhiteAuxiliaryViewBackgroundColor");
      sKeys.put(200, "readerThemeWhiteButtonBorderColor");
      sKeys.put(201, "readerThemeWhiteControlTintColor");
      sKeys.put(202, "readerThemeWhiteInactiveColor");
      sKeys.put(203, "readerThemeWhitePageColor");
      sKeys.put(204, "readerThemeWhiteSelectedButtonBorderColor");
      sKeys.put(205, "readerThemeWhiteTextColor");
      sKeys.put(206, "readerThemeWhiteTocEntryTitleColor");
      sKeys.put(207, "removeCircleTintColor");
      sKeys.put(208, "reviewButtonTitle");
      sKeys.put(209, "searchFieldBackground");
      sKeys.put(210, "searchFieldContainerBackgroundColor");
      sKeys.put(211, "searchViewFont");
      sKeys.put(212, "secondaryButtonFillSelectedColor");
      sKeys.put(213, "secondaryButtonFillUnselectedColor");
      sKeys.put(214, "secondaryButtonStrokeSelectedColor");
      sKeys.put(215, "secondaryButtonStrokeUnselectedColor");
      sKeys.put(216, "secondaryButtonTextColor");
      sKeys.put(217, "secondaryButtonTintSelectedColor");
      sKeys.put(218, "secondaryButtonTintUnselectedColor");
      sKeys.put(219, "segmentedControlCheckedFont");
      sKeys.put(220, "segmentedControlFont");
      sKeys.put(221, "segmentedControlTintColor");
      sKeys.put(222, "segmentedControlUncheckedFont");
      sKeys.put(223, "smallIconTint");
      // "tabBar" sorts before "tabBarBackgroundColor" because a name that is a prefix of another
      // comes first, so it takes the lower id, 224.
      sKeys.put(224, "tabBar");
      sKeys.put(225, "tabBarBackgroundColor");
      sKeys.put(226, "tabBarTintSelectedColor");
      sKeys.put(227, "tabBarTintUnselectedColor");
      sKeys.put(228, "transparentColor");
      // Ids are positions in the sort, so inserting a name in the middle moves every id after it.
      // A lookup by a stale id then returns a neighbouring name.
      sKeys.put(229, "unselectedColor");
    }
  }
}
