/*
 * Binds the fragment_storage_file_item_list layout: a FrameLayout root with a header, a file list,
 * an empty-state text, a multi-select menu with close, delete and share buttons, and a bottom card
 * with an ExoPlayer PlayerControlView. inflate produces the root, and bind resolves twelve
 * children by ID, nesting a HeaderBinding for the included header. The constructor keeps them all
 * in public final fields. Any missing view, including one inside the header, stops binding with a
 * NullPointerException.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.mivonia.texttospeech.R;

public final class StorageFileItemListBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CardView bottomMusicPlay;

  @NonNull
  public final ImageButton btnCloseMultiSelect;

  @NonNull
  public final ImageButton btnDeleteMulti;

  @NonNull
  public final ImageButton btnShareMulti;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final FrameLayout headerContainer;

  /**
   * This is a nested binding, not a view; its own rootView is the view found under
   * R.id.header_title.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout menuMultiSelect;

  /**
   * PlayerControlView comes from ExoPlayer's UI library; this binding only holds the reference and
   * attaches no player to it.
   */
  @NonNull
  public final PlayerControlView playerController;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView txtSelectedMulti;

  public StorageFileItemListBinding(@NonNull FrameLayout rootView,
      @NonNull CardView bottomMusicPlay, @NonNull ImageButton btnCloseMultiSelect,
      @NonNull ImageButton btnDeleteMulti, @NonNull ImageButton btnShareMulti,
      @NonNull CoordinatorLayout container, @NonNull FrameLayout headerContainer,
      @NonNull HeaderBinding header, @NonNull RecyclerView list,
      @NonNull LinearLayout menuMultiSelect, @NonNull PlayerControlView playerController,
      @NonNull TextView emptyText, @NonNull TextView txtSelectedMulti) {
    this.rootView = rootView;
    this.bottomMusicPlay = bottomMusicPlay;
    this.btnCloseMultiSelect = btnCloseMultiSelect;
    this.btnDeleteMulti = btnDeleteMulti;
    this.btnShareMulti = btnShareMulti;
    this.container = container;
    this.headerContainer = headerContainer;
    this.header = header;
    this.list = list;
    this.menuMultiSelect = menuMultiSelect;
    this.playerController = playerController;
    this.emptyText = emptyText;
    this.txtSelectedMulti = txtSelectedMulti;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageFileItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as this FrameLayout, which bind casts after all
    // lookups.
    View root = inflater.inflate(R.layout.fragment_storage_file_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageFileItemListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_music_play;
      CardView bottomMusicPlay = ViewBindings.findChildViewById(rootView, id);
      if (bottomMusicPlay == null) {
        break missingId;
      }

      id = R.id.btn_close_multi_select;
      ImageButton btnCloseMultiSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseMultiSelect == null) {
        break missingId;
      }

      id = R.id.btn_delete_multi;
      ImageButton btnDeleteMulti = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteMulti == null) {
        break missingId;
      }

      id = R.id.btn_share_multi;
      ImageButton btnShareMulti = ViewBindings.findChildViewById(rootView, id);
      if (btnShareMulti == null) {
        break missingId;
      }

      id = R.id.container;
      CoordinatorLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.header_container;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // The header is looked up as a plain View under the header_title ID and only then bound. If
      // this lookup fails, the error names header_title.
      id = R.id.header_title;
      View header_title = ViewBindings.findChildViewById(rootView, id);
      if (header_title == null) {
        break missingId;
      }
      // HeaderBinding.bind casts this view to ConstraintLayout and resolves its five children. If
      // one is missing, it throws its own NullPointerException naming that child's ID, which
      // passes straight out of this method because it is not a break.
      HeaderBinding header = HeaderBinding.bind(header_title);

      // Lookups after the header run only if the header bound fully, so a header failure hides any
      // later missing view.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.menu_multi_select;
      LinearLayout menuMultiSelect = ViewBindings.findChildViewById(rootView, id);
      if (menuMultiSelect == null) {
        break missingId;
      }

      id = R.id.player_controller;
      PlayerControlView playerController = ViewBindings.findChildViewById(rootView, id);
      if (playerController == null) {
        break missingId;
      }

      id = R.id.txtEmpty;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.txt_selected_multi;
      TextView txtSelectedMulti = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedMulti == null) {
        break missingId;
      }

      // The cast to FrameLayout happens last, after all twelve lookups and the nested header bind
      // have succeeded.
      return new StorageFileItemListBinding((FrameLayout) rootView, bottomMusicPlay,
          btnCloseMultiSelect, btnDeleteMulti, btnShareMulti, container, headerContainer, header,
          list, menuMultiSelect, playerController, emptyText, txtSelectedMulti);
    }
    // id here is the last ID tried before the break. It is never an ID inside the header, since
    // HeaderBinding reports those itself.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
