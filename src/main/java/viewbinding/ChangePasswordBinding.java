/*
 * View binding for the change-password layout: the inflate overloads build the layout and hand its
 * root to bind, which looks up each required child by id. bind also binds the included header
 * through HeaderBinding and then builds the binding from the found views. A required view that is
 * missing ends the lookup with a NullPointerException naming its resource id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

import ui.binding.HeaderBinding;

/**
 * Views of activity_change_password: current password (confirm_password_input), new password,
 * submit, and the link to the forgot-password flow (reset_button).
 */
public final class ChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final EditText confirmPasswordInput;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView resetButton;

  private ChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull HeaderBinding header,
      @NonNull EditText confirmPasswordInput, @NonNull EditText newPasswordInput,
      @NonNull Button submitButton, @NonNull TextView resetButton) {
    this.rootView = rootView;
    this.header = header;
    this.confirmPasswordInput = confirmPasswordInput;
    this.newPasswordInput = newPasswordInput;
    this.submitButton = submitButton;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and leaves the result unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the parent only supplies layout parameters, and
    // it is added by hand below when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break out of this labeled block
    // leaves id holding the view that was not found.
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header child is an included layout, so its own views are bound through HeaderBinding.
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = R.id.confirm_password_input;
      EditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.new_password_input;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.reset_button;
      TextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so bind expects the layout's root to be one.
      return new ChangePasswordBinding((LinearLayout) rootView, binding_header,
          confirmPasswordInput, newPasswordInput, submitButton, resetButton);
    }
    // getResourceName turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
