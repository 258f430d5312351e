/*
 * An EditText that stores a highlight range, a line and an index, each -1 until set, plus two
 * highlight colours read from styled attributes when the view is built.
 */
package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.styles.StyleableIds;

public class HighlightTextView extends AppCompatEditText {
    public int highlightStart = -1;
    public int highlightEnd = -1;
    public int highlightLine = -1;
    public int highlightIndex = -1;
    public int textHighlightColor = Color.RED;
    public int highlightColor = Color.RED;
    public Rect bounds = new Rect();

    public HighlightTextView(Context context) {
        this(context, null);
    }

    public HighlightTextView(Context context, AttributeSet attr) {
        // Falls back to the platform editTextStyle, so the view keeps the usual EditText look.
        this(context, attr, android.R.attr.editTextStyle);
    }

    public HighlightTextView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);

        // No defStyleAttr is passed here, so only the XML tag and the theme can supply these two
        // colours.
        TypedArray attrArray = context.obtainStyledAttributes(attr, StyleableIds.highlightTextViewAttrs);

        textHighlightColor = attrArray.getColor(0, textHighlightColor);
        highlightColor = attrArray.getColor(1, highlightColor);
        attrArray.recycle();
    }

    @Override
    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }
}
