/*
 * Binds the device list dialog layout's views to typed final fields. inflate builds the layout and
 * hands its root to bind. bind looks up six required child ids in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. rootView and rootContainer hold the
 * same ConstraintLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smart.aurzen.R;

public final class DevListDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final RelativeLayout addDevLayout;

  @NonNull
  public final RelativeLayout devManagerLayout;

  @NonNull
  public final RecyclerView devList;

  @NonNull
  public final View devListBackground;

  public DevListDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootContainer, @NonNull ImageView addButton,
      @NonNull ImageView menuButton, @NonNull RelativeLayout addDevLayout,
      @NonNull RelativeLayout devManagerLayout, @NonNull RecyclerView devList,
      @NonNull View devListBackground) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.addButton = addButton;
    this.menuButton = menuButton;
    this.addDevLayout = addDevLayout;
    this.devManagerLayout = devManagerLayout;
    this.devList = devList;
    this.devListBackground = devListBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent only supplies layout params here,
    // and attaching is done as a separate step below.
    View root = inflater.inflate(R.layout.zen_dialog_dev_list, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevListDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before testing its result, so after a break id still holds the first
    // missing view's id; later ids are not checked.
    missingId: {
      // Throws ClassCastException before any lookup if the root is not a ConstraintLayout.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.iv_add;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.rl_add_dev;
      RelativeLayout addDevLayout = ViewBindings.findChildViewById(rootView, id);
      if (addDevLayout == null) {
        break missingId;
      }

      id = R.id.rl_dev_manager;
      RelativeLayout devManagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (devManagerLayout == null) {
        break missingId;
      }

      id = R.id.rlv_dev_list;
      RecyclerView devList = ViewBindings.findChildViewById(rootView, id);
      if (devList == null) {
        break missingId;
      }

      id = R.id.v_rlv;
      View devListBackground = ViewBindings.findChildViewById(rootView, id);
      if (devListBackground == null) {
        break missingId;
      }

      return new DevListDialogBinding((ConstraintLayout) rootView, rootContainer, addButton,
          menuButton, addDevLayout, devManagerLayout, devList, devListBackground);
    }
    // Turns the numeric id into its resource name, so the message identifies the missing view by
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
