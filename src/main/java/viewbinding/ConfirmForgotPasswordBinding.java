/*
 * View binding for the confirm-forgot-password layout: the inflate overloads build the layout,
 * then bind finds the header, message text, code and password inputs, and the ProgressButton
 * submit in a fixed order. The first child that cannot be found stops the search, and its resource
 * name is reported in a NullPointerException.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.ui.widget.ProgressButton;

import ui.binding.HeaderBinding;

/**
 * Views of activity_confirm_forgot_password: where the code was sent, the code, the new password
 * and submit.
 */
public final class ConfirmForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final ProgressButton submitButton;

  private ConfirmForgotPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderBinding header, @NonNull TextView messageText, @NonNull EditText codeInput,
      @NonNull EditText passwordInput, @NonNull ProgressButton submitButton) {
    this.rootView = rootView;
    this.header = header;
    this.messageText = messageText;
    this.codeInput = codeInput;
    this.passwordInput = passwordInput;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent afterwards only when asked, so parent
    // may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_confirm_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmForgotPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each search, breaking out of the block leaves the id of the missing
    // view for the error message below.
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The included header is bound as its own HeaderBinding from the found header view.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.code_input;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.password_input;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.submit_button;
      // The submit button must be a ProgressButton in the layout, since the found view is assigned
      // to that type.
      ProgressButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root view is cast to LinearLayout, so bind requires a LinearLayout root.
      return new ConfirmForgotPasswordBinding((LinearLayout) rootView, binding_header, messageText,
          codeInput, passwordInput, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
