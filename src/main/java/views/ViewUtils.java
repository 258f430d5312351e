package views;

import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /** Sets the visibility only when it differs; a null view is ignored. */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
