/*
 * Supplies list rows for a flat table of contents built from TocViewEntry items, one row per
 * entry. getView inflates a row or reuses a recycled one, keeping its two labels in a tag holder,
 * then styles the title by indentation level and colors both labels from the current Theme.
 * setTocEntries and setTheme replace state and call notifyDataSetChanged so the list redraws.
 */
package fi.selbenix.booklibraryui.books;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;

import java.util.List;

class TocViewAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // Reports zero rows until setTocEntries supplies a list.
        return mTocEntries != null ? mTocEntries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTocEntries != null ? mTocEntries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable across calls to setTocEntries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a row is reused, this fresh holder is replaced by the one stored in the row's tag.
        TocEntryViewHolder viewHolder = new TocEntryViewHolder();

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.toc_entry, parent, false);

            viewHolder.titleLabel = (TextView)convertView.findViewById(R.id.tocEntryTitleLabel);
            viewHolder.pageNumberLabel = (TextView)convertView.findViewById(R.id.tocEntryPageNumberLabel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TocEntryViewHolder)convertView.getTag();
        }

        Assertions.assertTrue(mTocEntries != null);
        TocViewEntry tocEntry = mTocEntries.get(position);
        viewHolder.titleLabel.setText(tocEntry.getTitle());
        // The layout params are changed in place; both branches set leftMargin so a recycled row
        // never keeps the previous entry's margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.titleLabel.getLayoutParams();
        if (tocEntry.getIndentationLevel() == 0) {
            viewHolder.titleLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            params.leftMargin = 0;
        } else {
            viewHolder.titleLabel.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // Example: indentation level 2 gives a left margin of 2 * 20 dp.
            params.leftMargin = tocEntry.getIndentationLevel() * mIndentationWidth;
        }
        if (tocEntry.getPageNumber() != null) {
            viewHolder.pageNumberLabel.setText(Integer.toString(tocEntry.getPageNumber()));
        } else {
            // Clearing the text stops a recycled row from showing the previous entry's page
            // number.
            viewHolder.pageNumberLabel.setText(null);
        }

        viewHolder.titleLabel.setTextColor(mTheme.getTocEntryTitleColor());
        // The mask keeps the RGB bits and ANDs the alpha byte with 0x66, so an opaque 0xFF202020
        // becomes 0x66202020.
        viewHolder.pageNumberLabel.setTextColor(mTheme.getTextColor() & TEXT_ALPHA_MASK);

        return convertView;
    }

    TocViewAdapter(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
        // Rows use the default theme until setTheme is called.
        mTheme = Theme.getDefaultTheme(layoutInflater.getContext());
        mIndentationWidth = (int)Helpers.convertDpToPixels(layoutInflater.getContext(), 20.0f);
    }

    void setTocEntries(List<TocViewEntry> tocEntries) {
        mTocEntries = tocEntries;
        notifyDataSetChanged();
    }

    void setTheme(Theme theme) {
        mTheme = theme;
        notifyDataSetChanged();
    }

    private static class TocEntryViewHolder {
        TextView titleLabel;
        TextView pageNumberLabel;
    }

    private static final int TEXT_ALPHA_MASK = 0x66FFFFFF;
    private final LayoutInflater mLayoutInflater;
    private List<TocViewEntry> mTocEntries;
    private final int mIndentationWidth;
    private Theme mTheme;
}
