/*
 * Builds and shows the app's alert dialogs; all of them go through showDialog except the rename
 * dialog, which builds its own layout. Every path first checks that the context is non-null and
 * not a finishing activity, and returns null instead of showing, so callers must allow a null
 * result. The login, payment and update prompts differ only in their texts and positive action:
 * opening LoginActivity, starting SubscriptionActivity, or opening the store listing.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.LoginActivity;
import com.mivonia.texttospeech.activity.SubscriptionActivity;

import app.storage.AppUtils;

/**
 * The app's dialogs. Button listeners get the pressed button as their View; a null or empty button
 * text leaves that button out, and an icon or extra layout of -1 means none.
 */
public class AlertDialogs {

    /**
     * Rejects null contexts and activities that are finishing; any other non-null context passes,
     * including non-activity contexts.
     */
    private static boolean isAlive(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    public static AlertDialog showDialog(Context context, int iconRes, String positive, String negative,
                                         String title, String message, int extraLayoutRes, boolean cancelable,
                                         View.OnClickListener onPositive, View.OnClickListener onNegative) {
        if (!isAlive(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (iconRes != -1) {
            builder.setIcon(iconRes);
        }
        if (extraLayoutRes != -1) {
            builder.setView(extraLayoutRes);
        }
        if (!TextUtils.isEmpty(positive)) {
            // Adapts the DialogInterface click to a View listener by looking up the pressed button
            // on the dialog. A null listener still leaves a button that only dismisses the dialog.
            builder.setPositiveButton(positive, (dialog, which) -> {
                if (onPositive != null) {
                    onPositive.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (onNegative != null) {
                    onNegative.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
        }
        // show() creates and displays the dialog and returns it, so the caller can keep a
        // reference to dismiss it later.
        return builder.show();
    }

    public static AlertDialog showConfirmDialog(Context context, int iconRes, String title, String message,
                                                View.OnClickListener onConfirm) {
        if (!isAlive(context)) {
            return null;
        }
        // Fixed OK and Cancel labels, no icon override beyond iconRes, no extra layout,
        // cancelable; Cancel has no action beyond closing.
        return showDialog(context, iconRes, context.getString(R.string.btn_ok), context.getString(R.string.btn_cancel),
                title, message, -1, true, onConfirm, null);
    }

    /** A message with an OK button. */
    public static AlertDialog showMessage(Context context, String message) {
        if (!isAlive(context)) {
            return null;
        }
        // A null negative text drops the second button, leaving only OK, which has no action
        // beyond closing.
        return showDialog(context, -1, context.getString(R.string.btn_ok), null, null, message, -1, true, null, null);
    }

    public static AlertDialog showError(Context context, String message) {
        // Errors look exactly like plain messages.
        return showMessage(context, message);
    }

    public static AlertDialog show(Context context, int messageRes) {
        if (!isAlive(context)) {
            return null;
        }
        // The check runs before getString because a null context would throw there.
        return showMessage(context, context.getString(messageRes));
    }

    /** Asks before a rewarded ad is shown; onConfirm runs on OK. */
    public static AlertDialog showAuthDialog(Context context, View.OnClickListener onConfirm) {
        if (!isAlive(context)) {
            return null;
        }
        return showDialog(context, -1, context.getString(R.string.btn_ok), context.getString(R.string.btn_no),
                context.getString(R.string.advertisements), context.getString(R.string.store_ad_prompt), -1, true,
                onConfirm, null);
    }

    /**
     * An edit box holding name. OK hands the trimmed text to onRename; Cancel, Back or a touch
     * outside calls onCancel. With showOption a "don't ask again" box is shown whose changes go to
     * onOptionChanged.
     */
    public static AlertDialog showRenameDialog(Context context, String name, boolean showOption,
                                               Consumer<String> onRename,
                                               DialogInterface.OnCancelListener onCancel,
                                               CompoundButton.OnCheckedChangeListener onOptionChanged) {
        if (!isAlive(context)) {
            return null;
        }
        // 20 dp converted to pixels; at density 3.0 this gives 60 px. The top padding is half of
        // that (30 px) and the bottom padding is 0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        EditText editText = new EditText(context);
        // Giving the input and the check box fixed ids lets Android save and restore their state
        // when the dialog's window is recreated.
        editText.setId(R.id.store_rename_input);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(name);
        // Selecting all on focus means typing replaces the suggested name instead of appending to
        // it.
        editText.setSelectAllOnFocus(true);
        layout.addView(editText);

        if (showOption) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setId(R.id.store_rename_option);
            checkBox.setText(R.string.store_do_not_ask_again);
            // The listener is attached before the box is shown; with a null listener, changes are
            // ignored.
            checkBox.setOnCheckedChangeListener(onOptionChanged);
            layout.addView(checkBox);
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.store_rename_title)
                .setView(layout)
                .setOnCancelListener(onCancel)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    if (onRename != null) {
                        onRename.accept(editText.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    public static AlertDialog showLoginRequired(Activity activity) {
        return showLoginDialog(activity, R.string.request_login, R.string.require_login_message);
    }

    public static AlertDialog showLoginExpired(Activity activity) {
        return showLoginDialog(activity, R.string.warning, R.string.login_expire_detail);
    }

    public static AlertDialog showLoginElsewhere(Activity activity) {
        return showLoginDialog(activity, R.string.warning, R.string.login_in_elsewhere);
    }

    private static AlertDialog showLoginDialog(Activity activity, int titleRes, int messageRes) {
        if (!isAlive(activity)) {
            return null;
        }
        // Only the Login button acts; Cancel just closes, and the title and message resources
        // choose which of the three login prompts is shown.
        return showDialog(activity, -1, activity.getString(R.string.login), activity.getString(R.string.btn_cancel),
                activity.getString(titleRes), activity.getString(messageRes), -1, true,
                v -> activity.startActivity(new Intent(activity, LoginActivity.class)), null);
    }

    public static AlertDialog showPaymentRequired(Activity activity) {
        if (!isAlive(activity)) {
            return null;
        }
        // The Subscription button starts the subscription screen from the activity that showed the
        // dialog.
        return showDialog(activity, -1, activity.getString(R.string.subscription), activity.getString(R.string.btn_cancel),
                activity.getString(R.string.warning), activity.getString(R.string.request_payment_detail), -1, true,
                v -> SubscriptionActivity.start(activity), null);
    }

    public static AlertDialog showUpdateRequired(Activity activity) {
        if (!isAlive(activity)) {
            return null;
        }
        // Cancel closes the dialog without any further action.
        return showDialog(activity, -1, activity.getString(R.string.btn_ok), activity.getString(R.string.btn_cancel),
                activity.getString(R.string.warning), activity.getString(R.string.update_to_latest_version), -1, true,
                v -> AppUtils.openPlayStore(activity), null);
    }
}
