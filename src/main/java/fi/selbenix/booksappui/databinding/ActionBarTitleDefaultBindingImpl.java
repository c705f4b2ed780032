/*
 * Keeps the action bar title font, title color and button tint in step with the shared
 * FontProvider and ColorProvider instances. A provider change reported to onFieldChange sets bits
 * in mDirtyFlags. executeBindings later takes and clears those bits, reads only the provider
 * values whose bits are set and pushes them to the views. Bit layout: 0x1 all of FontProvider, 0x2
 * all of ColorProvider, 0x4 title font, 0x8 tint, 0x10 title color, 0x20 full refresh. Every read
 * and write of mDirtyFlags happens under the binding's own lock.
 */
package fi.selbenix.booksappui.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booklibraryui.binding.BindingStaticProvider;
import fi.selbenix.booklibraryui.binding.ColorProvider;
import fi.selbenix.booklibraryui.binding.FontProvider;
import fi.selbenix.booksappui.BR;

public class ActionBarTitleDefaultBindingImpl extends ActionBarTitleDefaultBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Holds the pending-update bits. It starts with every bit set, but the constructor's
     * invalidateAll replaces that with 0x20.
     */
    private long mDirtyFlags = -1;


    public ActionBarTitleDefaultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's four views into an array whose indexes the private
        // constructor casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActionBarTitleDefaultBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of watched objects, matching slots 0 and 1 used by updateRegistration
        // and onFieldChange.
        super(bindingComponent, root, 2
            , (LinearLayout) bindings[0]
            , (ImageButton) bindings[1]
            , (ImageButton) bindings[3]
            , (TextView) bindings[2]
            );
        // The tags only served to locate the views during mapping and are cleared afterwards.
        this.actionBarContent.setTag(null);
        this.backButton.setTag(null);
        this.booklibraryuiActionBarRightButton.setTag(null);
        this.titleDefaultTitle.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so every view gets its provider values without waiting for a
        // provider change.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 alone triggers every update, because each mask in executeBindings contains it:
            // 0x25, 0x2a and 0x32.
            mDirtyFlags = 0x20L;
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
        // No variable is stored: the id and value are ignored, and the call reports true for any
        // input.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is FontProvider.INSTANCE and 1
        // is ColorProvider.INSTANCE. A true result means a bit was set.
        switch (localFieldId) {
            case 0 :
                return onChangeFontProviderINSTANCE((FontProvider) object, fieldId);
            case 1 :
                return onChangeColorProviderINSTANCE((ColorProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFontProviderINSTANCE(FontProvider FontProviderINSTANCE, int fieldId) {
        // BR._all means the whole object changed, so the broad bit 0x1 is set. That bit appears
        // only in mask 0x25, so it refreshes the title font and nothing else.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarTitleFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Example: a change to defaultActionBarTitleColor sets 0x10, which matches only mask 0x32. The
     * next pass re-reads that color and calls setTextColor, while font and tint stay untouched.
     */
    private boolean onChangeColorProviderINSTANCE(ColorProvider ColorProviderINSTANCE, int fieldId) {
        // The broad bit 0x2 lies in both 0x32 and 0x2a, so it refreshes the title color and both
        // button tints.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.actionBarButtonTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.defaultActionBarTitleColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed under the lock. A change that arrives while this method runs
        // sets new bits for the following pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The providers are watched, so a change to one of them marks its bits dirty.
        updateRegistration(0, FontProvider.INSTANCE);
        updateRegistration(1, ColorProvider.INSTANCE);
        Typeface actionBarTitleFont = null;
        // These defaults are never applied, because each value is written to a view only under the
        // same mask that read it.
        int actionBarButtonTintColor = 0;
        int defaultActionBarTitleColor = 0;

        // 0x25 is the title-font bit 0x4, all of FontProvider 0x1 or a full refresh 0x20.
        if ((dirtyFlags & 0x25L) != 0) {
                // read FontProvider.INSTANCE.getActionBarTitleFont()
                actionBarTitleFont = FontProvider.INSTANCE.getActionBarTitleFont();
        }
        if ((dirtyFlags & 0x32L) != 0) {
                // read ColorProvider.INSTANCE.getDefaultActionBarTitleColor()
                defaultActionBarTitleColor = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getDefaultActionBarTitleColor());
        }
        if ((dirtyFlags & 0x2aL) != 0) {
                // read ColorProvider.INSTANCE.getActionBarButtonTintColor()
                actionBarButtonTintColor = ViewDataBinding.safeUnbox(ColorProvider.INSTANCE.getActionBarButtonTintColor());
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            // Both image buttons share one tint value, read once per pass.
            BindingStaticProvider.setImageViewTint(this.backButton, actionBarButtonTintColor);
            BindingStaticProvider.setImageViewTint(this.booklibraryuiActionBarRightButton, actionBarButtonTintColor);
        }
        if ((dirtyFlags & 0x32L) != 0) {
                this.titleDefaultTitle.setTextColor(defaultActionBarTitleColor);
        }
        if ((dirtyFlags & 0x25L) != 0) {
                this.titleDefaultTitle.setTypeface(actionBarTitleFont);
        }
    }
}
