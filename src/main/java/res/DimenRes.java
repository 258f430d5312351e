package res;

import com.mivonia.texttospeech.R;

/**
 * Dimension ids used outside layouts.
 */
public final class DimenRes {

    /** Size of the icons MenuUtils puts in front of popup menu titles. */
    public static final int menuIconSize = R.dimen.menu_icon_size;

    private DimenRes() {
    }
}
