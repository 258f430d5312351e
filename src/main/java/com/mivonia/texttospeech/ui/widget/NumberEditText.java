/*
 * A number picker made of an inflated layout with plus and minus buttons around a digits-only text
 * field. The buttons step the current value by one within minValue and maxValue by rewriting the
 * text. Every text change, whether typed, stepped or set through setValue, passes through
 * ValueTextWatcher. The watcher clamps out-of-range values, enables each button only while a step
 * in its direction is possible, and reports the value to the listener.
 */
package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivonia.texttospeech.R;

import logging.Logger;

public class  NumberEditText extends LinearLayout {
    /**
     * 最大值
     */
    public int maxValue = 999;
    /**
     * 最小值
     */
    public int minValue = 0;
    /**
     * 加号
     */
    public ImageView addButton;
    /**
     * 减号
     */
    public ImageView subButton;
    /**
     * 输入框
     */
    public EditText editText;

    public OnValueChangedListener listener;

    public interface OnValueChangedListener {
        void onValueChanged(NumberEditText neb, int currentValue);
    }

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument LinearLayout constructor needs API 21 or later.
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * 初始化
     */
    public final void initViews() {
        inflate(getContext(), R.layout.edit_text_controller, this);
        addButton = findViewById(R.id.btn_add);
        subButton = findViewById(R.id.btn_sub);
        editText = findViewById(R.id.edit_text);

        addButton.setOnClickListener(new ButtonClickListener());
        subButton.setOnClickListener(new ButtonClickListener());
        // Only digits are accepted, so a negative value cannot be typed.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        editText.addTextChangedListener(new ValueTextWatcher());
    }

    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Skips setText when the field already shows this value, which avoids a watcher call and a
     * cursor reset. The value is not clamped here; with the default bounds, 5000 is turned into
     * 999 by the watcher.
     */
    public void setValue(long value) {
        if (editText.getText() != null) {
            String strValue = String.valueOf(value);
            String currentText = editText.getText().toString();
            if (strValue.equals(currentText))
                return;
        }
        editText.setText(String.valueOf(value));
    }

    /**
     * Empty text reads as 0. Text that does not parse as a long is logged and also read as 0, and
     * a long outside the int range is narrowed by the cast.
     */
    private int getCurrentNumber() {
        int currentNumber = 0;
        try {
            if (editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())) {
                currentNumber = (int) Long.parseLong(editText.getText().toString());
            }
        } catch (Throwable e) {
            Logger.error("NumberEditText", e.getCause());
        }
        return currentNumber;
    }

    /**
     * 加减监听
     */
    public class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Any view other than addButton counts as the minus button. The new text triggers the
            // watcher, which updates both buttons and notifies the listener.
            int number = getCurrentNumber();
            if (v == addButton) {
                if (number < maxValue) {
                    editText.setText(String.valueOf(++number));
                    Editable etext = editText.getText();
                    // 设置输入框当前光标的位置
                    editText.setSelection(etext.toString().length());
                }
            } else {
                if (number > minValue) {
                    editText.setText(String.valueOf(--number));
                    Editable etext = editText.getText();
                    // 设置输入框当前光标的位置
                    editText.setSelection(etext.toString().length());
                }
            }
        }
    }

    /**
     * 文本值变化监听
     */
    public class ValueTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int number = getCurrentNumber();
            if (number > maxValue || number < minValue) {
                // The watcher detaches itself while rewriting, so its own setText does not
                // re-enter it, and the listener gets a single call with the clamped value. Typing
                // 1500 with the default bounds leaves 999; empty text reads as 0 and is left as it
                // is.
                editText.removeTextChangedListener(this);
                number = number > maxValue ? maxValue : minValue;
                editText.setText(String.valueOf(number));
                editText.addTextChangedListener(this);
                Editable etext = editText.getText();
                //设置输入框当前光标的位置
                editText.setSelection(etext.toString().length());
            }
            // With the default bounds, the plus button is disabled at 999 and the minus button at
            // 0.
            addButton.setEnabled(number < maxValue);
            subButton.setEnabled(number > minValue);
            if (listener != null) {
                listener.onValueChanged(NumberEditText.this, number);
            }
        }
    }
}
