/*
 * Forwards to ContextCompat.checkSelfPermission and returns its result,
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission check on a context (ContextCompat.checkSelfPermission).
 */
public class ContextPermissions {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
