/* Stand-in for the reader SDK's native renderer libmaggio_native (the JNI side of
 * fi.selbenix.booklibraryui.books.ReadingContext). Not the real engine: it reads a plain book
 * format, lays text out in fixed-size character cells and renders each line as a bar.
 *
 * The book it reads (the three files ModelReader hands to initializeNativeBookReadingContext):
 *   book.book   the table of contents, as the JSON array TocParser reads;
 *   book.text   UTF-8 text: chapters separated by form feeds, paragraphs by newlines;
 *   book.bitmap the book's images (must not be empty; not drawn).
 * A position index is a character offset in the whole text. A PositionMarker is (chapter,
 * paragraph in chapter, span 0, character in paragraph, progress).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    long chapter;          /* chapter index */
    long index;            /* paragraph index within its chapter */
    long start;            /* offset of its first character in the whole text */
    long length;           /* characters */
} paragraph_t;

typedef struct {
    long paragraph;        /* index into paragraphs */
    long offset;           /* character in that paragraph */
} page_start_t;

typedef struct {
    char *toc_json;
    paragraph_t *paragraphs;
    long paragraph_count;
    long total_characters;
    float dpr;
    page_start_t *pages;
    long page_count;
    int width, height, chars_per_line, lines_per_page, cell_width, line_height;
} context_t;

static context_t *ctx(jlong address) { return (context_t *) (intptr_t) address; }

static char *copy_bytes(JNIEnv *env, jbyteArray array, jsize *length) {
    *length = array ? (*env)->GetArrayLength(env, array) : 0;
    char *bytes = malloc((size_t) *length + 1);
    if (*length > 0) (*env)->GetByteArrayRegion(env, array, 0, *length, (jbyte *) bytes);
    bytes[*length] = 0;
    return bytes;
}

static void parse_text(context_t *c, const char *text, jsize length) {
    long capacity = 16, chapter = 0, index = 0, characters = 0, start = 0;
    c->paragraphs = malloc(sizeof(paragraph_t) * capacity);
    c->paragraph_count = 0;
    for (jsize i = 0; i <= length; i++) {
        char ch = i < length ? text[i] : '\n';
        if (ch == '\n' || ch == '\f') {
            if (c->paragraph_count == capacity) {
                capacity *= 2;
                c->paragraphs = realloc(c->paragraphs, sizeof(paragraph_t) * capacity);
            }
            c->paragraphs[c->paragraph_count++] = (paragraph_t) {chapter, index, start, characters - start};
            index++;
            if (ch == '\f') { chapter++; index = 0; }
            start = characters;
        } else if (((unsigned char) ch & 0xC0) != 0x80) {
            characters++;
        }
    }
    c->total_characters = characters;
}

