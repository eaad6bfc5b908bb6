/*
 * Binds the device list item layout, whose root is a LinearLayout, to four typed child fields. The
 * inflate methods only inflate the layout and then call bind. bind looks up the ids in a fixed
 * order and throws a NullPointerException naming the first one it cannot find.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smart.aurzen.R;

public final class DevListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageView selectIcon;

  @NonNull
  public final RelativeLayout devManagerLayout;

  @NonNull
  public final TextView itemNameText;

  @NonNull
  public final View lineDivider;

  public DevListItemBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView selectIcon,
      @NonNull RelativeLayout devManagerLayout, @NonNull TextView itemNameText,
      @NonNull View lineDivider) {
    this.rootLayout = rootLayout;
    this.selectIcon = selectIcon;
    this.devManagerLayout = devManagerLayout;
    this.itemNameText = itemNameText;
    this.lineDivider = lineDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DevListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens next and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.zen_item_dev_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the view that was not found and the
    // remaining ids are skipped.
    missingId: {
      id = R.id.iv_select;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      id = R.id.rl_dev_manager;
      RelativeLayout devManagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (devManagerLayout == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView itemNameText = ViewBindings.findChildViewById(rootView, id);
      if (itemNameText == null) {
        break missingId;
      }

      id = R.id.v_line;
      View lineDivider = ViewBindings.findChildViewById(rootView, id);
      if (lineDivider == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after every lookup succeeds, so a root of another type
      // passes the lookups and then throws ClassCastException.
      return new DevListItemBinding((LinearLayout) rootView, selectIcon, devManagerLayout,
          itemNameText, lineDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id left at the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
