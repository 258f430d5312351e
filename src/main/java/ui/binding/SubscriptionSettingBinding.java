/*
 * Binds the fragment_subscription_setting layout, a LinearLayoutCompat root with change-plan, FAQ
 * and Google Play buttons, to typed fields. It is the only binding here with a one-argument
 * inflate, which forwards to the three-argument form with no parent. Both forms end in bind, which
 * finds each button by ID or throws, naming the first missing one.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class SubscriptionSettingBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton btnChangePlan;

  @NonNull
  public final AppCompatButton btnFaq;

  @NonNull
  public final AppCompatButton btnGooglePlay;

  public SubscriptionSettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton btnChangePlan, @NonNull AppCompatButton btnFaq,
      @NonNull AppCompatButton btnGooglePlay) {
    this.rootView = rootView;
    this.btnChangePlan = btnChangePlan;
    this.btnFaq = btnFaq;
    this.btnGooglePlay = btnGooglePlay;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to generate layout params from, so the root's
    // layout_ attributes in the XML are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_subscription_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_change_plan;
      AppCompatButton btnChangePlan = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePlan == null) {
        break missingId;
      }

      id = R.id.btn_faq;
      AppCompatButton btnFaq = ViewBindings.findChildViewById(rootView, id);
      if (btnFaq == null) {
        break missingId;
      }

      // All three buttons are required; a layout lacking btn_google_play fails here even though
      // the first two were found.
      id = R.id.btn_google_play;
      AppCompatButton btnGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnGooglePlay == null) {
        break missingId;
      }

      return new SubscriptionSettingBinding((LinearLayoutCompat) rootView, btnChangePlan, btnFaq,
          btnGooglePlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
