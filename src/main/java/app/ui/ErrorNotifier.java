/*
 * Turns an error code and optional message into user feedback: a dialog on the activity when it
 * can still show one, otherwise a toast with duration 3000 built from the application context.
 * Codes -6 and -10000 are dropped silently. A fixed set of codes maps to dedicated dialogs or
 * string resources. Any other code shows the caller's message only if that message is non-empty.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.SpeechApplication;

import dialog.AlertDialogs;
import toast.ToastUtils;

import org.mivonia.voicelibrary.tts.EngineType;

/**
 * 错误提示
 */
public class ErrorNotifier {

    /**
     * A null, destroyed or finishing activity counts as not alive, which sends every branch of
     * showError to its toast fallback.
     */
    public static boolean isActivityAlive(Activity activity) {
        return null != activity && !activity.isDestroyed() && !activity.isFinishing();
    }

    public static void showError( Activity activity, int errorCode, String message) {

        // -10000 is what ResponseCallback.reportCancelled reports for a cancel whose tag lacks the
        // "-10001" mark, so those cancellations raise no dialog or toast here.
        if( errorCode == -6 || errorCode == -10000 ) {
            return;
        }

        if (errorCode == -10003) {

            if (isActivityAlive(activity)) {
                AlertDialogs.showLoginRequired(activity);
            } else {
                // The toast text is the request_login_detail format string filled in with the
                // string resource of EngineType.POLLY.
                int resId = EngineType.POLLY.getStrId();
                ToastUtils.show(SpeechApplication.getContext(), SpeechApplication.getContext().getString(R.string.request_login_detail,
                        SpeechApplication.getContext().getString(resId)), 3000);
            }

            //若未登录，需要先登录
        } else if (errorCode == -10004 ||
                errorCode == 1000) {
            //客户端登录过期
            if (isActivityAlive(activity)) {
                // -10004 (from LoginExpireException in ResponseCallback) and 1000 share this
                // branch, and both show the same dialog or toast.
                AlertDialogs.showLoginExpired(activity);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), SpeechApplication.getContext().getString(R.string.login_expire_detail), 3000);
            }

        } else if (errorCode == 1100) {

            //未开通 在线服务
            if (isActivityAlive(activity)) {
                AlertDialogs.showPaymentRequired(activity);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), SpeechApplication.getContext().getString(R.string.request_payment_detail), 3000);

            }

        } else if (errorCode == 1001) {

            if (isActivityAlive(activity)) {
                AlertDialogs.showLoginElsewhere(activity);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), SpeechApplication.getContext().getString(R.string.login_in_elsewhere), 3000);
            }

        } else if (errorCode == 1003) {

            if (isActivityAlive(activity)) {
                AlertDialogs.showUpdateRequired(activity);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), SpeechApplication.getContext().getString(R.string.update_to_latest_version), 3000);
            }


        } else if (errorCode == 1010) {
            if (isActivityAlive(activity)) {
                // 1010 has no dedicated dialog and shows subs_token_invalid through the generic
                // message dialog, the same text the toast uses.
                AlertDialogs.showMessage(activity, SpeechApplication.getContext().getString(R.string.subs_token_invalid));
            } else {
                ToastUtils.show(SpeechApplication.getContext(), SpeechApplication.getContext().getString(R.string.subs_token_invalid), 3000);
            }


        } else if (!TextUtils.isEmpty(message)) {

            // This is the fallback for every other code; with a null or empty message nothing is
            // shown at all.
            if (isActivityAlive(activity)) {
                AlertDialogs.showMessage(activity, message);
            } else {
                ToastUtils.show(SpeechApplication.getContext(), message, 3000);

            }

        }
    }
}
