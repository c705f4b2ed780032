/*
 * Applies the shared FontProvider and ColorProvider values to one book list item: fonts and text
 * colours for the title, the author and the cover overlay title, a tint for five small icons, and
 * the background of the selected-item overlay. The constructor takes the inflated views from a
 * 19-slot array and ends with invalidateAll, which sets the full-rebind bit and asks for a rebind.
 * When a provider property changes, onFieldChange sets the dirty bit for that property.
 * executeBindings then takes and clears mDirtyFlags under the lock, reads only the values whose
 * bits are set, and writes them to the views. Last, it runs the bindings of the included cover
 * overlay.
 */
package fi.selbenix.booksappui.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booksappui.BR;

public class BooksappuiBookListItemBindingImpl extends BooksappuiBookListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The mapped views fill 19 slots, indices 0 to 18. The cover overlay layout is included
        // inside the view in slot 2, and its binding is stored in slot 13.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(2, 
            new String[] {"booklibraryui_book_cover_overlay"},
            new int[] {13},
            new int[] {R.layout.booklibraryui_book_cover_overlay});
        // Maps each of these view ids to a slot in the bindings array, so that mapBindings can
        // place them. For example, the progress overlay goes to slot 12 and the rating label to
        // slot 18.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booksappui_progress_overlay, 12);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booklibraryuiBookListItemCoverPositioningContainer, 14);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListItemCover, 15);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.bookListTitleContainer, 16);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booklibraryuiBookListItemRatingContainer, 17);
        sViewsWithIds.put(fi.selbenix.booksappui.R.id.booklibraryuiBookListItemRatingLabel, 18);
    }
    /**
     * Views in slots 0, 1 and 4 are held only in this class. mboundView4 receives the cover
     * overlay title font in executeBindings.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView4;

    public BooksappuiBookListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the 19-slot array that the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private BooksappuiBookListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 matches the three local field ids, 0 to 2, that onFieldChange handles. Slot 12 can
        // be null, and in that case the progress overlay binding passed up is null instead of
        // failing.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[16]
            , (fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[18]
            , bindings[12] != null ? BooklibraryuiProgressOverlayBinding.bind((android.view.View) bindings[12]) : null
            );
        // These views were located through their layout tags during mapBindings. Once each view is
        // held in a field, the tags are cleared.
        this.bookListItemAuthor.setTag(null);
        this.bookListItemTitle.setTag(null);
        this.bookListListenButton.setTag(null);
        this.bookListListenDiskButton.setTag(null);
        this.bookListReadButton.setTag(null);
        this.bookListReadDiskButton.setTag(null);
        // Links the included overlay binding to this one, so that its changes reach onFieldChange
        // as local field 1.
        setContainedBinding(this.booklibraryBookCoverOverlay);
        this.booklibraryuiBookListItemCoverContainer.setTag(null);
        this.booklibraryuiBookListItemCoverSelectedOverlay.setTag(null);
        this.booklibraryuiBookListItemRatingIcon.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        // Attaches this binding to the root view so it can be found again from that view.
        setRootTag(root);
        // Runs last, after every field is assigned, so the first rebind can safely write to every
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is bit 10, and every mask in executeBindings contains it, so the next pass
                // reads and applies all seven values. Plain assignment drops any other pending
                // bits, because the full rebind covers them.
                mDirtyFlags = 0x400L;
        }
        // The overlay's bindings are executed from executeBindingsOn, so it is invalidated here as
        // well.
        booklibraryBookCoverOverlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work counts if this binding has any dirty bit or the included overlay
            // reports pending bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (booklibraryBookCoverOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included overlay observes with the same lifecycle owner.
        booklibraryBookCoverOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration: 0 for FontProvider and 2 for
        // ColorProvider, with 1 for the included overlay. Returning false means no bit was set and
        // no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 1 :
                return onChangeBooklibraryBookCoverOverlay((fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding) object, fieldId);
            case 2 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        // _all sets bit 0, and all three font masks (0x409, 0x421, 0x411) contain it, so every
        // font is read again. A change to bookListItemTitleFont sets only 0x10, which matches only
        // 0x411, so only the title typeface is reapplied.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemAuthorFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooklibraryBookCoverOverlay(fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding BooklibraryuiBookCoverOverlay, int fieldId) {
        // Bit 1 is in none of the masks in executeBindings. Setting it still makes mDirtyFlags
        // nonzero, so hasPendingBindings returns true until the next pass.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        // _all sets bit 2, which appears in all four colour masks (0x484, 0x604, 0x504, 0x444), so
        // every colour is read again.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.librarySelectedItemOverlayBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemAuthorColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.smallIconTint) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives while the views
        // are being updated sets new bits for the next pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The providers are watched, so a change to one of them marks its bits dirty.
        updateRegistration(0, FontProvider.INSTANCE);
        updateRegistration(2, ColorProvider.INSTANCE);
        // Each local keeps its default unless its mask matches. The writes below use the same
        // masks, so a default is never pushed into a view.
        java.lang.Integer smallIconTintGetSmallIconTint = null;
        int bookListItemAuthorColorBooklibraryuiBookListItemAuthorColorGetValue = 0;
        java.lang.Integer librarySelectedItemOverlayBackgroundColorLibrarySelectedItemOverlayBackgroundColorGetValue = null;
        int bookListItemTitleColorBooklibraryuiBookListItemTitleColorGetValue = 0;
        Typeface bookListItemCoverOverlayTitleFontBooklibraryuiBookListItemCoverOverlayTitleFontGetValue = null;
        Typeface bookListItemAuthorFontBooklibraryuiBookListItemAuthorFontGetValue = null;
        Typeface bookListItemTitleFontBooklibraryuiBookListItemTitleFontGetValue = null;

        // 0x484 is bit 7 (title color), bit 2 (all of ColorProvider) or bit 10 (full rebind). The
        // other masks follow the same pattern with their own property and provider bits.
        if ((dirtyFlags & 0x484L) != 0) {
                // read ColorProvider.INSTANCE.bookListItemTitleColor
                bookListItemTitleColorBooklibraryuiBookListItemTitleColorGetValue = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getBookListItemTitleColor());
        }
        // 0x604 is bit 9 (small icon tint), bit 2 and bit 10.
        if ((dirtyFlags & 0x604L) != 0) {
                // read ColorProvider.INSTANCE.smallIconTint
                smallIconTintGetSmallIconTint = ColorProvider.INSTANCE.getSmallIconTint();
        }
        // 0x504 is bit 8 (author colour), bit 2 and bit 10. safeUnbox turns a null colour into 0,
        // which setTextColor takes as fully transparent.
        if ((dirtyFlags & 0x504L) != 0) {
                // read ColorProvider.INSTANCE.bookListItemAuthorColor
                bookListItemAuthorColorBooklibraryuiBookListItemAuthorColorGetValue = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getBookListItemAuthorColor());
        }
        // 0x444 is bit 6 (selected overlay background), bit 2 and bit 10.
        if ((dirtyFlags & 0x444L) != 0) {
                // read ColorProvider.INSTANCE.librarySelectedItemOverlayBackgroundColor
                librarySelectedItemOverlayBackgroundColorLibrarySelectedItemOverlayBackgroundColorGetValue = ColorProvider.INSTANCE.getLibrarySelectedItemOverlayBackgroundColor();
        }
        // 0x409 is bit 3 (cover overlay title font), bit 0 and bit 10.
        if ((dirtyFlags & 0x409L) != 0) {
                // read FontProvider.INSTANCE.bookListItemCoverOverlayTitleFont
                bookListItemCoverOverlayTitleFontBooklibraryuiBookListItemCoverOverlayTitleFontGetValue = FontProvider.INSTANCE.getBookListItemCoverOverlayTitleFont();
        }
        // 0x421 is bit 5 (author font), bit 0 and bit 10.
        if ((dirtyFlags & 0x421L) != 0) {
                // read FontProvider.INSTANCE.bookListItemAuthorFont
                bookListItemAuthorFontBooklibraryuiBookListItemAuthorFontGetValue = FontProvider.INSTANCE.getBookListItemAuthorFont();
        }
        // 0x411 is bit 4 (title font), bit 0 and bit 10.
        if ((dirtyFlags & 0x411L) != 0) {
                // read FontProvider.INSTANCE.bookListItemTitleFont
                bookListItemTitleFontBooklibraryuiBookListItemTitleFontGetValue = FontProvider.INSTANCE.getBookListItemTitleFont();
        }
        // Each write is guarded by the same mask as its read, so a view setter runs only when its
        // value was just fetched.
        if ((dirtyFlags & 0x504L) != 0) {
            this.bookListItemAuthor.setTextColor(bookListItemAuthorColorBooklibraryuiBookListItemAuthorColorGetValue);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            this.bookListItemAuthor.setTypeface(bookListItemAuthorFontBooklibraryuiBookListItemAuthorFontGetValue);
        }
        if ((dirtyFlags & 0x484L) != 0) {
            this.bookListItemTitle.setTextColor(bookListItemTitleColorBooklibraryuiBookListItemTitleColorGetValue);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            this.bookListItemTitle.setTypeface(bookListItemTitleFontBooklibraryuiBookListItemTitleFontGetValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            // setImageTintList exists only from API 21. On older versions the icons are left
            // untinted.
            if (getBuildSdkInt() >= 21) {

                // A separate single-colour state list is built for each of the five icons, all
                // from the same tint value.
                this.bookListListenButton.setImageTintList(Converters.convertColorToColorStateList(smallIconTintGetSmallIconTint));
                this.bookListListenDiskButton.setImageTintList(Converters.convertColorToColorStateList(smallIconTintGetSmallIconTint));
                this.bookListReadButton.setImageTintList(Converters.convertColorToColorStateList(smallIconTintGetSmallIconTint));
                this.bookListReadDiskButton.setImageTintList(Converters.convertColorToColorStateList(smallIconTintGetSmallIconTint));
                this.booklibraryuiBookListItemRatingIcon.setImageTintList(Converters.convertColorToColorStateList(smallIconTintGetSmallIconTint));
            }
        }
        if ((dirtyFlags & 0x444L) != 0) {
            // The colour is wrapped in a drawable and set as the background of the selected-item
            // overlay view.
            ViewBindingAdapter.setBackground(this.booklibraryuiBookListItemCoverSelectedOverlay, Converters.convertColorToDrawable(librarySelectedItemOverlayBackgroundColorLibrarySelectedItemOverlayBackgroundColorGetValue));
        }
        if ((dirtyFlags & 0x409L) != 0) {
            this.mboundView4.setTypeface(bookListItemCoverOverlayTitleFontBooklibraryuiBookListItemCoverOverlayTitleFontGetValue);
        }
        // Runs after this binding's own views are updated, so the included overlay applies its own
        // pending values in the same pass.
        executeBindingsOn(booklibraryBookCoverOverlay);
    }
    // dirty flag bits: 0 FontProvider.INSTANCE, 1 booklibraryBookCoverOverlay, 2 ColorProvider.INSTANCE,
    // 3-5 cover overlay title / title / author fonts, 6 selected item overlay background,
    // 7-9 title color / author color / small icon tint, 10 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
