/*
 * Shows a set of tappable labelled chips, laid out by a ConstraintLayout Flow inside an inflated
 * container, and tracks which chips are checked. setChips builds one TextView per label through
 * createChipView and stores it in a Chip together with its key and colour. Taps go through
 * onChipClicked, which restyles the view, updates the Chip's checked flag and calls the listener.
 * When deselectable is false, checking one chip unchecks the rest, so the view behaves as a single
 * choice; otherwise chips toggle independently. The chips list and the container are created in
 * readAttributes, which each constructor calls last.
 */
package com.mivonia.texttospeech.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mivonia.texttospeech.R;

import app.storage.DrawableFactory;
import app.storage.MenuUtils;
import app.styles.StyleableIds;

import java.util.ArrayList;
import java.util.List;

public class ChipsView
        extends FrameLayout {
    public OnChipCheckListener checkListener;
    public ConstraintLayout container;

    public Flow chipFlow;
    public List<Chip> chips;

    /**
     * Background colour given to every chip when setChips receives no colour array.
     */
    public int defaultColor = Color.GREEN;
    public int rippleColor = Color.RED;

    public int cornerRadius;
    public int strokeWidth;
    public int strokeColor = Color.WHITE;

    public int textSize;

    public int unselectedTextColor = Color.WHITE;
    public int selectedTextColor = Color.WHITE;

    public int padding;
    public int drawablePadding;

    public boolean selectable = true;
    /**
     * Controls two things: whether a tap can uncheck a checked chip, and, when false, whether
     * checking one chip unchecks all the others.
     */
    public boolean deselectable = true;
    /**
     * Shadows the view's own enabled state; setEnabled and isEnabled use only this field, and only
     * onChipClicked checks it.
     */
    public boolean enabled = true;

    /**
     * Extra horizontal room given only to unchecked chips; see setUncheckedStyle.
     */
    public final int extraPadding;
    public int iconSize;

    public interface OnChipCheckListener {
        public void onChipChecked(String key, String label, boolean checked);
    }

    public ChipsView(Context context) {
        super(context);

        // Pixel defaults derived from density, which readAttributes may then override. At density
        // 2 this gives a corner radius and padding of 16, a stroke of 4, a text size of 24, a
        // drawable padding of 8 and an icon size of 12.
        float density = MenuUtils.getDensity();
        this.cornerRadius = (int)(8 * density);
        this.strokeWidth = (int)(2 * density);
        this.textSize = (int)(12 * density);
        this.padding = cornerRadius;
        this.drawablePadding = padding / 2;
        this.extraPadding = getResources().getDimensionPixelSize(R.dimen.dp20);
        this.iconSize = (int)(6 * density);

        readAttributes(context, null, 0);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These are the same defaults as in the one-argument constructor; readAttributes must run
        // after them because it uses them as fallbacks.
        float density = MenuUtils.getDensity();
        this.cornerRadius = (int)(8 * density);
        this.strokeWidth = (int)(2 * density);
        this.textSize = (int)(12 * density);
        this.padding = cornerRadius;
        this.drawablePadding = padding / 2;
        this.extraPadding = getResources().getDimensionPixelSize(R.dimen.dp20);
        this.iconSize = (int)(6 * density);

        readAttributes(context, attrs, 0);
    }

    public ChipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These are the same defaults again, set before readAttributes for the same reason.
        float density = MenuUtils.getDensity();
        this.cornerRadius = (int)(8 * density);
        this.strokeWidth = (int)(2 * density);
        this.textSize = (int)(12 * density);
        this.padding = cornerRadius;
        this.drawablePadding = padding / 2;
        this.extraPadding = getResources().getDimensionPixelSize(R.dimen.dp20);
        this.iconSize = (int)(6 * density);

        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Creates the chip list, replaces the density defaults with any values found at the listed
     * attribute indexes, then inflates and attaches the container. padding is not recomputed from
     * cornerRadius here, so a corner radius set in XML leaves the padding unchanged.
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        chips = new ArrayList<>();
        TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, StyleableIds.chipsViewAttrs, defStyleAttr, 0);
        try {
            selectable = attrsArray.getBoolean(10, selectable);
            deselectable = attrsArray.getBoolean(9, deselectable);

            defaultColor = attrsArray.getColor(2, defaultColor);
            rippleColor = attrsArray.getColor(11, rippleColor);
            strokeColor = attrsArray.getColor(0, strokeColor);

            unselectedTextColor = attrsArray.getColor(6, unselectedTextColor);
            selectedTextColor = attrsArray.getColor(7, selectedTextColor);

            cornerRadius = attrsArray.getDimensionPixelSize(5, cornerRadius);
            strokeWidth = attrsArray.getDimensionPixelSize(1, strokeWidth);

            textSize = attrsArray.getDimensionPixelSize(8, textSize);
            // The drawable padding is always half of the chip padding
            drawablePadding = attrsArray.getDimensionPixelSize(4, padding);
            padding = drawablePadding;
            drawablePadding /= 2;
            iconSize = attrsArray.getDimensionPixelSize(3, iconSize);
        } finally {
            attrsArray.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The container is inflated with attachToRoot false and then added explicitly, so the
        // chips live in the ConstraintLayout rather than directly in this FrameLayout.
        container = (ConstraintLayout)inflater.inflate(R.layout.layout_chips_view, this, false);
        chipFlow = container.findViewById(R.id.flow);

        addView(container);
    }

    public void setOnChipCheckListener(OnChipCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * Each chip view is removed from both the container and the Flow's references before the list
     * is emptied, so neither keeps a stale entry.
     */
    public void clearChips() {
        for (Chip chip :
                chips) {
            container.removeView(chip.getView());
            chipFlow.removeView(chip.getView());
        }
        chips.clear();
    }

    /**
     * Builds a chip's TextView in its initial style. The click handler captures key, label and
     * colour, so later changes to the Chip's fields do not reach it.
     */
    public TextView createChipView(int order, final String key, final Context context,
                                      final String label, final int color, boolean checked) {
        final TextView chipView = new TextView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        chipView.setLayoutParams(layoutParams);

        if (checked)
            setCheckedStyle(context, chipView, color);
        else setUncheckedStyle(chipView, color);

        setRipple(chipView);

        chipView.setText(label);
        // textSize is already in pixels, and COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        chipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Flow refers to the views it lays out by id, so every chip gets a freshly generated id
        // before it is added.
        int chipId = View.generateViewId();
        chipView.setId(chipId);

        chipView.setTypeface(chipView.getTypeface(), Typeface.NORMAL);
        chipView.setOnClickListener(view -> onChipClicked(key, color, label, context, view));

        return chipView;
    }

    /**
     * The chip is looked up by key on every tap. The listener runs before the checked flag
     * changes, so getSelected called from inside the listener still reports the previous state.
     */
    private void onChipClicked(final String key, final int color, final String label,
                               final Context context, View chipView) {
        int index = indexOfChip(key);
        if (index >= 0 && enabled) {
            if (chips.get(index).isChecked()) {
                if (deselectable) {
                    setUncheckedStyle(chips.get(index).getView(), color);
                    if (checkListener != null)
                        checkListener.onChipChecked(key, label, false);
                }
            }
            else {
                setCheckedStyle(context, chips.get(index).getView(), color);
                // The other chips are unchecked without any listener calls; only the tapped chip
                // is reported.
                if (!deselectable)
                    uncheckOthers(index);
                if (checkListener != null)
                    checkListener.onChipChecked(key, label, true);
            }
            // A checked chip that cannot be deselected keeps its checked flag, as it keeps its look.
            if (deselectable || !chips.get(index).isChecked())
                chips.get(index).setChecked(!chips.get(index).isChecked());
        }
    }

    /**
     * Linear search by key using equals; returns the first matching index, or -1 if there is none.
     */
    public final int indexOfChip(String key) {
        for (int i = 0; i < chips.size(); ++i) {
            if (chips.get(i).getKey().equals(key))
                return i;
        }
        return -1;
    }

    /**
     * Checked look: the fill colour with a border of strokeColor and strokeWidth, rounded by
     * cornerRadius.
     */
    public final void applyStrokeBackground(View view, int color) {
        Drawable drawable = DrawableFactory.createBorderedBackground(color, strokeColor,
                strokeWidth, cornerRadius);
        view.setBackground(drawable);
    }

    public final void applyUncheckedBackground(View view, int color) {
        Drawable drawable = DrawableFactory.createRoundedBackground(color, cornerRadius);
        view.setBackground(drawable);
    }

    private void setRipple(View chipView) {
        // View.setForeground exists only from API 23, so earlier versions show no ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable rippleDrawable = DrawableFactory.createRippleDrawable(rippleColor, cornerRadius);
            chipView.setForeground(rippleDrawable);
        }
    }

    public final void setCheckedStyle(Context context, TextView chipView, int color) {
        applyStrokeBackground(chipView, color);
        // Puts the check icon at the start edge at its intrinsic size, with uniform padding on all
        // sides.
        chipView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_check_circle), null, null, null);
        chipView.setCompoundDrawablePadding(drawablePadding);
        chipView.setPadding(padding, padding, padding, padding);
        chipView.setTextColor(selectedTextColor);
    }

    public final void setUncheckedStyle(TextView chipView, int color) {
        applyUncheckedBackground(chipView, color);
        chipView.setTextColor(unselectedTextColor);
        chipView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Unchecked chips lose the icon, and their sides get extra room instead. With a padding of
        // 16, a drawable padding of 8 and an extraPadding of 40, each side gets 16 + 20 + 4 = 40,
        // while top and bottom stay at 16.
        chipView.setPadding(padding + extraPadding / 2 + drawablePadding / 2, padding,
                padding + extraPadding / 2 + drawablePadding / 2, padding);
    }

    /**
     * Restyles and clears every chip except the given index, whatever its current state, and makes
     * no listener calls.
     */
    public void uncheckOthers(int keepCheckedIndex) {
        for (int i = 0; i < chips.size(); ++i) {
            if (i == keepCheckedIndex) continue;
            setUncheckedStyle(chips.get(i).getView(), chips.get(i).getColor());
            chips.get(i).setChecked(false);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Replaces all chips; null or empty labels leave the view empty. keys, and colors when not
     * null, are indexed by the positions in labels, so they must be at least as long as labels.
     * Each chip view is added first to the container and then to the Flow, which positions it.
     */
    public void setChips(String[] labels, String[] keys, int[] colors) {
        clearChips();

        if (labels == null || labels.length < 1)
            return;

        for (int i = 0; i < labels.length; i++) {
            if (colors != null) {
                chips.add(new Chip(keys[i], createChipView(i, keys[i], getContext(),
                        labels[i], colors[i], false), labels[i], colors[i]));
            }
            else {
                chips.add(new Chip(keys[i], createChipView(i, keys[i], getContext(),
                        labels[i], defaultColor, false), labels[i], defaultColor));
            }
            container.addView(chips.get(i).getView());
            chipFlow.addView(chips.get(i).getView());
        }
    }

    /**
     * Returns the key of the first checked chip in list order, or null if no chip is checked; when
     * several chips are checked, only the first is reported.
     */
    public String getSelected() {
        for (int i = 0; i < chips.size(); ++i)
            if (Chip.isCheckedChip(chips.get(i)))
                return chips.get(i).getKey();
        return null;
    }

    /**
     * Checks the chip with this key without calling the listener. It returns early when the key
     * already matches the first checked chip and does nothing for an unknown key, so passing null
     * never clears a selection.
     */
    public void setSelected(String key) {
        final String oldChecked = getSelected();
        if (TextUtils.equals(key, oldChecked))
            return;

        int index;
        if ((index = indexOfChip(key)) >= 0) {
            if (!deselectable)
                uncheckOthers(index);
            setCheckedStyle(getContext(), chips.get(index).getView(), chips.get(index).getColor());
            chips.get(index).setChecked(true);
        }
    }

    /**
     * Holds one chip's key, label, view and colour along with its checked flag. getSelected and
     * tap handling read the flag, not the view's look.
     */
    public static class Chip implements Comparable<Chip> {
        public int order;
        public String text;
        public String key;
        public TextView view;
        public int color;
        public boolean checked;

        public Chip(String key, TextView view, String text, int color) {
            this.key = key;
            this.view = view;
            this.text = text;
            this.color = color;
        }

        @Override
        public int compareTo(Chip other) {
            return Integer.compare(getOrder(), other.getOrder());
        }

        public int getColor() {
            return color;
        }

        public String getKey() {
            return key;
        }

        public TextView getView() {
            return view;
        }

        public int getOrder() {
            return order;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public static boolean isCheckedChip(Chip chip) {
            return chip.checked;
        }
    }
}
