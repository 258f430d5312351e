/*
 * Binds the fragment_user layout to thirteen typed fields. Its CoordinatorLayout root holds an
 * avatar, login and user-name containers, edit and subscription icons, a login progress bar, a
 * name text and five menu rows. inflate creates the root unattached, optionally adds it to parent
 * and calls bind, which walks the IDs in a fixed order. The first ID not found ends the walk and
 * is reported by name in a NullPointerException, so only a complete set of views yields a binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

import org.mivonia.commonlibrary.widget.CircleImageView;

public final class UserBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final CircleImageView civAvatar;

  @NonNull
  public final LinearLayoutCompat containerLogin;

  @NonNull
  public final LinearLayoutCompat containerUserName;

  @NonNull
  public final AppCompatImageView ivEdit;

  /**
   * This is a second CircleImageView, distinct from civAvatar and bound from iv_logined; both are
   * required.
   */
  @NonNull
  public final CircleImageView ivLogined;

  @NonNull
  public final AppCompatImageView ivSubs;

  @NonNull
  public final LinearLayoutCompat llAbout;

  @NonNull
  public final LinearLayoutCompat llContact;

  @NonNull
  public final LinearLayoutCompat llHelp;

  @NonNull
  public final LinearLayoutCompat llSubscription;

  /**
   * This field is bound from R.id.ll_tts_usage, the same ID OutTtsSettingBinding uses for its
   * field of this name.
   */
  @NonNull
  public final LinearLayoutCompat llTelleRio;

  /**
   * The binding only stores this ContentLoadingProgressBar, so showing or hiding it is left to the
   * caller.
   */
  @NonNull
  public final ContentLoadingProgressBar pbLogin;

  @NonNull
  public final TextView tvName;

  public UserBinding(@NonNull CoordinatorLayout rootView, @NonNull CircleImageView civAvatar,
      @NonNull LinearLayoutCompat containerLogin, @NonNull LinearLayoutCompat containerUserName,
      @NonNull AppCompatImageView ivEdit, @NonNull CircleImageView ivLogined,
      @NonNull AppCompatImageView ivSubs, @NonNull LinearLayoutCompat llAbout,
      @NonNull LinearLayoutCompat llContact, @NonNull LinearLayoutCompat llHelp,
      @NonNull LinearLayoutCompat llSubscription, @NonNull LinearLayoutCompat llTelleRio,
      @NonNull ContentLoadingProgressBar pbLogin, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.civAvatar = civAvatar;
    this.containerLogin = containerLogin;
    this.containerUserName = containerUserName;
    this.ivEdit = ivEdit;
    this.ivLogined = ivLogined;
    this.ivSubs = ivSubs;
    this.llAbout = llAbout;
    this.llContact = llContact;
    this.llHelp = llHelp;
    this.llSubscription = llSubscription;
    this.llTelleRio = llTelleRio;
    this.pbLogin = pbLogin;
    this.tvName = tvName;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attaching later keeps the returned view as the CoordinatorLayout that
    // bind casts. It still lets the inflater build layout params from parent.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The avatar is looked up first, so when several views are missing the message always names
      // civ_avatar if it is among them.
      id = R.id.civ_avatar;
      // civAvatar and ivLogined must both be declared as the CircleImageView from
      // org.mivonia.commonlibrary, or the assignment throws ClassCastException.
      CircleImageView civAvatar = ViewBindings.findChildViewById(rootView, id);
      if (civAvatar == null) {
        break missingId;
      }

      id = R.id.container_login;
      LinearLayoutCompat containerLogin = ViewBindings.findChildViewById(rootView, id);
      if (containerLogin == null) {
        break missingId;
      }

      id = R.id.container_user_name;
      LinearLayoutCompat containerUserName = ViewBindings.findChildViewById(rootView, id);
      if (containerUserName == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      // This lookup runs after the civ_avatar, container_login, container_user_name and iv_edit
      // lookups, so a missing iv_logined is reported only if those four were found.
      id = R.id.iv_logined;
      CircleImageView ivLogined = ViewBindings.findChildViewById(rootView, id);
      if (ivLogined == null) {
        break missingId;
      }

      id = R.id.iv_subs;
      AppCompatImageView ivSubs = ViewBindings.findChildViewById(rootView, id);
      if (ivSubs == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayoutCompat llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_contact;
      LinearLayoutCompat llContact = ViewBindings.findChildViewById(rootView, id);
      if (llContact == null) {
        break missingId;
      }

      id = R.id.ll_help;
      LinearLayoutCompat llHelp = ViewBindings.findChildViewById(rootView, id);
      if (llHelp == null) {
        break missingId;
      }

      id = R.id.ll_subscription;
      LinearLayoutCompat llSubscription = ViewBindings.findChildViewById(rootView, id);
      if (llSubscription == null) {
        break missingId;
      }

      id = R.id.ll_tts_usage;
      LinearLayoutCompat llTelleRio = ViewBindings.findChildViewById(rootView, id);
      if (llTelleRio == null) {
        break missingId;
      }

      id = R.id.pb_login;
      ContentLoadingProgressBar pbLogin = ViewBindings.findChildViewById(rootView, id);
      if (pbLogin == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root cast to CoordinatorLayout comes after all thirteen lookups, so a root of another
      // type throws ClassCastException only once every child is present.
      return new UserBinding((CoordinatorLayout) rootView, civAvatar, containerLogin,
          containerUserName, ivEdit, ivLogined, ivSubs, llAbout, llContact, llHelp, llSubscription,
          llTelleRio, pbLogin, tvName);
    }
    // id still holds the ID of the lookup that broke out. getResourceName needs that ID to belong
    // to these resources, or it throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
