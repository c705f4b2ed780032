package fi.selbenix.booklibraryui.books;

import androidx.annotation.Nullable;

/**
 * Receives one stored reading position on the main thread, null when none is stored.
 */
public interface ReadStoredPositionCallback {
    void onReadStoredPosition(@Nullable PositionMarker positionMarker);
}
