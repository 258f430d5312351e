package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mivonia.texttospeech.R;

/**
 * Button that shows a waiting text while a request runs (sign out, confirm forgot password).
 * Enabling and disabling stays with the caller.
 */
public class ProgressButton extends AppCompatButton {

    private CharSequence normalText;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showProgress() {
        if (normalText == null) {
            normalText = getText();
        }
        setText(R.string.please_wait);
    }

    public void hideProgress() {
        if (normalText != null) {
            setText(normalText);
            normalText = null;
        }
    }

    public boolean isShowingProgress() {
        return normalText != null;
    }
}
