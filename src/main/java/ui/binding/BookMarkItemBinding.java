/*
 * Wraps the bookmark row layout in an object holding typed references to its root LinearLayout and
 * two TextViews. inflate builds the view tree and passes it to bind, which looks up each child by
 * id and either returns a filled binding or throws naming the missing view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.mivonia.texttospeech.R;

public final class BookMarkItemBinding {
  public final LinearLayout rootView;

  public final TextView content;

  public final TextView itemNumber;

  public BookMarkItemBinding(LinearLayout rootView, TextView content,
      TextView itemNumber) {
    this.rootView = rootView;
    this.content = content;
    this.itemNumber = itemNumber;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static BookMarkItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so a non-null parent only supplies layout params here;
    // attaching is done separately below, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.book_mark_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BookMarkItemBinding bind(View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.item_number;
      TextView itemNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemNumber == null) {
        break missingId;
      }

      return new BookMarkItemBinding((LinearLayout) rootView, content, itemNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
