/*
 * Binds the account settings screen layout to typed view fields. inflate inflates the layout and
 * hands the root to bind. bind looks up each required child by id, in declaration order, and
 * either builds the binding or throws a NullPointerException naming the first id it cannot find.
 * The toolbar child is wrapped as a HeaderBinding, and the root must be a LinearLayout because
 * bind casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
 * Views of activity_account_setting.
 */
public final class AccountSettingBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot and used to show the screen.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderBinding toolbar;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final LinearLayout llChangePassword;

  @NonNull
  public final LinearLayout llLinkedAccount;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ProgressButton btnSignOut;

  @NonNull
  public final Button btnDeleteAccount;

  /**
   * Only bind calls this, after every view has been found, so each public field is non-null.
   */
  private AccountSettingBinding(@NonNull LinearLayout rootView, @NonNull HeaderBinding toolbar,
      @NonNull TextView tvEmail, @NonNull LinearLayout llChangePassword,
      @NonNull LinearLayout llLinkedAccount, @NonNull ImageView ivProvider,
      @NonNull ProgressButton btnSignOut, @NonNull Button btnDeleteAccount) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tvEmail = tvEmail;
    this.llChangePassword = llChangePassword;
    this.llLinkedAccount = llLinkedAccount;
    this.ivProvider = ivProvider;
    this.btnSignOut = btnSignOut;
    this.btnDeleteAccount = btnDeleteAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the XML are not applied against
   * any container.
   */
  @NonNull
  public static AccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the parent still supplies layout parameters, then adds the
    // root by hand; when attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_account_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSettingBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: id is set before each lookup, so a break leaves id naming the view that was
    // missing, and control falls to the throw below.
    missingId: {
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so its view is wrapped in its own HeaderBinding rather
      // than stored as a raw View.
      HeaderBinding binding_toolbar = HeaderBinding.bind(toolbar);

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.ll_change_password;
      LinearLayout llChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (llChangePassword == null) {
        break missingId;
      }

      id = R.id.ll_linked_account;
      LinearLayout llLinkedAccount = ViewBindings.findChildViewById(rootView, id);
      if (llLinkedAccount == null) {
        break missingId;
      }

      id = R.id.iv_provider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.btn_sign_out;
      ProgressButton btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.btn_delete_account;
      Button btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new AccountSettingBinding((LinearLayout) rootView, binding_toolbar, tvEmail,
          llChangePassword, llLinkedAccount, ivProvider, btnSignOut, btnDeleteAccount);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, for example
    // ending in id/tv_email, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
