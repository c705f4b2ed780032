package fi.selbenix.booksappui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.selbenix.booksappui.R;

/**
 * settings_layout_item has no binding expressions: icon, title and click listener are set from
 * code, so nothing is observed and executeBindings has nothing to apply.
 */
public class SettingsLayoutItemBindingImpl extends SettingsLayoutItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id and no expression get fixed slots after the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_item_icon, 1);
        sViewsWithIds.put(R.id.settings_item_title, 2);
    }
    /**
     * The row itself, slot 0, found by its layout tag. It has no id and so no public field.
     */
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * 0x1 is a full refresh. Starting at -1 sets every bit, so the first pass runs.
     */
    private long mDirtyFlags = -1;

    public SettingsLayoutItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count: the root and the two views in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SettingsLayoutItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed local fields, so the count is 0.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag the layout used to locate the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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
        // The layout declares no variables. Every id is reported as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Read and cleared under the lock like the other Impl classes; no view depends on it.
            mDirtyFlags = 0;
        }
    }
}
