/*
 * Builds a settings dialog with no title bar, holding one font-size button per requested size and
 * one button per theme; every button passes its clicks to the caller's Listener.
 * createSettingsDialog inflates the layout and fills it through createFontSizeButtons and
 * createThemeButtons. Both of those style their buttons with getButton. It then positions the
 * window and pairs the dialog with a SettingsDialogViewHolder that later restyles those same
 * buttons. The dialog is returned inside Result without being shown.
 */
package fi.selbenix.booklibraryui.books;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

class SettingsDialogCreator {
    private static final int FONT_BUTTON_SIZE_DIP = 40;
    private static final int FONT_BUTTON_PADDING_DIP = 2;
    /**
     * Text size in sp of the first font button; each later button is 2 sp larger.
     */
    private static final float SMALLEST_FONT_SIZE = 11;
    private static final int THEME_BUTTON_SIZE_DIP = 70;
    private static final int THEME_BUTTON_PADDING_DIP = 4;
    private static final float THEME_FONT_SIZE = 13;

    /**
     * fontSizes is a count of buttons, not a size, so onSelectedFontSize receives indexes 0 to
     * fontSizes - 1. The themes array fixes the theme button order and is handed to the view
     * holder, so button i stands for themes[i]. initialTopMarginPixel becomes the window's
     * vertical offset from its top gravity.
     */
    static Result createSettingsDialog(Context context, Theme[] themes, int initialTopMarginPixel, int fontSizes, boolean rightToLeft, final Listener listener) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView below, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = View.inflate(context, R.layout.book_settings_layout, null);

        HorizontalScrollView fontSizeButtonScrollView = (HorizontalScrollView)contentView.findViewById(R.id.fontSizeButtonScrollView);

        LinearLayout fontSizeButtonContainer = (LinearLayout)contentView.findViewById(R.id.fontSizeButtonContainer);
        Button[] fontSizeButtons = createFontSizeButtons(fontSizeButtonContainer, fontSizes, listener);

        LinearLayout themeButtonContainer = (LinearLayout)contentView.findViewById(R.id.themeButtonContainer);
        Button[] themeButtons = createThemeButtons(context.getResources(), themeButtonContainer, themes, listener);

        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing this flag stops the content behind the dialog from being dimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog always hugs the top. In right-to-left mode it is centered horizontally;
            // otherwise it is pinned to the right edge.
            layoutParams.gravity = Gravity.TOP | (rightToLeft ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
            layoutParams.y = initialTopMarginPixel;
            window.setAttributes(layoutParams);
        }

        SettingsDialogViewHolder viewHolder = new SettingsDialogViewHolder(
            contentView,
            fontSizeButtonScrollView,
            fontSizeButtonContainer,
            (TextView)contentView.findViewById(R.id.fontSizeLabel),
            (TextView)contentView.findViewById(R.id.themesLabel),
            fontSizeButtons,
            themeButtons,
            themes
        );

        return new Result(dialog, viewHolder);
    }

    /**
     * Pairs the dialog with its view holder; the private constructor means only
     * createSettingsDialog creates one.
     */
    static class Result {
        private Result(Dialog dialog, SettingsDialogViewHolder viewHolder) {
            this.dialog = dialog;
            this.viewHolder = viewHolder;
        }

        final Dialog dialog;
        final SettingsDialogViewHolder viewHolder;
    }

    /**
     * Called from the buttons' click handlers; fontSizeIndex is the button's position in the
     * strip, not a size in sp.
     */
    interface Listener {
        void onSelectedTheme(Theme theme);
        void onSelectedFontSize(int fontSizeIndex);
    }

    private static Button[] createFontSizeButtons(LinearLayout buttonContainer, int fontSizes, final Listener listener) {
        Context context = buttonContainer.getContext();
        // The dp sizes are converted once to whole pixels, truncated, and shared by all buttons.
        int buttonSizePixels = (int)Helpers.convertDpToPixels(context, FONT_BUTTON_SIZE_DIP);
        int buttonPaddingPixels = (int)Helpers.convertDpToPixels(context, FONT_BUTTON_PADDING_DIP);

        Button[] buttons = new Button[fontSizes];
        for (int i = 0; i < fontSizes; ++i) {
            // Sizes grow linearly: index 0 is 11 sp, and index 3 is 11 + 2 * 3 = 17 sp.
            float fontSize = SMALLEST_FONT_SIZE + 2 * i;

            // Copied into a final local so each anonymous listener captures its own iteration's
            // index.
            final int fontSizeIndex = i;
            // Every font button shows the same sample text and differs only in text size.
            Button button = getButton(context, "Aa", buttonSizePixels, buttonPaddingPixels, fontSize);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectedFontSize(fontSizeIndex);
                }
            });
            buttonContainer.addView(button);
            buttons[i] = button;
        }
        return buttons;
    }

    private static Button[] createThemeButtons(Resources resources, LinearLayout buttonContainer, Theme[] themes, final Listener listener) {
        Context context = buttonContainer.getContext();
        int buttonSizePixels = (int)Helpers.convertDpToPixels(context, THEME_BUTTON_SIZE_DIP);
        int buttonPaddingPixels = (int)Helpers.convertDpToPixels(context, THEME_BUTTON_PADDING_DIP);

        Button[] buttons = new Button[themes.length];
        for (int i = 0; i < themes.length; ++i) {
            final Theme theme = themes[i];

            // The four built-in themes get localized labels; any other theme shows its raw
            // identifier.
            String themeName = getNameForTheme(resources, theme);
            Button button = getButton(context, themeName, buttonSizePixels, buttonPaddingPixels, THEME_FONT_SIZE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectedTheme(theme);
                }
            });
            buttonContainer.addView(button);
            buttons[i] = button;
        }
        return buttons;
    }

    /**
     * Matches by identifier string, not object identity, against Theme.white(), sepia(), dark()
     * and black(). An unmatched theme is logged as an error and its identifier is returned as the
     * visible name.
     */
    private static String getNameForTheme(Resources resources, Theme theme) {
        String themeId = theme.getIdentifier();
        if (themeId.equals(Theme.white().getIdentifier())) {
            return resources.getString(R.string.theme_name_white);
        } else if (themeId.equals(Theme.sepia().getIdentifier())) {
            return resources.getString(R.string.theme_name_sepia);
        } else if (themeId.equals(Theme.dark().getIdentifier())) {
            return resources.getString(R.string.theme_name_dark);
        } else if (themeId.equals(Theme.black().getIdentifier())) {
            return resources.getString(R.string.theme_name_black);
        }
        Log.error("Unknown theme '" + themeId + "', '" + theme + "'.");
        return themeId;
    }

    /**
     * Produces square buttons of buttonSize by buttonSize pixels with a buttonPadding margin on
     * the left and right, so neighbouring buttons sit 2 * buttonPadding apart.
     */
    private static Button getButton(Context context, String buttonText, int buttonSize, int buttonPadding, float textSizeSp) {
        Button button = new Button(context);
        button.setText(buttonText);
        button.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // Without a transformation method the text appears exactly as given, even where the button
        // theme would apply an all-caps transformation.
        button.setTransformationMethod(null);
        button.setPadding(0, 0, 0, 0);
        // Zeroing the padding and minimum sizes stops Button defaults from overriding the small
        // explicit size set in the layout params.
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Removing the state list animator drops the default press animation, such as elevation
        // changes.
        button.setStateListAnimator(null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.setMargins(buttonPadding, 0, buttonPadding, 0);
        button.setLayoutParams(layoutParams);

        return button;
    }
}
