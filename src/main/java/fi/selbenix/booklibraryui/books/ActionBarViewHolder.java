/*
 * Holds the reader's toolbar and its table-of-contents button, title label and settings button,
 * recolors them from a Theme, and fades the toolbar in or out. The toolbar's current alpha decides
 * whether it counts as shown, so a toggle reads that alpha and animates to the opposite end.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import javax.annotation.Nonnull;

class ActionBarViewHolder {
    private static final int ACTION_BAR_FADE_DURATION_MILLIS = 200;

    @Nonnull private final Toolbar mActionBar;
    @Nonnull private final ImageButton mTocButton;
    @Nonnull private final TextView mTitleLabel;
    @Nonnull private final TextView mSettingsButton;

    ActionBarViewHolder(@Nonnull Toolbar actionBar,
                        @Nonnull ImageButton tocButton,
                        @Nonnull TextView titleLabel,
                        @Nonnull TextView settingsButton) {
        mActionBar = actionBar;
        mTocButton = tocButton;
        mTitleLabel = titleLabel;
        mSettingsButton = settingsButton;
    }

    int getActionBarHeight() {
        return mActionBar.getHeight();
    }

    void updateViews(@Nonnull Theme theme, @Nonnull String title) {
        mActionBar.setBackground(new ColorDrawable(theme.getAuxiliaryViewBackgroundColor()));
        // The title is rewritten only while its label is shown, so a hidden label keeps its old
        // text.
        if (mTitleLabel.getVisibility() == View.VISIBLE) {
            mTitleLabel.setText(coloredString(title, theme.getInactiveColor()));
        }
        mTocButton.setColorFilter(theme.getControlTintColor());
        mSettingsButton.setTextColor(theme.getControlTintColor());
    }

    @Nonnull
    private static SpannableString coloredString(@Nonnull String text, int color) {
        SpannableString result = new SpannableString(text);
        // The span runs from 0 to the string's length, covering the whole title; an empty title
        // gets an empty span.
        result.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    void toggleActionBarVisibility() {
        toggleActionBarVisibility(!isActionBarVisible());
    }

    void toggleActionBarVisibility(boolean visible) {
        // Only alpha is animated, so the toolbar's visibility flag is unchanged and
        // getActionBarHeight keeps returning its laid-out height.
        mActionBar.animate().alpha(visible ? 1.0f : 0.0f).setDuration(ACTION_BAR_FADE_DURATION_MILLIS);
    }

    private boolean isActionBarVisible() {
        // Any alpha above 0.1 counts as shown. Partway through a fade-out at alpha 0.5, a toggle
        // fades to 0; at 0.05 the toolbar counts as hidden, so a toggle fades it to 1.
        return mActionBar.getAlpha() > 0.1;
    }
}
