/*
 * Inflates the search layout into itself when constructed and keeps its text field. Callers reach
 * the field through getEditText or the public field.
 */
package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivonia.texttospeech.R;

/**
 * Search box above the role list (fragment_select_role): an icon and a single-line text field.
 */
public class SearchViewLayout extends LinearLayout {

    public EditText editText;

    /**
     * Both shorter constructors chain to the three-argument one, so every path inflates the
     * layout.
     */
    public SearchViewLayout(Context context) {
        this(context, null);
    }

    public SearchViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated views as children of this layout, which
        // lets findViewById then find the text field.
        inflate(getContext(), R.layout.layout_search_view, this);
        editText = findViewById(R.id.search_edit_text);
    }

    public EditText getEditText() {
        return editText;
    }
}
