package app.styles;

import com.mivonia.texttospeech.R;

/**
 * Attribute arrays for obtainStyledAttributes. Each array is the generated declare-styleable, whose
 * entries are sorted by attribute id; the attr names in res/values/attrs.xml carry a letter after
 * their prefix so that this sorted order is the index order the views read.
 */
public final class StyleableIds {

    /**
     * ChipsView: 0 strokeColor, 1 strokeWidth, 2 defaultColor, 3 iconSize, 4 padding,
     * 5 cornerRadius, 6 unselectedTextColor, 7 selectedTextColor, 8 textSize, 9 deselectable,
     * 10 selectable, 11 rippleColor.
     */
    public static final int[] chipsViewAttrs = R.styleable.ChipsView;

    /** HighlightTextView: 0 textHighlightColor, 1 highlightColor. */
    public static final int[] highlightTextViewAttrs = R.styleable.HighlightTextView;

    private StyleableIds() {
    }
}
