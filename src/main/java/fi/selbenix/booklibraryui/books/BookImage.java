/*
 * Immutable description of an image used by a book: its file name, its original size, and a
 * Location giving x, y and a placed size that can differ from the original. Both toString methods
 * print every field.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.IntSize;

import javax.annotation.Nonnull;

class BookImage {
    @Nonnull
    final String filename;
    @Nonnull
    final IntSize originalSize;
    @Nonnull
    final Location location;

    BookImage(@Nonnull String filename, @Nonnull IntSize originalSize, @Nonnull Location location) {
        this.filename = filename;
        this.originalSize = originalSize;
        this.location = location;
    }

    @Override
    public String toString() {
        return "BookImage{" +
                "filename='" + filename + '\'' +
                ", originalSize=" + originalSize +
                ", location=" + location +
                '}';
    }

    static class Location {
        final int x;
        final int y;
        @Nonnull
        final IntSize size;

        Location(int x, int y, @Nonnull IntSize size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "x=" + x +
                    ", y=" + y +
                    ", size=" + size +
                    '}';
        }
    }
}
