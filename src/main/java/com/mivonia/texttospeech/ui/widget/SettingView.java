package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One settings choice: a title with an info icon, and below it a ChipsView of options of which one
 * is selected.
 */
public class SettingView extends LinearLayout {

    public final TextView titleView;
    public final ImageView infoView;
    public final ChipsView chipsView;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        infoView = new ImageView(context);
        infoView.setImageResource(android.R.drawable.ic_dialog_info);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        header.addView(infoView, new LayoutParams(size, size));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        chipsView = new ChipsView(context);
        // One option is chosen at a time: a tap on another chip unchecks the rest.
        chipsView.deselectable = false;
        addView(chipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** labels are shown; values are what the check listener and setSelected use. */
    public void setOptions(String[] labels, String[] values) {
        chipsView.setChips(labels, values, null);
    }

    public void setOnInfoClickListener(View.OnClickListener listener) {
        infoView.setOnClickListener(listener);
    }

    public void setOnChipCheckListener(ChipsView.OnChipCheckListener listener) {
        chipsView.setOnChipCheckListener(listener);
    }

    /** Selects the option with this value without calling the check listener. */
    public void setSelected(String value) {
        chipsView.setSelected(value);
    }
}
