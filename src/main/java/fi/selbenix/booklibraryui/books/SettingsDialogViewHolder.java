/*
 * Holds the settings dialog's views and restyles them for a chosen font index and theme.
 * updateViews is the entry point. It stores the selected font index, colors the background and
 * labels, gives every button a freshly built rounded background, and scrolls the horizontal font
 * strip to center the selected button. That scroll depends on measured widths. The constructor
 * therefore registers a one-shot global layout listener that repeats the scroll, without
 * animation, after the first layout, using the index stored by then. themeButtons and themes are
 * parallel arrays, so button i stands for themes[i].
 */
package fi.selbenix.booklibraryui.books;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;

class SettingsDialogViewHolder {
    SettingsDialogViewHolder(View contentView, HorizontalScrollView fontSizeButtonScrollView, LinearLayout fontSizeButtonContainer, TextView fontSizeLabel, TextView themesLabel, Button[] fontSizeButtons, Button[] themeButtons, Theme[] themes) {
        mContentView = contentView;
        mFontSizeButtonScrollView = fontSizeButtonScrollView;
        mFontSizeButtonContainer = fontSizeButtonContainer;
        mFontSizeLabel = fontSizeLabel;
        mThemesLabel = themesLabel;
        mFontSizeButtons = fontSizeButtons;
        mThemeButtons = themeButtons;
        mThemes = themes;

        Context context = contentView.getContext();
        // Corner radii stay as fractional pixels; the stroke width is truncated to whole pixels
        // because setStroke takes an int.
        mFontCornerRadius = Helpers.convertDpToPixels(context, 3.0f);
        mThemeCornerRadius = Helpers.convertDpToPixels(context, 6.0f);
        mStrokeWidth = (int)Helpers.convertDpToPixels(context, 2.0f);

        // Before the first layout, getWidth and getLeft return 0, so a scroll computed earlier in
        // updateViews lands in the wrong place. This listener redoes the scroll once sizes exist,
        // and it removes itself so it runs only once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Uses the last index stored by updateViews, or 0 if updateViews has not run yet.
                updateFontSizeButtonScrollView(mSelectedFontIndex, false);
            }
        });
    }

    /**
     * fontIndex must be a valid index into mFontSizeButtons, or the array access in
     * updateFontSizeButtonScrollView throws. It is stored first so the deferred layout callback
     * scrolls to the latest selection.
     */
    void updateViews(int fontIndex, Theme theme, boolean animateChanges) {
        mSelectedFontIndex = fontIndex;
        mContentView.setBackgroundColor(theme.getAuxiliaryViewBackgroundColor());
        mFontSizeLabel.setTextColor(theme.getTextColor());
        mThemesLabel.setTextColor(theme.getTextColor());
        updateFontSizeButtons(fontIndex, theme);
        updateFontSizeButtonScrollView(fontIndex, animateChanges);
        updateThemeButtons(theme);
    }

    private void updateFontSizeButtonScrollView(int fontIndex, boolean animateChanges) {
        Button selectedFontButton = mFontSizeButtons[fontIndex];

        // Scroll so that the selected font button is centered in the scroll view.
        // Don't scroll past the container's padding on either side.
        int containerLeftPadding = mFontSizeButtonContainer.getPaddingLeft();
        int containerRightPadding = mFontSizeButtonContainer.getPaddingRight();
        int scrollViewWidth = mFontSizeButtonScrollView.getWidth();
        int containerWidth = mFontSizeButtonContainer.getWidth();
        // Example: a 300 px scroll view and a 40 px button whose left edge is at 500 give 500 -
        // (300 - 40) / 2 = 370, which puts the button's center at the view's center.
        int idealScrollX = selectedFontButton.getLeft() - (scrollViewWidth - selectedFontButton.getWidth()) / 2;
        int finalScrollX = idealScrollX;
        // Example: a button at left 50 gives 50 - 130 = -80; with a left container padding of 16
        // this is clamped to -16.
        if (idealScrollX < -containerLeftPadding) {
            finalScrollX = -containerLeftPadding;
        } else if ((idealScrollX + scrollViewWidth) > (containerWidth + containerRightPadding)) {
            finalScrollX = (containerWidth + containerRightPadding) - scrollViewWidth;
        }
        if (animateChanges) {
            Interpolator interpolator = new AccelerateDecelerateInterpolator();

            int currentScrollX = mFontSizeButtonScrollView.getScrollX();
            // Animates the scrollX property from the current offset to the target over 200 ms,
            // easing in and out.
            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(mFontSizeButtonScrollView, "scrollX", currentScrollX, finalScrollX);
            scrollAnimator.setDuration(200);
            scrollAnimator.setInterpolator(interpolator);
            scrollAnimator.start();
        } else {
            // Jumps immediately; the first-layout callback always takes this path.
            mFontSizeButtonScrollView.scrollTo(finalScrollX, 0);
        }
    }

    private void updateFontSizeButtons(int fontIndex, Theme theme) {
        for (int i = 0; i < mFontSizeButtons.length; ++i) {
            Button button = mFontSizeButtons[i];

            boolean selected = (i == fontIndex);
            // All font buttons share the theme's page color and stroke width; only the selected
            // one gets the selected border color.
            button.setBackground(createButtonBackground(mFontCornerRadius, theme.getPageColor(), mStrokeWidth, selected ? theme.getSelectedButtonBorderColor() : theme.getButtonBorderColor()));
            button.setTextColor(theme.getTextColor());
        }
    }

    private void updateThemeButtons(Theme selectedTheme) {
        // Parallel arrays: button i must correspond to mThemes[i].
        Assertions.assertTrue(mThemeButtons.length == mThemes.length);

        for (int i = 0; i < mThemeButtons.length; ++i) {
            Button button = mThemeButtons[i];
            Theme theme = mThemes[i];
            // Compared by identifier, so a selectedTheme that is a different object with the same
            // identifier still counts as selected.
            boolean selected = theme.getIdentifier().equals(selectedTheme.getIdentifier());
            // Each theme button previews its own theme's page and text colors. Only the selected
            // one gets a border, drawn in the selected theme's border color; the others get stroke
            // width 0 and color 0.
            button.setBackground(createButtonBackground(mThemeCornerRadius, theme.getPageColor(), selected ? mStrokeWidth : 0, selected ? selectedTheme.getSelectedButtonBorderColor() : 0));
            button.setTextColor(theme.getTextColor());
        }
    }

    /**
     * Builds a new drawable on every call, so no two buttons share mutable drawable state.
     */
    private static Drawable createButtonBackground(float cornerRadius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private final View mContentView;
    private final HorizontalScrollView mFontSizeButtonScrollView;
    private final LinearLayout mFontSizeButtonContainer;
    private final TextView mFontSizeLabel;
    private final TextView mThemesLabel;
    private final Button[] mFontSizeButtons;
    private final Button[] mThemeButtons;
    private final Theme[] mThemes;
    /**
     * Last index passed to updateViews; 0 until the first call.
     */
    private int mSelectedFontIndex = 0;
    private final int mStrokeWidth;
    private final float mFontCornerRadius;
    private final float mThemeCornerRadius;
}
