/*
 * Binds the speech details layout: a LinearLayout root with a CardView, an inner LinearLayout, a
 * header binding, an ImageView, a PlayerControlView, a RichEditor and eleven TextViews. inflate
 * builds the tree, and bind resolves seventeen ids in a fixed order, wrapping the header view in
 * HeaderBinding and casting every other view to its field type. If any id is not found, bind stops
 * there and throws a NullPointerException naming it, so bind never returns a partial binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.mivonia.texttospeech.R;

import jp.wasabeef.richeditor.RichEditor;

public final class SpeechInfoBinding {
  public final LinearLayout rootView;

  public final CardView bottomMusicPlay;

  public final LinearLayout container;

  public final HeaderBinding headerTitle;

  public final ImageView ivCopy;

  public final PlayerControlView playerController;

  public final TextView txtCreated;

  public final TextView txtDuration;

  public final TextView txtFormat;

  public final TextView txtLocation;

  public final TextView txtMusic;

  public final TextView txtMusicTitle;

  public final TextView txtName;

  public final TextView txtRole;

  public final TextView txtSize;

  /**
   * Typed as the RichEditor widget from the richeditor library rather than a TextView, so callers
   * work with it through that widget's type.
   */
  public final RichEditor txtSpeech;

  public final TextView txtSpeechPitch;

  public final TextView txtSpeechSpeed;

  /**
   * The constructor only stores references and checks nothing; bind is the path that guarantees
   * each argument is non-null.
   */
  public SpeechInfoBinding(LinearLayout rootView,
      CardView bottomMusicPlay, LinearLayout container,
      HeaderBinding headerTitle, ImageView ivCopy,
      PlayerControlView playerController, TextView txtCreated,
      TextView txtDuration, TextView txtFormat, TextView txtLocation,
      TextView txtMusic, TextView txtMusicTitle, TextView txtName,
      TextView txtRole, TextView txtSize, RichEditor txtSpeech,
      TextView txtSpeechPitch, TextView txtSpeechSpeed) {
    this.rootView = rootView;
    this.bottomMusicPlay = bottomMusicPlay;
    this.container = container;
    this.headerTitle = headerTitle;
    this.ivCopy = ivCopy;
    this.playerController = playerController;
    this.txtCreated = txtCreated;
    this.txtDuration = txtDuration;
    this.txtFormat = txtFormat;
    this.txtLocation = txtLocation;
    this.txtMusic = txtMusic;
    this.txtMusicTitle = txtMusicTitle;
    this.txtName = txtName;
    this.txtRole = txtRole;
    this.txtSize = txtSize;
    this.txtSpeech = txtSpeech;
    this.txtSpeechPitch = txtSpeechPitch;
    this.txtSpeechSpeed = txtSpeechSpeed;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SpeechInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpeechInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // A non-null parent still supplies layout params even though the inflater never attaches.
    // parent must not be null when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_speech_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpeechInfoBinding bind(View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_music_play;
      CardView bottomMusicPlay = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (bottomMusicPlay == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.header_title;
      // The header view is fetched without a cast and turned into a HeaderBinding before iv_copy
      // and the later views are searched.
      View headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }
      HeaderBinding binding_headerTitle = HeaderBinding.bind(headerTitle);

      id = R.id.iv_copy;
      ImageView ivCopy = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.player_controller;
      PlayerControlView playerController =
          (PlayerControlView) ViewBindings.findChildViewById(rootView, id);
      if (playerController == null) {
        break missingId;
      }

      id = R.id.txt_created;
      TextView txtCreated = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCreated == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txt_format;
      TextView txtFormat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtFormat == null) {
        break missingId;
      }

      id = R.id.txt_location;
      TextView txtLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txt_music;
      TextView txtMusic = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtMusic == null) {
        break missingId;
      }

      id = R.id.txt_music_title;
      TextView txtMusicTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtMusicTitle == null) {
        break missingId;
      }

      id = R.id.txt_name;
      TextView txtName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txt_role;
      TextView txtRole = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtRole == null) {
        break missingId;
      }

      id = R.id.txt_size;
      TextView txtSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      id = R.id.txt_speech;
      // The cast happens before the null check, so a view with this id that is not a RichEditor
      // throws ClassCastException rather than the missing-view NullPointerException.
      RichEditor txtSpeech = (RichEditor) ViewBindings.findChildViewById(rootView, id);
      if (txtSpeech == null) {
        break missingId;
      }

      id = R.id.txt_speech_pitch;
      TextView txtSpeechPitch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtSpeechPitch == null) {
        break missingId;
      }

      id = R.id.txt_speech_speed;
      TextView txtSpeechSpeed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtSpeechSpeed == null) {
        break missingId;
      }

      // Eleven of these arguments are TextViews, so their order against the constructor parameters
      // matters: swapping two would still compile but would put views in the wrong fields.
      return new SpeechInfoBinding((LinearLayout) rootView, bottomMusicPlay, container,
          binding_headerTitle, ivCopy, playerController, txtCreated, txtDuration, txtFormat,
          txtLocation, txtMusic, txtMusicTitle, txtName, txtRole, txtSize, txtSpeech, txtSpeechPitch,
          txtSpeechSpeed);
    }
    // For a missing txt_size, for instance, id still holds R.id.txt_size here, so the message ends
    // with that resource's full name; txt_speech through txt_speech_speed were never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
