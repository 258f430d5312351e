/*
 * Builds the comparison table in code from a DefaultContent. setContent clears the old rows, adds
 * a header row, and then adds one row per token allowance, comparing the free content with the
 * basic-subscription content. addRow lays out each row as three weighted cells made by cell. Token
 * counts pass through format before they are shown.
 */
package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.texttospeech.R;

import org.mivonia.commonlibrary.model.Content;
import org.mivonia.commonlibrary.model.DefaultContent;

/**
 * The free versus premium table: one row per token allowance (premium and pro voices, reading and
 * export), with the free user's and the subscriber's limit side by side.
 */
public class SubscriptionContentView extends LinearLayout {

    public SubscriptionContentView(Context context) {
        this(context, null);
    }

    public SubscriptionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContent(DefaultContent content) {
        // Clearing first lets setContent be called again without stacking duplicate rows. Null
        // content leaves the view empty.
        removeAllViews();
        if (content == null) {
            return;
        }
        Content free = content.getFreeContent();
        Content premium = content.getBasicSubsContent();
        addRow(getContext().getString(R.string.subs_content_plan), getContext().getString(R.string.subs_content_free),
                getContext().getString(R.string.subs_content_premium), true);
        // If either plan's content is missing, only the header row remains.
        if (free == null || premium == null) {
            return;
        }
        addRow(getContext().getString(R.string.subs_content_premium_read),
                format(free.getPremiumReadTokens()), format(premium.getPremiumReadTokens()), false);
        addRow(getContext().getString(R.string.subs_content_premium_export),
                format(free.getPremiumExportTokens()), format(premium.getPremiumExportTokens()), false);
        addRow(getContext().getString(R.string.subs_content_pro_read),
                format(free.getProReadTokens()), format(premium.getProReadTokens()), false);
        addRow(getContext().getString(R.string.subs_content_pro_export),
                format(free.getProExportTokens()), format(premium.getProExportTokens()), false);
    }

    /** A negative count (Content.UN_LIMIT_TOKEN) or Long.MAX_VALUE reads as unlimited. */
    public String format(long tokens) {
        // For example, 500 shows "500" and 0 shows "0", while -1 or Long.MAX_VALUE shows the
        // unlimited string.
        return tokens >= 0 && tokens < Long.MAX_VALUE ? String.valueOf(tokens) : getContext().getString(R.string.unlimited);
    }

    private void addRow(String label, String free, String premium, boolean header) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Each cell has zero width and a weight of 2, 1 or 1, so the label takes half the row and
        // each plan column a quarter.
        row.addView(cell(label, 2f, Gravity.START, header));
        row.addView(cell(free, 1f, Gravity.CENTER, header));
        row.addView(cell(premium, 1f, Gravity.CENTER, header));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView cell(String text, float weight, int gravity, boolean header) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        // Converts 6dp to pixels for the screen density. At density 2.0 that is 12 px, with any
        // fraction truncated by the cast.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        // Only the header row's cells are bold.
        if (header) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }
}
