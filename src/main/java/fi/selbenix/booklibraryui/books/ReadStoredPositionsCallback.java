package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;

import fi.selbenix.common.Guid;

import java.util.Map;

/**
 * Receives the stored reading positions of several books on the main thread. Books without a
 * stored position are left out of the map.
 */
public interface ReadStoredPositionsCallback {
    void onReadStoredPositions(@NonNull Map<Guid, PositionMarker> positions);
}
