/*
 * Keeps reading positions for all books in one JSON file, keyed by the guid string. loadPositions,
 * which must run off the main thread, fills the in-memory mPositions, and until then reads return
 * null or empty and stores are dropped. Reads and writes run on the file-system executor, and
 * results come back on the main-thread executor. An entry is either a marker object with chapter,
 * paragraph, span and character indices plus progress, or the migrated
 * {"local":{"positionIndex":n}} form, which is turned into a marker through a PositionConverter.
 * migrateReadingPositionsIfNeeded returns early once the file exists and loadPositions creates
 * that file, so migration must run before loading.
 */
package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Guid;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

class ReadingPositionPersister {

  static class BookInfo {

    final @NonNull Guid guid;
    final @NonNull File file;

    BookInfo(@NonNull Guid guid, @NonNull File file) {
      this.guid = guid;
      this.file = file;
    }

  }

  /**
   * Returned when a JSON object has no readable position index.
   */
  private final static int NOT_FOUND = -1;

  private final static String POSITION_INDEX_KEY = "positionIndex";

  private final static String POSITION_CHAPTER_INDEX = "chapterIndex";
  private final static String POSITION_PARAGRAPH_INDEX = "paragraphIndex";
  private final static String POSITION_SPAN_INDEX = "spanIndex";
  private final static String POSITION_CHARACTER_INDEX = "characterIndex";
  private final static String POSITION_PROGRESS = "progress";

  private final @NonNull Executor mMainThreadExecutor;
  private final @NonNull Executor mFileSystemExecutor;
  private final @NonNull File mFile;

  private @Nullable JSONObject mPositions;

  ReadingPositionPersister(
      @NonNull File file,
      @NonNull Executor mainThreadExecutor,
      @NonNull Executor fileSystemExecutor
  ) {
    mFile = file;
    mMainThreadExecutor = mainThreadExecutor;
    mFileSystemExecutor = fileSystemExecutor;
  }

  /**
   * Loads saved reading positions to memory. Requires calling off the main thread.
   */
  void loadPositions() {
    Assertions.assertNotMainThread();

    // When nothing can be loaded, an empty object is used and written out at once, so the file
    // exists from here on.
    final JSONObject loadedPositions = Helpers.loadJsonObject(mFile);
    if (loadedPositions != null) {
      mPositions = loadedPositions;
    } else {
      mPositions = new JSONObject();
      Helpers.saveStringToDisk(mFile, mPositions.toString());
    }
  }

  /**
   * Reads stored position for given guid.
   */
  void readStoredPosition(
      Guid guid,
      @Nullable PositionConverter fallbackPositionConverter,
      @NonNull ReadStoredPositionCallback callback
  ) {
    Log.verbose("Read position from path '" + mFile.getAbsolutePath() + "'.");

    // Before loadPositions the callback is called right away with null, on the calling thread.
    if (mPositions == null) {
      callback.onReadStoredPosition(null);
      return;
    }

    mFileSystemExecutor.execute(() -> {
      final JSONObject positionObject = mPositions.optJSONObject(guid.toString());
      // A migrated index entry takes priority. The marker is parsed only when no index exists, and
      // if neither form parses, the converter receives NOT_FOUND.
      final int positionIndex = positionIndexFromJson(positionObject);
      final PositionMarker positionMarker;
      if (positionIndex == NOT_FOUND) {
        positionMarker = positionMarkerFromJson(positionObject);
      } else {
        positionMarker = null;
      }

      mMainThreadExecutor.execute(() -> {
        if (positionMarker != null) {
          callback.onReadStoredPosition(positionMarker);
        } else {
          if (fallbackPositionConverter != null) {
            fallbackPositionConverter.positionMarkerForPositionIndex(
                positionIndex, callback::onReadStoredPosition);
          } else {
            callback.onReadStoredPosition(null);
          }
        }
      });
    });
  }

  /**
   * Guids without a parseable marker object are left out of the map. Index-form entries are not
   * converted here, so they are left out too.
   */
  void readStoredPositions(
      @NonNull List<Guid> guids,
      @NonNull ReadStoredPositionsCallback callback
  ) {
    Log.verbose("Reading positions for multiple guids, count: " + guids.size());

    final Map<Guid, PositionMarker> result = new HashMap<>();

    if (mPositions == null) {
      callback.onReadStoredPositions(result);
      return;
    }

    mFileSystemExecutor.execute(() -> {
      for (Guid guid : guids) {
        JSONObject positionJson = mPositions.optJSONObject(guid.toString());
        PositionMarker position = positionMarkerFromJson(positionJson);

        if (position != null) {
          result.put(guid, position);
        }
      }

      mMainThreadExecutor.execute(() -> {
        callback.onReadStoredPositions(result);
      });
    });
  }

