package fi.selbenix.booklibraryui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booklibraryui.BR;

/**
 * Binds the cover overlay to the shared style providers: the overlay background, and the color
 * and font of its title and description. No layout variables are set; every value is read from
 * each provider's INSTANCE, and each property has its own dirty bit.
 */
public class BooklibraryuiBookCoverOverlayBindingImpl extends BooklibraryuiBookCoverOverlayBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, and every view with an id is also bound, so both tables are empty.
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * The root at slot 0, which has no id. It is kept so executeBindings can set its background.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BooklibraryuiBookCoverOverlayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root and the two tagged text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BooklibraryuiBookCoverOverlayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields: 0 is colors, 1 is fonts. The views follow the superclass parameter order.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.booklibraryuiBookListItemCoverOverlayDescription.setTag(null);
        this.booklibraryuiBookListItemCoverOverlayTitle.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 7 is part of every mask tested in executeBindings, so it forces all setters.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayDescriptionColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.bookListItemCoverOverlayDescriptionFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; a change during this pass is applied on the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The providers are watched, so a change to one of them marks its bits dirty.
        updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
        updateRegistration(1, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
        int bookListItemCoverOverlayBackgroundColorRead = 0;
        int bookListItemCoverOverlayTitleColorRead = 0;
        int bookListItemCoverOverlayDescriptionColorRead = 0;
        android.graphics.Typeface bookListItemCoverOverlayTitleFontRead = null;
        android.graphics.Typeface bookListItemCoverOverlayDescriptionFontRead = null;

        // Each mask is one property bit, its provider's bit 0 or 1, and bit 7 (full invalidate).
        if ((dirtyFlags & 0x85L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemCoverOverlayBackgroundColor()
                bookListItemCoverOverlayBackgroundColorRead = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemCoverOverlayBackgroundColor();
        }
        if ((dirtyFlags & 0x89L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemCoverOverlayTitleColor()
                bookListItemCoverOverlayTitleColorRead = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemCoverOverlayTitleColor();
        }
        if ((dirtyFlags & 0x91L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemCoverOverlayDescriptionColor()
                bookListItemCoverOverlayDescriptionColorRead = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getBookListItemCoverOverlayDescriptionColor();
        }
        if ((dirtyFlags & 0xa2L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemCoverOverlayTitleFont()
                bookListItemCoverOverlayTitleFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemCoverOverlayTitleFont();
        }
        if ((dirtyFlags & 0xc2L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemCoverOverlayDescriptionFont()
                bookListItemCoverOverlayDescriptionFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getBookListItemCoverOverlayDescriptionFont();
        }
        if ((dirtyFlags & 0x85L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(bookListItemCoverOverlayBackgroundColorRead));
        }
        if ((dirtyFlags & 0x89L) != 0) {

            this.booklibraryuiBookListItemCoverOverlayTitle.setTextColor(bookListItemCoverOverlayTitleColorRead);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            this.booklibraryuiBookListItemCoverOverlayDescription.setTextColor(bookListItemCoverOverlayDescriptionColorRead);
        }
        if ((dirtyFlags & 0xa2L) != 0) {

            this.booklibraryuiBookListItemCoverOverlayTitle.setTypeface(bookListItemCoverOverlayTitleFontRead);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.booklibraryuiBookListItemCoverOverlayDescription.setTypeface(bookListItemCoverOverlayDescriptionFontRead);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;/* flag mapping
        flag 0 (0x1L): colorProvider
        flag 1 (0x2L): fontProvider
        flag 2 (0x4L): colorProvider.bookListItemCoverOverlayBackgroundColor
        flag 3 (0x8L): colorProvider.bookListItemCoverOverlayTitleColor
        flag 4 (0x10L): colorProvider.bookListItemCoverOverlayDescriptionColor
        flag 5 (0x20L): fontProvider.bookListItemCoverOverlayTitleFont
        flag 6 (0x40L): fontProvider.bookListItemCoverOverlayDescriptionFont
        flag 7 (0x80L): null
    flag mapping end*/
}
