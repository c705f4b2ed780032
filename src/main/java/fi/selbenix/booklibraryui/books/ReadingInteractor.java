/*
 * Drives the book reader UI. It holds the current reading position, rebuilds the paged layout
 * through Layouter whenever the layout spec changes, and feeds pages to a Swiper. The swiper talks
 * to an AdDisplayingDataSource that wraps an inner data source and delegate built here. Screen
 * updates go to the ViewDelegate and analytics-style events go to the ReaderUiEventListener.
 * setPageSwiper must be called before a layout finishes, and setTheme before the first
 * setLayoutSpec, because both are asserted. The position marker is kept across relayouts, so the
 * same text stays on screen after a resize or font change.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;
import fi.selbenix.swiper.AdDisplayingDataSource;
import fi.selbenix.swiper.NoAdViewDisplayPolicy;
import fi.selbenix.swiper.Swiper;

import java.util.ArrayList;
import java.util.List;

class ReadingInteractor {

  interface ViewDelegate {

    void onStartLoading();

    void onEndLoading();

    void onPageNumberChanged();

    void onPositionChanged(@NonNull PositionMarker positionMarker);

    void onTocChanged();

  }

  private final Book mBook;
  private final Toc mToc;
  private final Layouter mLayouter;

  private final @NonNull ViewDelegate mViewDelegate;
  private @Nullable Swiper mPageSwiper;
  private @Nullable Activity mActivity;
  private @Nullable Theme mTheme;
  private @Nullable BookLayoutSpec mLayoutSpec;

  private @Nullable PagedViewLayout mPagedViewLayout;
  /**
   * True only inside onLayoutFinished while the swiper is reloaded and moved to the restored page.
   * During that time onPageDidAppear keeps the saved marker and sends no navigation event.
   */
  private boolean mIsChangingLayout;
  // Keep current position so that it can be restored on layout changes.
  private PositionMarker mCurrentPositionMarker;

  private @NonNull final ReaderUiEventListener mEventListener;
  private final @NonNull AdDisplayingDataSource mAdDisplayingDataSource;

  ReadingInteractor(
      @NonNull Activity activity,
      @NonNull Layouter layouter,
      @NonNull Toc toc,
      @NonNull Book book,
      @NonNull ReaderUiEventListener eventListener,
      @NonNull PositionMarker initialPositionMarker,
      @NonNull ViewDelegate viewDelegate) {
    mActivity = activity;
    mLayouter = layouter;
    mToc = toc;
    mBook = book;

    mEventListener = eventListener;
    mCurrentPositionMarker = initialPositionMarker;
    mViewDelegate = viewDelegate;

    // getDataSource and getDelegate both hand out this one wrapper, which forwards to the origin
    // data source and delegate built below.
    mAdDisplayingDataSource = new AdDisplayingDataSource(new NoAdViewDisplayPolicy());
    mAdDisplayingDataSource.setOriginDataSource(getOriginDataSource());
    mAdDisplayingDataSource.setOriginDelegate(getOriginDelegate());
  }

  /**
   * Stores the wrapper instead of the given swiper, so later reloadData and setCurrentPageIndex
   * calls go through mAdDisplayingDataSource. mPageSwiper is therefore non-null even when null is
   * passed.
   */
  void setPageSwiper(@Nullable Swiper pageSwiper) {
    mAdDisplayingDataSource.setSwiper(pageSwiper);
    mPageSwiper = mAdDisplayingDataSource;
  }

  /**
   * Always reloads the pages so they are redrawn in the new colours. The onThemeChanged event
   * fires only when a theme replaces an earlier one, never for the first theme.
   */
  void setTheme(@NonNull Theme theme) {
    boolean themeWasSetBefore = mTheme != null;

    mTheme = theme;
    onThemeChanged();

    if (themeWasSetBefore) {
      postThemeChanged();
    }
  }

  void onDismissed() {
    postDismissed();
  }

  /**
   * The page is 1-based. For example, a marker on page index 4 of a 120-page layout gives "5 /
   * 120". While a layout is loading the text is empty.
   */
  @NonNull
  String getPageNumberText() {
    if (mPagedViewLayout != null) {
      int currentPage = mPagedViewLayout.getPageIndexForPositionMarker(mCurrentPositionMarker) + 1;
      int numberOfPages =  mPagedViewLayout.getPageCount();
      return currentPage + " / " + numberOfPages;
    } else {
      return "";
    }
  }

  @NonNull
  List<TocViewEntry> getTocList() {
    ArrayList<TocViewEntry> list = new ArrayList<>();
    addTocEntries(list, mToc.getTopLevelEntries(), 0);
    return list;
  }

  /**
   * Walks the TOC depth-first, adding each entry before its children, and each nesting level adds
   * 1 to the indentation. Page numbers are 1-based, and they are null while no layout exists.
   */
  private void addTocEntries(List<TocViewEntry> list, List<TocEntry> tocEntries, int indentation) {
    for (TocEntry entry : tocEntries) {
      Integer pageNumber;
      if (mPagedViewLayout != null) {
        int pageIndex = mPagedViewLayout.getPageIndexForPositionMarker(entry.getPositionMarker());
        pageNumber = pageIndex + 1;
      } else {
        pageNumber = null;
      }
      list.add(new TocViewEntry(
          entry.getName(),
          indentation,
          pageNumber,
          entry.getPositionMarker()));
      addTocEntries(list, entry.getChildren(), indentation + 1);
    }
  }

  /**
   * Clearing the activity makes postNavigatedToPage skip its event. The other post methods assert
   * a non-null activity, so they must not run after this.
   */
  void destroy() {
    mLayouter.destroy();
    this.mActivity = null;
  }

  private void onThemeChanged() {
    if (mPageSwiper != null) {
      mPageSwiper.reloadData();
    }
  }

  @NonNull
  Swiper.DataSource getDataSource() {
    return mAdDisplayingDataSource;
  }

  @NonNull
  Swiper.Delegate getDelegate() {
    return mAdDisplayingDataSource;
  }

  @NonNull
  private Swiper.DataSource getOriginDataSource() {
    return new Swiper.DataSource() {
      @Override
      public int getPageCount() {
        // Reporting 0 pages while the layout is null leaves the swiper empty during loading.
        return mPagedViewLayout != null ?
            mPagedViewLayout.getPageCount() :
            0;
      }

      @NonNull
      @Override
      public View getContentForPage(int pageIndex, @NonNull Context context) {
        Assertions.assertTrue(mPageSwiper != null);
        Assertions.assertTrue(mPagedViewLayout != null);
        View swiperView = mAdDisplayingDataSource.getSwiperView();
        if (swiperView == null) {
          throw new IllegalStateException("No swiper view.");
        }
        // Needs both a theme and the swiper's view. It throws if the wrapper has no swiper view
        // yet.
        return mPagedViewLayout.getViewForPage(mTheme, pageIndex, swiperView);
      }

      @Override
      public void onDidRemovePage(@NonNull View pageView, int pageIndex) {

      }

      @Override
      public void setListener(@Nullable Swiper.DataSource.Listener listener) {

      }
    };
  }

  @NonNull
  private Swiper.Delegate getOriginDelegate() {
    return new Swiper.Delegate() {
      @Override
      public void onPan(float overPan, int leftPageIndex, int rightPageIndex) {

      }

      // When a user swipe shows a page, its start marker becomes the current position. During a
      // programmatic relayout jump the saved marker is kept instead, so the position does not
      // drift to the start of the page. The page number is refreshed in both cases.
      @Override
      public void onPageDidAppear(int pageIndex) {
        Assertions.assertTrue(mPagedViewLayout != null);
        if (!mIsChangingLayout) {
          mCurrentPositionMarker = mPagedViewLayout.getPositionMarker(pageIndex);
          postPositionChanged();
        }
        postPageNumberChanged();
        if (!mIsChangingLayout) {
          postNavigatedToPage(pageIndex);
        }
      }

      @Override
      public void onPageDidDisappear(int pageIndex) {

      }
    };
  }

  /**
   * An equal spec is ignored. The first spec triggers the presented event, which requires a theme.
   * The old layout is then dropped and the swiper is reloaded empty, and the empty page text and
   * the TOC without page numbers are shown before the layout starts.
   */
  void setLayoutSpec(@NonNull final BookLayoutSpec layoutSpec) {
    if (mLayoutSpec != null && mLayoutSpec.equals(layoutSpec)) {
      return;
    }
    if (mLayoutSpec == null) {
      postPresented(layoutSpec);
    }

    mLayoutSpec = layoutSpec;
    Log.info("New layout spec " + mLayoutSpec);

    mViewDelegate.onStartLoading();
    mPagedViewLayout = null;
    if (mPageSwiper != null) {
      mPageSwiper.reloadData();
    }
    postPageNumberChanged();
    postTocChanged();

    mLayouter.layoutBook(layoutSpec, new Layouter.Callback() {
      @Override
      public void onBookLayout(@Nullable PagedViewLayout layout) {
        // Checks identity against the current spec, so the result of an older request is discarded
        // once a newer spec has been set.
        if (mLayoutSpec != layoutSpec) {
          return;
        }
        mViewDelegate.onEndLoading();
        if (layout != null) {
          Log.info("PagedViewLayout done with " + layoutSpec);
          // The page is found from the saved marker, so a position in the middle of a chapter maps
          // to whichever page holds it in the new layout.
          int currentPage = layout.getPageIndexForPositionMarker(mCurrentPositionMarker);
          onLayoutFinished(layout, currentPage);
        } else {
          Log.error("Creating layout failed, layout spec " + layoutSpec + ".");
          onLayoutFailed();
        }
      }
    });
  }

  /**
   * Returns 0 while no layout exists.
   */
  int getCurrentPageIndex() {
    return mPagedViewLayout != null ?
        mPagedViewLayout.getPageIndexForPositionMarker(mCurrentPositionMarker) :
        0;
  }

  int getPageIndexForPositionMarker(@NonNull PositionMarker positionMarker) {
    return mPagedViewLayout != null ?
        mPagedViewLayout.getPageIndexForPositionMarker(positionMarker) :
        0;
  }

  @NonNull
  PositionMarker getCurrentPositionMarker() {
    return mCurrentPositionMarker;
  }

  /**
   * The marker is always stored and announced. Without a layout or swiper it is applied later,
   * when onLayoutFinished computes the page from it.
   */
  void setCurrentPositionMarker(@NonNull PositionMarker positionMarker) {
    mCurrentPositionMarker = positionMarker;
    postPositionChanged();
    if (mPagedViewLayout != null && mPageSwiper != null) {
      int pageIndex = mPagedViewLayout.getPageIndexForPositionMarker(mCurrentPositionMarker);
      mPageSwiper.setCurrentPageIndex(pageIndex, false);
    }
  }

  private void onLayoutFailed() {

  }

  /**
   * Asserts that the swiper is set. mIsChangingLayout is raised around the reload and page jump so
   * the page shown by this jump does not overwrite mCurrentPositionMarker.
   */
  private void onLayoutFinished(@NonNull PagedViewLayout pagedViewLayout, int currentPageIndex) {
    mPagedViewLayout = pagedViewLayout;
    mIsChangingLayout = true;
    Assertions.assertTrue(mPageSwiper != null);
    mPageSwiper.reloadData();
    mPageSwiper.setCurrentPageIndex(currentPageIndex, false);
    mIsChangingLayout = false;
    postLayoutChanged(currentPageIndex);
    postTocChanged();
  }

  private void postPresented(@NonNull BookLayoutSpec layoutSpec) {
    Assertions.assertTrue(mActivity != null);
    Assertions.assertTrue(mTheme != null);
    mEventListener.onPresented(
        mActivity,
        mBook,
        mTheme.getIdentifier(),
        orientation(layoutSpec));
  }

  private void postDismissed() {
    Assertions.assertTrue(mActivity != null);
    mEventListener.onDismissed(mActivity, mBook);
  }

  private void postNavigatedToPage(int pageIndex) {
    Assertions.assertTrue(mPagedViewLayout != null);

    if (mActivity == null) {
      Log.debug("Activity is being destroyed, ignoring.");
      return;
    }
    mEventListener.onNavigatedToPage(
        mActivity,
        mBook,
        pageIndex + 1,
        mPagedViewLayout.getPageCount());
  }

  /**
   * Page numbers sent to the listener are 1-based.
   */
  private void postLayoutChanged(int currentPageIndex) {
    Assertions.assertTrue(mActivity != null);
    Assertions.assertTrue(mPagedViewLayout != null);
    mEventListener.onLayoutChanged(
        mActivity,
        mBook,
        orientation(),
        currentPageIndex + 1,
        mPagedViewLayout.getPageCount());
  }

  private void postThemeChanged() {
    Assertions.assertTrue(mActivity != null);
    Assertions.assertTrue(mTheme != null);
    mEventListener.onThemeChanged(
        mActivity,
        mBook,
        mTheme.getIdentifier());
  }

  private void postPageNumberChanged() {
    mViewDelegate.onPageNumberChanged();
  }

  private void postPositionChanged() {
    Assertions.assertTrue(mCurrentPositionMarker != null);
    mViewDelegate.onPositionChanged(mCurrentPositionMarker);
  }

  private void postTocChanged() {
    mViewDelegate.onTocChanged();
  }

  /**
   * A layout wider than it is tall counts as landscape. A square layout is portrait, and so is
   * 1080x1920.
   */
  @NonNull
  private static ReaderUiEventListener.Orientation orientation(@NonNull BookLayoutSpec layoutSpec) {
    if (layoutSpec.getLayoutSize().width > layoutSpec.getLayoutSize().height) {
      return ReaderUiEventListener.Orientation.LANDSCAPE;
    } else {
      return ReaderUiEventListener.Orientation.PORTRAIT;
    }
  }

  @NonNull
  private ReaderUiEventListener.Orientation orientation() {
    Assertions.assertTrue(mLayoutSpec != null);
    return orientation(mLayoutSpec);
  }

}
