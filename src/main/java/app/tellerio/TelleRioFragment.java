/*
 * Shows a dialog whose only content is a TextView that showUsage fills. On creation it starts two
 * independent loads: the user repository's default content, observed as LiveData, and the user
 * content fetched by SpeechNetManager under TAG. Each arrival calls showUsage, which rebuilds the
 * whole text from whatever has arrived so far. The state they share is usageText, userContent and
 * failure, and requests under TAG are cancelled in onDestroy.
 */
package app.tellerio;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.mivonia.texttospeech.R;

import app.data.ServiceLocator;
import app.net.SpeechNetManager;

import org.mivonia.commonlibrary.model.Content;
import org.mivonia.commonlibrary.model.ContentResource;
import org.mivonia.commonlibrary.model.DefaultContent;
import org.mivonia.commonlibrary.network.CancelReason;
import org.mivonia.commonlibrary.network.ResponseCallback;

/**
 * "TTS usage" dialog: the signed-in user's use and limits of natural-voice tokens (the server's
 * user content) and the free plan's limits (the default content).
 */
public class TelleRioFragment extends DialogFragment {

    public static final String TAG = "TelleRioFragment";

    public TextView usageText;
    public ContentResource userContent;
    public String failure;

    public static void show(FragmentManager fragmentManager) {
        new TelleRioFragment().show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The view exists before the loads start, so showUsage has a target when they answer.
        usageText = new TextView(requireContext());
        // 24dp converted to pixels for this display; the top padding is half of that, and there is
        // no bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        usageText.setPadding(padding, padding / 2, padding, 0);
        usageText.setText(R.string.tts_usage_loading);

        ServiceLocator.getInstance().getUserRepository().fetchDefaultContent();
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        ServiceLocator.getInstance().getUserRepository().getDefaultContent()
                .observe(this, content -> showUsage());
        SpeechNetManager.getInstance().fetchUserContent(TAG, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                userContent = new Gson().fromJson(body, ContentResource.class);
                showUsage();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The server's message is shown when there is one, otherwise the numeric error
                // code.
                failure = errorMessage != null ? errorMessage : String.valueOf(errorCode);
                showUsage();
            }
        });

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tts_usage)
                .setView(usageText)
                .setPositiveButton(R.string.btn_ok, null)
                .create();
    }

    @Override
    public void onDestroy() {
        // Cancels the user content request started in onCreateDialog, so it does not outlive the
        // dialog.
        SpeechNetManager.getInstance().cancelAll(TAG, true, CancelReason.CANCEL_REASON_USER);
        super.onDestroy();
    }

    public final void showUsage() {
        // Answers can arrive before the view exists or after the fragment is detached. getString
        // needs an attached fragment, so such calls are ignored.
        if (usageText == null || !isAdded()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Loaded user content takes precedence over an error, and an error over the loading text.
        // A success that comes after a failure therefore still shows the usage.
        if (userContent != null) {
            text.append(getString(R.string.tts_usage_read, String.valueOf(userContent.getUsageProReadTokens()),
                    limit(userContent.getProReadTokens())));
            text.append('\n').append(getString(R.string.tts_usage_export,
                    String.valueOf(userContent.getUsageProExportTokens()), limit(userContent.getProExportTokens())));
            if (userContent.isProLimiting()) {
                text.append('\n').append(getString(R.string.tts_usage_limiting));
            }
        } else if (failure != null) {
            text.append(getString(R.string.tts_usage_failed, failure));
        } else {
            text.append(getString(R.string.tts_usage_loading));
        }
        // The free plan's limits are appended whenever default content is present, whatever the
        // state of the user content.
        DefaultContent defaultContent = ServiceLocator.getInstance().getUserRepository().getDefaultContent().getValue();
        Content free = defaultContent != null ? defaultContent.getFreeContent() : null;
        if (free != null) {
            text.append("\n\n").append(getString(R.string.tts_usage_free_plan,
                    limit(free.getPremiumReadTokens()), limit(free.getPremiumExportTokens())));
        }
        usageText.setText(text);
    }

    /** A negative count or Long.MAX_VALUE reads as unlimited. */
    public final String limit(long tokens) {
        // For example, 500 prints "500" and 0 prints "0", while -1 or Long.MAX_VALUE prints the
        // unlimited string.
        return tokens >= 0 && tokens < Long.MAX_VALUE ? String.valueOf(tokens) : getString(R.string.unlimited);
    }
}
