/*
 * Binds the tip message dialog layout to typed fields: two text areas, cancel and confirm buttons,
 * their containers and two divider views. inflate passes the root to bind. bind checks eight ids
 * in a fixed order and throws a NullPointerException naming the first one not found. rootView and
 * rootContainer hold the same ConstraintLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smart.aurzen.R;
import com.smart.aurzen.common.view.GradientTextView;

public final class TipMessageDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout dialogButtonLayout;

  @NonNull
  public final GradientTextView cancelButton;

  @NonNull
  public final GradientTextView confirmButton;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final View functionDivider;

  @NonNull
  public final View topDivider;

  public TipMessageDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootContainer, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout dialogButtonLayout, @NonNull GradientTextView cancelButton,
      @NonNull GradientTextView confirmButton, @NonNull TextView contentText,
      @NonNull TextView messageText, @NonNull View functionDivider, @NonNull View topDivider) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.contentLayout = contentLayout;
    this.dialogButtonLayout = dialogButtonLayout;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.contentText = contentText;
    this.messageText = messageText;
    this.functionDivider = functionDivider;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipMessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipMessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToParent true the parent must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.zen_dialog_tip_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipMessageDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException, before any id is
      // checked.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      // Each lookup stores its id in id first, so a break leaves id naming the view that was
      // missing.
      id = R.id.ll_content;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.ll_dialog_button;
      LinearLayout dialogButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonLayout == null) {
        break missingId;
      }

      // The cancel and confirm buttons are looked up as GradientTextView; the cast happens in
      // findChildViewById's generic return.
      id = R.id.tv_cancel;
      GradientTextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      GradientTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.v_function;
      View functionDivider = ViewBindings.findChildViewById(rootView, id);
      if (functionDivider == null) {
        break missingId;
      }

      // Final required lookup; the binding is constructed only after all eight succeed.
      id = R.id.v_top;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      return new TipMessageDialogBinding((ConstraintLayout) rootView, rootContainer, contentLayout,
          dialogButtonLayout, cancelButton, confirmButton, contentText, messageText,
          functionDivider, topDivider);
    }
    // Builds the message from the recorded id's resource name, so it names one missing view even
    // when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