  /**
   * Persist position for the given guid.
   */
  void storePosition(Guid guid, PositionMarker positionMarker) {
    Log.verbose(
        "Store position '" + positionMarker + "' to path '" + mFile.getAbsolutePath() + "'.");

    // Stores made before loadPositions are dropped.
    if (mPositions == null) {
      return;
    }

    mFileSystemExecutor.execute(() -> {
      PositionMarker oldPosition = null;
      try {
        // getJSONObject throws when the guid has no entry, and that case is treated as having no
        // old position.
        JSONObject positionJson = mPositions.getJSONObject(guid.toString());
        oldPosition = positionMarkerFromJson(positionJson);
      } catch (JSONException e) {
        // Position wasn't known.
      }

      JSONObject newPositionJson = jsonFromPositionMarker(positionMarker, oldPosition);
      if (newPositionJson == null) {
        return;
      }

      try {
        // The entry is always replaced with the marker form, which drops any migrated index, and
        // the whole file is rewritten on each store.
        mPositions.put(guid.toString(), newPositionJson);
        Helpers.saveStringToDisk(mFile, mPositions.toString());
      } catch (JSONException e) {
        Log.error(e);
      }
    });
  }

  @Nullable
  private static PositionMarker positionMarkerFromJson(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }

    try {
      return new PositionMarker(
          json.getLong(POSITION_CHAPTER_INDEX),
          json.getLong(POSITION_PARAGRAPH_INDEX),
          json.getLong(POSITION_SPAN_INDEX),
          json.getLong(POSITION_CHARACTER_INDEX),
          json.optDouble(POSITION_PROGRESS, 0.0));
    } catch (JSONException e) {
      return null;
    }
  }

  @Nullable
  private static JSONObject jsonFromPositionMarker(
      PositionMarker positionMarker,
      @Nullable PositionMarker oldPositionMarker) {
    if (positionMarker == null) {
      return null;
    }

    try {
      final JSONObject root = new JSONObject();
      root.put(POSITION_CHAPTER_INDEX, positionMarker.getChapterIndex());
      root.put(POSITION_PARAGRAPH_INDEX, positionMarker.getParagraphIndex());
      root.put(POSITION_SPAN_INDEX, positionMarker.getSpanIndex());
      root.put(POSITION_CHARACTER_INDEX, positionMarker.getCharacterIndex());
      root.put(POSITION_PROGRESS, positionMarker.getProgress());
      return root;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * For {"local":{"positionIndex":42}} this returns 42. Anything else, including null, returns
   * NOT_FOUND.
   */
  private static int positionIndexFromJson(@Nullable JSONObject json) {
    if (json == null) {
      return NOT_FOUND;
    }

    try {
      JSONObject node = json.getJSONObject("local");
      return node.getInt(POSITION_INDEX_KEY);
    } catch (JSONException e) {
      return NOT_FOUND;
    }
  }

  private static @Nullable JSONObject jsonFromPositionIndex(int index) {
    try {
      final JSONObject root = new JSONObject();
      final JSONObject node = new JSONObject();
      root.put("local", node);
      node.put(POSITION_INDEX_KEY, index);
      return root;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Migrates old reading positions to the new JSON file.
   * Requires calling off the main thread.
   *
   * Does nothing if the new file already exists.
   * Old position files are deleted if migration is successful.
   */
  void migrateReadingPositionsIfNeeded(@NonNull List<BookInfo> oldPositions) {
    // Each old file whose index can be read is copied under its guid in the index form. Unreadable
    // files are skipped.
    Assertions.assertNotMainThread();

    if (mFile.exists()) {
      return;
    }

    final JSONObject json = new JSONObject();

    try {
      for (BookInfo bookInfo : oldPositions) {
        final JSONObject oldPositionJson = Helpers.loadJsonObject(bookInfo.file);
        if (oldPositionJson == null) {
          continue;
        }

        final int position = positionIndexFromJson(oldPositionJson);
        if (position == NOT_FOUND) {
          continue;
        }

        final JSONObject newPositionJson = jsonFromPositionIndex(position);
        if (newPositionJson == null) {
          continue;
        }

        json.put(bookInfo.guid.toString(), newPositionJson);
      }

      final String jsonString = json.toString();
      Helpers.saveStringToDisk(mFile, jsonString);
    } catch (Exception e) {
      // On any failure the old files are kept, so they can be migrated on a later run.
      Log.error(e);
      return;
    }

    // Old files are deleted only after the new file was saved without an exception.
    for (BookInfo bookInfo : oldPositions) {
      bookInfo.file.delete();
    }
  }

}
