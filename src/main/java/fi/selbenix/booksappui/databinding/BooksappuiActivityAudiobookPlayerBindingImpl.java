/*
 * Keeps the audiobook player screen's colors, tints, fonts and drawables in step with four
 * provider singletons. The constructor collects the layout's views into a 31-slot array, passes
 * most of them to the superclass and sets the dirty bit that every update mask includes. When a
 * provider property changes, onFieldChange sends it to one of four onChange methods, which set
 * that property's bit in mDirtyFlags and return true so a rebind is scheduled. executeBindings
 * takes and clears those bits, registers the providers again, re-reads only the dirty properties
 * and applies them to the views. The methods here touch mDirtyFlags only inside
 * synchronized(this).
 */
package fi.selbenix.booksappui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.booksappui.BR;
import fi.selbenix.booksappui.R;

/**
 * Binds the player layout to the provider singletons; it declares no layout variables, so
 * everything it shows comes from ColorProvider, DrawableProvider, FontProvider and
 * ColorStateListProvider.
 */
public class BooksappuiActivityAudiobookPlayerBindingImpl extends BooksappuiActivityAudiobookPlayerBinding {

    /**
     * Null because the layout has no included sub-layouts, so mapBindings has no nested bindings
     * to build.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps resource ids of views that take no binding expressions to their slots in the bindings
     * array, so mapBindings can find them by id.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;

        // Slots 21 to 30 are filled by id lookup; slots 0 to 20 belong to views that carry binding
        // tags in the layout. Both ranges must fit inside the 31 slots passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.audiobooksTopContainer, 21);
        sViewsWithIds.put(R.id.audiobooksBlurredCover, 22);
        sViewsWithIds.put(R.id.container, 23);
        sViewsWithIds.put(R.id.audiobooksCoverImage, 24);
        sViewsWithIds.put(R.id.audiobooksAuthorLabel, 25);
        sViewsWithIds.put(R.id.audiobooksBookTitleLabel, 26);
        sViewsWithIds.put(R.id.audiobooksSleepTimerButton, 27);
        sViewsWithIds.put(R.id.audiobooksSleepTimerLabel, 28);
        sViewsWithIds.put(R.id.audiobooksSeekBarContainer, 29);
        sViewsWithIds.put(R.id.audiobooksTocDrawer, 30);
    }
    /**
     * Slot 1 of the bindings array; the superclass has no field for it, so this class keeps it and
     * sets its background from the player background color.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    /**
     * Public entry point: mapBindings walks the view tree under root and fills a 31-element array,
     * indexed by tag number or by the sViewsWithIds table, which the private constructor then
     * unpacks.
     */
    public BooksappuiActivityAudiobookPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled bindings array and sorts its views into superclass fields, clears their
     * tags, and ties the binding to root.
     */
    private BooksappuiActivityAudiobookPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields, matching the four updateRegistration slots
        // 0 to 3 in executeBindings. The casts must follow the superclass constructor's parameter
        // order; one index out of place gives a ClassCastException or a view in the wrong field.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[25]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[24]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.SeekBar) bindings[11]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[28]
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.ListView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[23]
            );
        // The tagged views have their layout tags cleared once mapBindings has found them, so the
        // tags are free for other use.
        this.audiobooksCloseButton.setTag(null);
        this.audiobooksCoverGradient.setTag(null);
        this.audiobooksDrawerLayout.setTag(null);
        this.audiobooksForwardButton.setTag(null);
        this.audiobooksNoConnectionContainer.setTag(null);
        this.audiobooksNoConnectionLabel.setTag(null);
        this.audiobooksPlayPauseButton.setTag(null);
        this.audiobooksPositionSeekBar.setTag(null);
        this.audiobooksRewindButton.setTag(null);
        this.audiobooksSeekBarPositionLabel.setTag(null);
        this.audiobooksSeekBarRemainingLabel.setTag(null);
        this.audiobooksSeekBarTotalTimeRemainingLabel.setTag(null);
        this.audiobooksSleepTimerIconButton.setTag(null);
        this.audiobooksSpeedButton.setTag(null);
        this.audiobooksTocButton.setTag(null);
        this.audiobooksTocHeader.setTag(null);
        this.audiobooksTocHeaderProgress.setTag(null);
        this.audiobooksTocHeaderRemaining.setTag(null);
        this.audiobooksTocView.setTag(null);
        this.audiobooksTrackTitleLabel.setTag(null);
        // The only tagged view without a superclass field, kept here and cleared the same way as
        // the others.
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Ties this binding to root so the binding can be looked up from that view later.
        setRootTag(root);
        // Sets bit 22 and requests a rebind, so the first executeBindings pass fills every view.
        invalidateAll();
    }

    /**
     * Replaces the flags instead of OR-ing into them: bit 22 alone is enough, because every update
     * mask in executeBindings includes 0x400000.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment also replaces the all-ones starting value of mDirtyFlags when
                // the constructor calls this method.
                mDirtyFlags = 0x400000L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set; this layout has no included bindings to
     * ask as well.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so nothing is stored for any id; the method still returns
     * true for each call, whatever id or value it gets.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * The local field ids 0 to 3 are the slots the providers are registered under in
     * executeBindings; changing one side without the other sends a change to the wrong handler.
     * Any other id returns false and causes no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorProvider) object, fieldId);
            case 1 :
                return onChangeDrawableProviderINSTANCE((fi.selbenix.booklibraryui.binding.DrawableProvider) object, fieldId);
            case 2 :
                return onChangeFontProviderINSTANCE((fi.selbenix.booklibraryui.binding.FontProvider) object, fieldId);
            case 3 :
                return onChangeColorStateListProviderINSTANCE((fi.selbenix.booklibraryui.binding.ColorStateListProvider) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a ColorProvider property change into a dirty bit: BR._all sets the provider bit 0x1,
     * which every color mask includes, and each named property sets only its own bit. Example: a
     * playerMainTintColor change sets 0x20, which matches mask 0x400021, so only the eight tint
     * updates run again. Property ids not listed here return false and request no rebind.
     */
    private boolean onChangeColorProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorProvider ColorProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.playerPlayerBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.playerMainTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarThumbTintColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.playerNoConnectionBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.playerNoConnectionColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocBackgroundColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderProgressColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderRemainingColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same scheme for DrawableProvider: BR._all sets 0x2, and the cover gradient and seek bar
     * drawable set 0x1000 and 0x2000; other ids return false.
     */
    private boolean onChangeDrawableProviderINSTANCE(fi.selbenix.booklibraryui.binding.DrawableProvider DrawableProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.playerCoverBackgroundGradient) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBar) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same scheme for FontProvider: BR._all sets 0x4, which reaches all seven font masks, and each
     * of the seven fonts sets one bit from 0x4000 to 0x100000.
     */
    private boolean onChangeFontProviderINSTANCE(fi.selbenix.booklibraryui.binding.FontProvider FontProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.playerSpeedButtonFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSleepTimerFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTotalTimeRemainingFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarPositionFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == BR.playerSeekBarRemainingFont) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == BR.playerTocProgressHeaderRemaining) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * ColorStateListProvider has one watched property, which sets bit 0x200000; BR._all sets 0x8.
     * Both reach only the track title text color update.
     */
    private boolean onChangeColorStateListProviderINSTANCE(fi.selbenix.booklibraryui.binding.ColorStateListProvider ColorStateListProviderINSTANCE, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.audiobooksTotalTimeRemaining) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies only the provider values whose bits are dirty, reading each value once and then
     * setting it on every view that uses it.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives while views are
        // being updated sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The providers are watched, so a change to one of them marks its bits dirty.
        updateRegistration(0, fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE);
        updateRegistration(1, fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE);
        updateRegistration(2, fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE);
        updateRegistration(3, fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE);
        // These defaults are only placeholders: each value is assigned under the same mask that
        // guards its later use, so a view never receives a value that was not read in this pass.
        int playerTocProgressHeaderRemainingColorRead = 0;
        android.content.res.ColorStateList playerTotalTimeRemainingColorRead = null;
        int playerNoConnectionColorRead = 0;
        android.graphics.Typeface playerTocProgressHeaderRemainingRead = null;
        int playerSeekBarThumbTintColorRead = 0;
        int playerTocProgressHeaderProgressColorRead = 0;
        android.graphics.Typeface playerSeekBarRemainingFontRead = null;
        android.graphics.drawable.GradientDrawable playerCoverBackgroundGradientRead = null;
        android.graphics.Typeface playerTotalTimeRemainingFontRead = null;
        android.graphics.drawable.LayerDrawable playerSeekBarRead = null;
        android.graphics.Typeface playerSpeedButtonFontRead = null;
        android.graphics.Typeface playerTocProgressHeaderProgressRead = null;
        int playerMainTintColorRead = 0;
        java.lang.Integer playerPlayerBackgroundColorRead = null;
        android.graphics.Typeface playerSleepTimerFontRead = null;
        java.lang.Integer playerTocBackgroundColorRead = null;
        android.graphics.Typeface playerSeekBarPositionFontRead = null;
        java.lang.Integer playerNoConnectionBackgroundColorRead = null;


        // Each mask is one property bit, its provider's bit and bit 22. Example: 0x400801 = 0x800
        // (playerTocProgressHeaderRemainingColor, flag 11) | 0x1 (colorProvider) | 0x400000 (full
        // invalidate). safeUnbox turns a null Integer into 0, so a missing color becomes 0x00000000
        // instead of throwing.
        if ((dirtyFlags & 0x400801L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderRemainingColor()
                java.lang.Integer playerTocProgressHeaderRemainingColorBoxed = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderRemainingColor();
                // read androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderRemainingColor())
                playerTocProgressHeaderRemainingColorRead = androidx.databinding.ViewDataBinding.safeUnbox(playerTocProgressHeaderRemainingColorBoxed);
        }
        // Example for a font: 0x440004 = 0x40000 (playerSeekBarRemainingFont, flag 18) | 0x4
        // (fontProvider) | 0x400000, so the typeface is read again on its own change, on any
        // FontProvider-wide change or on a full invalidate.
        if ((dirtyFlags & 0x440004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSeekBarRemainingFont()
                playerSeekBarRemainingFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSeekBarRemainingFont();
        }
        if ((dirtyFlags & 0x410004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTotalTimeRemainingFont()
                playerTotalTimeRemainingFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTotalTimeRemainingFont();
        }
        if ((dirtyFlags & 0x408004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSleepTimerFont()
                playerSleepTimerFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSleepTimerFont();
        }
        if ((dirtyFlags & 0x400401L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderProgressColor()
                java.lang.Integer playerTocProgressHeaderProgressColorBoxed = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderProgressColor();
                // read androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocProgressHeaderProgressColor())
                playerTocProgressHeaderProgressColorRead = androidx.databinding.ViewDataBinding.safeUnbox(playerTocProgressHeaderProgressColorBoxed);
        }
        // Drawables and typefaces are object references passed straight to the views; no unboxing
        // step applies to them.
        if ((dirtyFlags & 0x402002L) != 0) {

                // read fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getPlayerSeekBar()
                playerSeekBarRead = fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getPlayerSeekBar();
        }
        // The background colors for the player, the TOC and the no-connection container stay as
        // Integer here, without safeUnbox, and are later turned into drawables by
        // Converters.convertColorToDrawable.
        if ((dirtyFlags & 0x400011L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerPlayerBackgroundColor()
                playerPlayerBackgroundColorRead = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerPlayerBackgroundColor();
        }
        if ((dirtyFlags & 0x400021L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerMainTintColor()
                java.lang.Integer playerMainTintColorBoxed = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerMainTintColor();
                // read androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerMainTintColor())
                playerMainTintColorRead = androidx.databinding.ViewDataBinding.safeUnbox(playerMainTintColorBoxed);
        }
        if ((dirtyFlags & 0x420004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSeekBarPositionFont()
                playerSeekBarPositionFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSeekBarPositionFont();
        }
        // 0x500004 is flag 20 (0x100000) with the FontProvider bit and bit 22.
        if ((dirtyFlags & 0x500004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocProgressHeaderRemaining()
                playerTocProgressHeaderRemainingRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocProgressHeaderRemaining();
        }
        if ((dirtyFlags & 0x400201L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocBackgroundColor()
                playerTocBackgroundColorRead = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerTocBackgroundColor();
        }
        if ((dirtyFlags & 0x400081L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionBackgroundColor()
                playerNoConnectionBackgroundColorRead = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionBackgroundColor();
        }
        if ((dirtyFlags & 0x400101L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionColor()
                java.lang.Integer playerNoConnectionColorBoxed = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionColor();
                // read androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerNoConnectionColor())
                playerNoConnectionColorRead = androidx.databinding.ViewDataBinding.safeUnbox(playerNoConnectionColorBoxed);
        }
        // 0x600008 is flag 21 (0x200000), the ColorStateListProvider bit 0x8 and bit 22; the
        // ColorStateList read here later colors the track title text.
        if ((dirtyFlags & 0x600008L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE.getAudiobooksTotalTimeRemaining()
                playerTotalTimeRemainingColorRead = fi.selbenix.booklibraryui.binding.ColorStateListProvider.INSTANCE.getAudiobooksTotalTimeRemaining();
        }
        if ((dirtyFlags & 0x401002L) != 0) {

                // read fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getPlayerCoverBackgroundGradient()
                playerCoverBackgroundGradientRead = fi.selbenix.booklibraryui.binding.DrawableProvider.INSTANCE.getPlayerCoverBackgroundGradient();
        }
        if ((dirtyFlags & 0x480004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocProgressHeaderProgress()
                playerTocProgressHeaderProgressRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerTocProgressHeaderProgress();
        }
        if ((dirtyFlags & 0x400041L) != 0) {

                // read fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSeekBarThumbTintColor()
                java.lang.Integer playerSeekBarThumbTintColorBoxed = fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSeekBarThumbTintColor();
                // read androidx.databinding.ViewDataBinding.safeUnbox(fi.selbenix.booklibraryui.binding.ColorProvider.INSTANCE.getPlayerSeekBarThumbTintColor())
                playerSeekBarThumbTintColorRead = androidx.databinding.ViewDataBinding.safeUnbox(playerSeekBarThumbTintColorBoxed);
        }
        if ((dirtyFlags & 0x404004L) != 0) {

                // read fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSpeedButtonFont()
                playerSpeedButtonFontRead = fi.selbenix.booklibraryui.binding.FontProvider.INSTANCE.getPlayerSpeedButtonFont();
        }
        // The main tint feeds eight updates: image tints on the close, forward, play/pause, rewind
        // and TOC buttons, drawable tints on the sleep timer icon and speed buttons, and the speed
        // button's text color.
        if ((dirtyFlags & 0x400021L) != 0) {

            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.audiobooksCloseButton, playerMainTintColorRead);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.audiobooksForwardButton, playerMainTintColorRead);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.audiobooksPlayPauseButton, playerMainTintColorRead);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.audiobooksRewindButton, playerMainTintColorRead);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setDrawableTint(this.audiobooksSleepTimerIconButton, playerMainTintColorRead);
            this.audiobooksSpeedButton.setTextColor(playerMainTintColorRead);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setDrawableTint(this.audiobooksSpeedButton, playerMainTintColorRead);
            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setImageViewTint(this.audiobooksTocButton, playerMainTintColorRead);
        }
        if ((dirtyFlags & 0x401002L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.audiobooksCoverGradient, playerCoverBackgroundGradientRead);
        }
        // The Integer color becomes a drawable through Converters.convertColorToDrawable before it
        // is set as the container background.
        if ((dirtyFlags & 0x400081L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.audiobooksNoConnectionContainer, androidx.databinding.adapters.Converters.convertColorToDrawable(playerNoConnectionBackgroundColorRead));
        }
        if ((dirtyFlags & 0x400101L) != 0) {

            this.audiobooksNoConnectionLabel.setTextColor(playerNoConnectionColorRead);
        }
        // The no-connection label and the seek bar position label share the
        // playerSeekBarPositionFont typeface, so changing that font changes both.
        if ((dirtyFlags & 0x420004L) != 0) {

            this.audiobooksNoConnectionLabel.setTypeface(playerSeekBarPositionFontRead);
            this.audiobooksSeekBarPositionLabel.setTypeface(playerSeekBarPositionFontRead);
        }
        if ((dirtyFlags & 0x402002L) != 0) {

            this.audiobooksPositionSeekBar.setProgressDrawable(playerSeekBarRead);
        }
        if ((dirtyFlags & 0x400041L) != 0) {

            fi.selbenix.booklibraryui.binding.BindingStaticProvider.setSeekBarThumbTint(this.audiobooksPositionSeekBar, playerSeekBarThumbTintColorRead);
        }
        if ((dirtyFlags & 0x440004L) != 0) {

            this.audiobooksSeekBarRemainingLabel.setTypeface(playerSeekBarRemainingFontRead);
        }
        // The total time remaining label and the track title label both take
        // playerTotalTimeRemainingFont.
        if ((dirtyFlags & 0x410004L) != 0) {

            this.audiobooksSeekBarTotalTimeRemainingLabel.setTypeface(playerTotalTimeRemainingFontRead);
            this.audiobooksTrackTitleLabel.setTypeface(playerTotalTimeRemainingFontRead);
        }
        if ((dirtyFlags & 0x408004L) != 0) {

            this.audiobooksSleepTimerIconButton.setTypeface(playerSleepTimerFontRead);
        }
        if ((dirtyFlags & 0x404004L) != 0) {

            this.audiobooksSpeedButton.setTypeface(playerSpeedButtonFontRead);
        }
        // The TOC header and the TOC list share one background color, applied to both in the same
        // step.
        if ((dirtyFlags & 0x400201L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.audiobooksTocHeader, androidx.databinding.adapters.Converters.convertColorToDrawable(playerTocBackgroundColorRead));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.audiobooksTocView, androidx.databinding.adapters.Converters.convertColorToDrawable(playerTocBackgroundColorRead));
        }
        if ((dirtyFlags & 0x400401L) != 0) {

            this.audiobooksTocHeaderProgress.setTextColor(playerTocProgressHeaderProgressColorRead);
        }
        if ((dirtyFlags & 0x480004L) != 0) {

            this.audiobooksTocHeaderProgress.setTypeface(playerTocProgressHeaderProgressRead);
        }
        if ((dirtyFlags & 0x400801L) != 0) {

            this.audiobooksTocHeaderRemaining.setTextColor(playerTocProgressHeaderRemainingColorRead);
        }
        if ((dirtyFlags & 0x500004L) != 0) {

            this.audiobooksTocHeaderRemaining.setTypeface(playerTocProgressHeaderRemainingRead);
        }
        // The track title gets its text color as a ColorStateList from ColorStateListProvider, not
        // as an int from ColorProvider.
        if ((dirtyFlags & 0x600008L) != 0) {

            this.audiobooksTrackTitleLabel.setTextColor(playerTotalTimeRemainingColorRead);
        }
        // Colors the frame held in mboundView1 with the player background color, the only view in
        // this method that the superclass does not expose.
        if ((dirtyFlags & 0x400011L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, androidx.databinding.adapters.Converters.convertColorToDrawable(playerPlayerBackgroundColorRead));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;/* flag mapping
        flag  0 (0x1L): colorProvider
        flag  1 (0x2L): drawableProvider
        flag  2 (0x4L): fontProvider
        flag  3 (0x8L): colorStateListProvider
        flag  4 (0x10L): colorProvider.playerPlayerBackgroundColor
        flag  5 (0x20L): colorProvider.playerMainTintColor
        flag  6 (0x40L): colorProvider.playerSeekBarThumbTintColor
        flag  7 (0x80L): colorProvider.playerNoConnectionBackgroundColor
        flag  8 (0x100L): colorProvider.playerNoConnectionColor
        flag  9 (0x200L): colorProvider.playerTocBackgroundColor
        flag 10 (0x400L): colorProvider.playerTocProgressHeaderProgressColor
        flag 11 (0x800L): colorProvider.playerTocProgressHeaderRemainingColor
        flag 12 (0x1000L): drawableProvider.playerCoverBackgroundGradient
        flag 13 (0x2000L): drawableProvider.playerSeekBar
        flag 14 (0x4000L): fontProvider.playerSpeedButtonFont
        flag 15 (0x8000L): fontProvider.playerSleepTimerFont
        flag 16 (0x10000L): fontProvider.playerTotalTimeRemainingFont
        flag 17 (0x20000L): fontProvider.playerSeekBarPositionFont
        flag 18 (0x40000L): fontProvider.playerSeekBarRemainingFont
        flag 19 (0x80000L): fontProvider.playerTocProgressHeaderProgress
        flag 20 (0x100000L): fontProvider.playerTocProgressHeaderRemaining
        flag 21 (0x200000L): colorStateListProvider.audiobooksTotalTimeRemaining
        flag 22 (0x400000L): null
    flag mapping end*/
}
