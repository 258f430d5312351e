/*
 * Binds the storage-audio selection layout, exposing its ad container, header binding,
 * RecyclerView list and the txtEmpty TextView. inflate produces the tree, and bind resolves four
 * ids in order. A missing id aborts with a NullPointerException that names it, and the later ids
 * are skipped.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class SelectStorageAudioBinding {
  public final LinearLayout rootView;

  public final FrameLayout adContainer;

  public final HeaderBinding commonHeader;

  public final RecyclerView list;

  public final TextView txtEmpty;

  public SelectStorageAudioBinding(LinearLayout rootView,
      FrameLayout adContainer, HeaderBinding commonHeader,
      RecyclerView list, TextView txtEmpty) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.commonHeader = commonHeader;
    this.list = list;
    this.txtEmpty = txtEmpty;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SelectStorageAudioBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SelectStorageAudioBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added with addView when requested. A non-null
    // parent still shapes its layout params, while a null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_select_storage_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectStorageAudioBinding bind(View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.common_header;
      // common_header is not cast. Its view is handed to HeaderBinding.bind and the returned
      // binding is stored, so commonHeader holds a HeaderBinding rather than a View.
      View commonHeader = ViewBindings.findChildViewById(rootView, id);
      if (commonHeader == null) {
        break missingId;
      }
      HeaderBinding binding_commonHeader = HeaderBinding.bind(commonHeader);

      id = R.id.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // This id keeps its camel-case spelling in R.id, unlike the underscored ids above; the
      // lookup only succeeds if the layout declares exactly this name.
      id = R.id.txtEmpty;
      TextView txtEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      return new SelectStorageAudioBinding((LinearLayout) rootView, adContainer, binding_commonHeader,
          list, txtEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