JNIEXPORT jlong JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_initializeNativeBookReadingContext(
        JNIEnv *env, jclass cls, jobject assetProvider, jbyteArray book, jbyteArray text, jbyteArray bitmaps, jfloat dpr) {
    jsize toc_length, text_length;
    if (!book || !text || !bitmaps || (*env)->GetArrayLength(env, bitmaps) == 0) return 0;
    context_t *c = calloc(1, sizeof(context_t));
    c->toc_json = copy_bytes(env, book, &toc_length);
    char *text_bytes = copy_bytes(env, text, &text_length);
    parse_text(c, text_bytes, text_length);
    free(text_bytes);
    c->dpr = dpr > 0 ? dpr : 1;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_disposeBook(JNIEnv *env, jclass cls, jlong address) {
    context_t *c = ctx(address);
    if (!c) return;
    free(c->toc_json);
    free(c->paragraphs);
    free(c->pages);
    free(c);
}

JNIEXPORT jobject JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_getBookInfo(JNIEnv *env, jclass cls, jlong address) {
    if (!ctx(address)) return NULL;
    jclass info = (*env)->FindClass(env, "fi/selbenix/booklibraryui/books/BookInfo");
    return (*env)->NewObject(env, info, (*env)->GetMethodID(env, info, "<init>", "()V"));
}

JNIEXPORT jstring JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_getTocEntriesJson(JNIEnv *env, jclass cls, jlong address) {
    context_t *c = ctx(address);
    return c ? (*env)->NewStringUTF(env, c->toc_json) : NULL;
}

static long lines_for(const context_t *c, long characters) {
    return characters <= 0 ? 1 : (characters + c->chars_per_line - 1) / c->chars_per_line;
}

JNIEXPORT jint JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_layoutPages(
        JNIEnv *env, jclass cls, jlong address, jint width, jint height, jdouble fontScale, jfloat lineHeightScale) {
    context_t *c = ctx(address);
    if (!c || width <= 0 || height <= 0) return 0;
    c->width = width;
    c->height = height;
    c->cell_width = (int) (8 * c->dpr * fontScale) > 0 ? (int) (8 * c->dpr * fontScale) : 1;
    c->line_height = (int) (16 * c->dpr * fontScale * lineHeightScale) > 0 ? (int) (16 * c->dpr * fontScale * lineHeightScale) : 1;
    c->chars_per_line = width / c->cell_width > 0 ? width / c->cell_width : 1;
    c->lines_per_page = height / c->line_height > 0 ? height / c->line_height : 1;

    long capacity = 16, lines_on_page = 0;
    free(c->pages);
    c->pages = malloc(sizeof(page_start_t) * capacity);
    c->page_count = 0;
    for (long p = 0; p < c->paragraph_count; p++) {
        /* A chapter starts on a new page. */
        if (p > 0 && c->paragraphs[p].chapter != c->paragraphs[p - 1].chapter) lines_on_page = 0;
        long lines = lines_for(c, c->paragraphs[p].length);
        for (long line = 0; line < lines; line++) {
            if (lines_on_page == 0) {
                if (c->page_count == capacity) {
                    capacity *= 2;
                    c->pages = realloc(c->pages, sizeof(page_start_t) * capacity);
                }
                c->pages[c->page_count++] = (page_start_t) {p, line * c->chars_per_line};
            }
            lines_on_page = (lines_on_page + 1) % c->lines_per_page;
        }
    }
    return (jint) c->page_count;
}

static jobject new_marker(JNIEnv *env, const context_t *c, long paragraph, long offset) {
    jclass marker = (*env)->FindClass(env, "fi/selbenix/booklibraryui/books/PositionMarker");
    jmethodID init = (*env)->GetMethodID(env, marker, "<init>", "(JJJJD)V");
    const paragraph_t *para = &c->paragraphs[paragraph];
    double progress = c->total_characters > 0 ? (double) (para->start + offset) / c->total_characters : 0;
    return (*env)->NewObject(env, marker, init, (jlong) para->chapter, (jlong) para->index, (jlong) 0, (jlong) offset, progress);
}

JNIEXPORT jobject JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_getPositionMarkerForPositionIndex(
        JNIEnv *env, jclass cls, jlong address, jint positionIndex) {
    context_t *c = ctx(address);
    if (!c || positionIndex < 0 || positionIndex > c->total_characters) return NULL;
    for (long p = c->paragraph_count - 1; p >= 0; p--) {
        if (c->paragraphs[p].start <= positionIndex) return new_marker(env, c, p, positionIndex - c->paragraphs[p].start);
    }
    return NULL;
}

JNIEXPORT jint JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_getPositionIndexForPositionMarker(
        JNIEnv *env, jclass cls, jlong address, jobject positionMarker) {
    context_t *c = ctx(address);
    if (!c || !positionMarker) return -1;
    jclass marker = (*env)->GetObjectClass(env, positionMarker);
    jlong chapter = (*env)->CallLongMethod(env, positionMarker, (*env)->GetMethodID(env, marker, "getChapterIndex", "()J"));
    jlong index = (*env)->CallLongMethod(env, positionMarker, (*env)->GetMethodID(env, marker, "getParagraphIndex", "()J"));
    jlong character = (*env)->CallLongMethod(env, positionMarker, (*env)->GetMethodID(env, marker, "getCharacterIndex", "()J"));
    for (long p = 0; p < c->paragraph_count; p++) {
        if (c->paragraphs[p].chapter == chapter && c->paragraphs[p].index == index) {
            long offset = character < c->paragraphs[p].length ? character : c->paragraphs[p].length;
            return (jint) (c->paragraphs[p].start + offset);
        }
    }
    return -1;
}

JNIEXPORT jobjectArray JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_getPositionMarkersForStartOfAllPages(
        JNIEnv *env, jclass cls, jlong address) {
    context_t *c = ctx(address);
    if (!c) return NULL;
    jclass marker = (*env)->FindClass(env, "fi/selbenix/booklibraryui/books/PositionMarker");
    jobjectArray result = (*env)->NewObjectArray(env, (jsize) c->page_count, marker, NULL);
    for (long i = 0; i < c->page_count; i++) {
        jobject m = new_marker(env, c, c->pages[i].paragraph, c->pages[i].offset);
        (*env)->SetObjectArrayElement(env, result, (jsize) i, m);
        (*env)->DeleteLocalRef(env, m);
    }
    return result;
}

/* Each line of text becomes a bar of text colour, as long as the line, on the page colour. */
JNIEXPORT jboolean JNICALL Java_fi_selbenix_booklibraryui_books_ReadingContext_renderPageIntoBitmap(
        JNIEnv *env, jclass cls, jlong address, jobject bitmap, jint pageIndex, jint width, jint height,
        jlong textColor, jlong backgroundColor) {
    context_t *c = ctx(address);
    if (!c || pageIndex < 0 || pageIndex >= c->page_count || width <= 0 || height <= 0) return JNI_FALSE;
    jint *pixels = malloc(sizeof(jint) * (size_t) width * height);
    for (long i = 0; i < (long) width * height; i++) pixels[i] = (jint) backgroundColor;

    long p = c->pages[pageIndex].paragraph, offset = c->pages[pageIndex].offset;
    long end_p = pageIndex + 1 < c->page_count ? c->pages[pageIndex + 1].paragraph : c->paragraph_count;
    long end_offset = pageIndex + 1 < c->page_count ? c->pages[pageIndex + 1].offset : 0;
    int y = 0;
    while ((p < end_p || (p == end_p && offset < end_offset)) && p < c->paragraph_count && y + c->line_height <= height) {
        long remaining = c->paragraphs[p].length - offset;
        long on_line = remaining < c->chars_per_line ? remaining : c->chars_per_line;
        int bar = (int) (on_line * c->cell_width) < width ? (int) (on_line * c->cell_width) : width;
        for (int row = y + c->line_height / 4; row < y + c->line_height * 3 / 4; row++) {
            for (int x = 0; x < bar; x++) pixels[(long) row * width + x] = (jint) textColor;
        }
        y += c->line_height;
        offset += c->chars_per_line;
        if (offset >= c->paragraphs[p].length) { p++; offset = 0; }
    }

    jintArray array = (*env)->NewIntArray(env, width * height);
    (*env)->SetIntArrayRegion(env, array, 0, width * height, pixels);
    free(pixels);
    jclass bitmap_class = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "setPixels", "([IIIIIII)V"),
                           array, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, array);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}
