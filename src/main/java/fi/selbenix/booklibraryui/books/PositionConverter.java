package fi.selbenix.booklibraryui.books;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns a legacy position index into a PositionMarker. The callback runs on the main thread, with
 * null when the index has no position.
 */
interface PositionConverter {
    interface Callback {
        void onPositionMarker(@Nullable PositionMarker positionMarker);
    }

    void positionMarkerForPositionIndex(int positionIndex, @NonNull Callback callback);
}
