/*
 * Wraps a native book rendering context whose handle is kept as a long address: initialize creates
 * it from an asset provider, key material and a device pixel ratio, and dispose frees it. Every
 * other call passes that address to a static JNI method. layoutPages must run before renderPage,
 * because renderPage sizes its bitmap from the page size stored by the last layout, and
 * getNumberOfPages returns the count cached by that same layout. The vpx and maggio_native
 * libraries are loaded in the constructor, and a load failure is only logged.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Bitmap;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.IntSize;
import fi.selbenix.common.Log;

class ReadingContext {

  /**
   * Set by layoutPages and read by renderPage; it stays null until the first layout.
   */
  private IntSize mPageSize;
  private int mNumPages = 0;

  /**
   * Handle of the native context. It is 0 before initialize, after a failed initialize and after
   * dispose.
   */
  private long nativeRenderingContextAddress = 0;

  ReadingContext() {
    loadNativeLibraries();
  }

  /**
   * Loads vpx before maggio_native. If either library fails to load, the error is only logged and
   * construction still succeeds.
   */
  private static void loadNativeLibraries() {
    try {
      System.loadLibrary("vpx");
      System.loadLibrary("maggio_native");
    } catch (UnsatisfiedLinkError e) {
      Log.error(e);
    }
  }

  boolean initialize(
      FileDataProviderBasedAssetProvider assetProvider,
      byte[] encryptionKey,
      byte[] encryptionKeyFallback,
      byte[] encryptionIv,
      float dpr) {
    nativeRenderingContextAddress = initializeNativeBookReadingContext(
        assetProvider,
        encryptionKey,
        encryptionKeyFallback,
        encryptionIv,
        dpr);

    // The native side returns 0 when it cannot create a context, so false means no usable context
    // exists.
    return nativeRenderingContextAddress != 0;
  }

  void dispose() {
    // The guard plus the reset below make repeated dispose calls harmless, because only a non-zero
    // address is ever freed.
    if (nativeRenderingContextAddress != 0) {
      disposeBook(nativeRenderingContextAddress);
    }

    nativeRenderingContextAddress = 0;
  }

  BookInfo getBookInfo() {
    return getBookInfo(nativeRenderingContextAddress);
  }

  Toc getToc() {
    return TocParser.parseTocFromJSONString(getTocEntriesJson(nativeRenderingContextAddress));
  }

  /**
   * Stores the page size for later renders and caches the page count the native layout returns.
   * Call it again after any size, font scale or line height change so that rendering and page
   * counts match.
   */
  void layoutPages(IntSize pageSize, double fontScale, float lineHeightScale) {
    mPageSize = pageSize;
    mNumPages = layoutPages(
        nativeRenderingContextAddress,
        mPageSize.width,
        mPageSize.height,
        fontScale,
        lineHeightScale);
  }

  int getNumberOfPages() {
    return mNumPages;
  }

  PositionMarker getPositionMarkerForPositionIndex(int positionIndex) {
    return getPositionMarkerForPositionIndex(nativeRenderingContextAddress, positionIndex);
  }

  int getPositionIndex(PositionMarker positionMarker) {
    return getPositionIndexForPositionMarker(nativeRenderingContextAddress, positionMarker);
  }

  PositionMarker[] getPositionMarkerForStartOfAllPages() {
    return getPositionMarkersForStartOfAllPages(nativeRenderingContextAddress);
  }

  Bitmap renderPage(int index, int themeTextColor, int themeBackgroundColor) {
    // Fails if layoutPages has not run yet, because the bitmap size comes from mPageSize.
    Assertions.assertTrue(mPageSize != null);
    // A fresh ARGB_8888 bitmap of the laid-out page size is allocated on each call, and the native
    // code draws the page into it with the theme colours. The boolean result of
    // renderPageIntoBitmap is ignored.
    Bitmap viewBitmap =
        Bitmap.createBitmap(mPageSize.width, mPageSize.height, Bitmap.Config.ARGB_8888);
    renderPageIntoBitmap(
        nativeRenderingContextAddress,
        viewBitmap,
        index,
        mPageSize.width, mPageSize.height,
        themeTextColor,
        themeBackgroundColor);
    return viewBitmap;
  }

  // JNI DECLARATIONS

  public static native long initializeNativeBookReadingContext(
      FileDataProviderBasedAssetProvider filedata,
      byte[] encryptionKey,
      byte[] encryptionKeyFallback,
      byte[] encryptionIv,
      float dpr);

  public static native void disposeBook(long address);
  public static native BookInfo getBookInfo(long address);
  public static native String getTocEntriesJson(long address);
  public static native int layoutPages(
      long nativeAddressPtr,
      int width,
      int height,
      double fontScale,
      float lineHeightScale);

  public static native PositionMarker getPositionMarkerForPositionIndex(
      long nativeAddressPtr,
      int positionIndex);

  public static native int getPositionIndexForPositionMarker(
      long nativeAddressPtr,
      PositionMarker positionMarker);

  public static native PositionMarker[] getPositionMarkersForStartOfAllPages(
      long nativeAddressPtr);

  public static native boolean renderPageIntoBitmap(
      long nativeAddressPtr,
      Bitmap bitmap,
      int pageIndex,
      int requestPageWidth,
      int requestPageHeight,
      long textColor,
      long backgroundColor);

}
