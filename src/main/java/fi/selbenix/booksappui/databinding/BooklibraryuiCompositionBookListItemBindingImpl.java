/*
 * Binds one book-list row. It maps a 13-slot view table from the inflated layout, including a
 * nested cover-overlay binding, and applies fonts and colors from the shared FontProvider.INSTANCE
 * and ColorProvider.INSTANCE objects to the title and author TextViews. Change callbacks enter
 * through onFieldChange, which sets bits in mDirtyFlags under the object lock. executeBindings
 * later takes and clears those bits and runs only the setters whose masks match. invalidateAll and
 * hasPendingBindings also forward to the overlay binding, so the row and its overlay are refreshed
 * and queried together.
 */
package fi.selbenix.booksappui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding;
import fi.selbenix.booksappui.BR;

/**
 * The abstract parent receives the typed views resolved from the bindings array; this class adds
 * the dirty-bit bookkeeping and the binding logic.
 */
public class BooklibraryuiCompositionBookListItemBindingImpl extends BooklibraryuiCompositionBookListItemBinding  {

    /**
     * Describes layouts pulled in through include tags, keyed by the slot of the view that
     * contains them; mapBindings uses it to create their bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    
    
    private static final android.util.SparseIntArray sViewsWithIds;
    
    static {
        // 13 matches the array length passed to mapBindings in the public constructor, and both
        // must reach the highest slot used, which is 12.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        // The include sits under slot 0, the root LinearLayout, and its binding lands in slot 3,
        // which the private constructor casts to BooklibraryuiBookCoverOverlayBinding.
        sIncludes.setIncludes(0, 
            new String[] {"booklibraryui_book_cover_overlay"},
            new int[] {3},
            new int[] {fi.selbenix.booklibraryui.R.layout.booklibraryui_book_cover_overlay});
        // Maps view ids to slots 4 to 12, the ones not taken by the root (0), the title (1), the
        // author (2) and the include (3).
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 4 becomes the cover ImageView passed second to the super constructor; the order of
        // the puts does not matter because lookup is by key.
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListItemCover, 4);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListTitleContainer, 5);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booklibraryuiBookListItemRatingContainer, 6);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booklibraryuiBookListItemRatingLabel, 7);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booklibraryuiBookListItemRatingIcon, 8);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListListenButton, 9);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListListenDiskButton, 10);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListReadButton, 11);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListReadDiskButton, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // bits 0-2: observed fields, bits 3-6: observed properties, bit 7: invalidate all
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root hierarchy once and returns the 13 slots that the private
     * constructor casts into typed fields.
     */
    public BooklibraryuiCompositionBookListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiCompositionBookListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of local observable fields, matching the three cases of onFieldChange:
        // FontProvider at 0, the overlay binding at 1, ColorProvider at 2. Each bindings index
        // must hold a view of the cast type, or a ClassCastException is thrown.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[5]
            , (BooklibraryuiBookCoverOverlayBinding) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[7]
            );
        // Title and author were found through their binding tags during mapBindings; the tags are
        // cleared now that the views are held in fields.
        this.bookListItemAuthor.setTag(null);
        this.bookListItemTitle.setTag(null);
        // Links the overlay binding to this one as its container.
        setContainedBinding(this.booklibraryBookCoverOverlay);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root view with this binding.
        setRootTag(root);
        // Sets the invalidate-all bit so that the first executeBindings applies all four font and
        // color values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, because onFieldChange sets bits that executeBindings reads
        // and clears.
        synchronized(this) {
                // 0x80 is bit 7, and every mask in executeBindings (0x89, 0x91, 0xa4, 0xc4)
                // includes it, so all four setters run.
                mDirtyFlags = 0x80L;
        }
        // The overlay is invalidated too, so a full rebind of the row does not leave the overlay's
        // values stale.
        booklibraryBookCoverOverlay.invalidateAll();
        // Schedules executeBindings instead of running it now, so several invalidations can merge
        // into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, including the overlay-changed bit 0x2.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked after the lock is released; a row with no dirty bits still reports pending work
        // when its overlay has some.
        if (booklibraryBookCoverOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The super call stores the owner for this binding, and forwarding it ties the overlay to
        // the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        booklibraryBookCoverOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId follows the order given above: 0 font provider, 1 overlay, 2 color
        // provider. Returning true tells the caller a rebind is needed; false means the change is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 1 :
                return onChangeBooklibraryBookCoverOverlay((BooklibraryuiBookCoverOverlayBinding) object, fieldId);
            case 2 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    /**
     * BR._all means every property changed, so it sets the whole-provider bit 0x1, which both font
     * masks contain. A single named property sets only its own bit: 0x8 for the title font, 0x10
     * for the author font. Other field ids return false.
     */
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemAuthorFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-object change of the overlay is recorded, as bit 0x2. No mask in
     * executeBindings tests that bit; the overlay's own update runs through executeBindingsOn at
     * the end.
     */
    private boolean onChangeBooklibraryBookCoverOverlay(BooklibraryuiBookCoverOverlayBinding BooklibraryBookCoverOverlay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern as the font provider: 0x4 for the whole color provider, which both color masks
     * contain, 0x20 for the title color and 0x40 for the author color.
     */
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemAuthorColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so a change that arrives while the setters below run
        // sets fresh bits and is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults remain only for values whose mask did not match, and those setters are skipped
        // too, so the zero and null never reach a view.
        int bookListItemTitleColorGetBookListItemTitleColor = 0;
        int bookListItemAuthorColorGetBookListItemAuthorColor = 0;
        android.graphics.Typeface bookListItemAuthorFontGetBookListItemAuthorFont = null;
        android.graphics.Typeface bookListItemTitleFontGetBookListItemTitleFont = null;
        fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE;
        fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE;
        // The providers are watched, so a change to one of them marks its bits dirty.
        updateRegistration(0, FontProviderINSTANCE);
        // The registration index must match the case in onFieldChange; 2 routes color changes to
        // onChangeColorProviderINSTANCE.
        updateRegistration(2, ColorProviderINSTANCE);

        // 0xa4 is bit 5 (title color), bit 2 (all of ColorProvider) or bit 7 (invalidate all).
        // safeUnbox turns a null Integer into 0.
        if ((dirtyFlags & 0xa4L) != 0) {
                // read colorProvider.bookListItemTitleColor
                bookListItemTitleColorGetBookListItemTitleColor = ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getBookListItemTitleColor());
        }
        // 0x91 covers bit 4 (author font), bit 0 (whole font provider) and bit 7.
        if ((dirtyFlags & 0x91L) != 0) {
                // read fontProvider.bookListItemAuthorFont
                bookListItemAuthorFontGetBookListItemAuthorFont = FontProviderINSTANCE.getBookListItemAuthorFont();
        }
        // 0xc4 covers bit 6 (author color), bit 2 and bit 7; a null color is unboxed to 0, as for
        // the title.
        if ((dirtyFlags & 0xc4L) != 0) {
                // read colorProvider.bookListItemAuthorColor
                bookListItemAuthorColorGetBookListItemAuthorColor = ViewDataBinding.safeUnbox(ColorProviderINSTANCE.getBookListItemAuthorColor());
        }
        // 0x89 covers bit 3 (title font), bit 0 and bit 7.
        if ((dirtyFlags & 0x89L) != 0) {
                // read fontProvider.bookListItemTitleFont
                bookListItemTitleFontGetBookListItemTitleFont = FontProviderINSTANCE.getBookListItemTitleFont();
        }
        // The setters reuse the masks of the reads above, so a setter runs only when its value was
        // just read. Example: if only the author color changed, the flags are 0x40. 0x40 & 0xc4 is
        // nonzero, while 0x40 & 0xa4, & 0x91 and & 0x89 are all zero, so only the author's
        // setTextColor runs.
        if ((dirtyFlags & 0xc4L) != 0) {
            this.bookListItemAuthor.setTextColor(bookListItemAuthorColorGetBookListItemAuthorColor);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            this.bookListItemAuthor.setTypeface(bookListItemAuthorFontGetBookListItemAuthorFont);
        }
        if ((dirtyFlags & 0xa4L) != 0) {
            this.bookListItemTitle.setTextColor(bookListItemTitleColorGetBookListItemTitleColor);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            this.bookListItemTitle.setTypeface(bookListItemTitleFontGetBookListItemTitleFont);
        }
        // Runs the overlay's pending bindings whatever the dirty bits were, within the same pass
        // as the row.
        executeBindingsOn(booklibraryBookCoverOverlay);
    }

    /**
     * Ignores both variableId and the value; nothing is stored and every call returns true.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

}
