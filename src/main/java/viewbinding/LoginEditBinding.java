/*
 * Binds the login-form layout to typed view references. inflate builds the view tree, optionally
 * attaches it to a parent, then hands the root to bind. bind finds each required child by id in a
 * fixed order and either builds the binding from all of them or throws, naming the first missing
 * id. The constructor only stores references, so callers normally go through inflate or bind.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.smart.aurzen.R;
import com.smart.aurzen.common.view.GradientTextView;
import com.smart.aurzen.common.view.ZenInputEditText;

/**
 * Holds the views of zen_view_login_edit, the account and password fields of LoginEditLayout:
 * tl_username/tie_username with the clear icon iv_right and the error row ll_account_error, and
 * tl_password/tie_password with the rule tips ll_password_tip (tv_reset_password_tip2/3).
 */
public final class LoginEditBinding implements ViewBinding {
  /**
   * The layout's top view; every other field is a descendant of it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout tlUsername;

  @NonNull
  public final ZenInputEditText tieUsername;

  @NonNull
  public final ImageView accountClearIcon;

  /**
   * Despite its name, this is the LinearLayout row bound from ll_account_error, not an icon.
   */
  @NonNull
  public final LinearLayout accountErrorIcon;

  @NonNull
  public final TextInputLayout tlPassword;

  @NonNull
  public final ZenInputEditText tiePassword;

  @NonNull
  public final LinearLayout llPasswordTip;

  @NonNull
  public final GradientTextView tvResetPasswordTip2;

  @NonNull
  public final GradientTextView tvResetPasswordTip3;

  /**
   * Takes already-found views without checking them; bind is what guarantees they are non-null.
   */
  public LoginEditBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputLayout tlUsername,
      @NonNull ZenInputEditText tieUsername, @NonNull ImageView accountClearIcon,
      @NonNull LinearLayout accountErrorIcon, @NonNull TextInputLayout tlPassword,
      @NonNull ZenInputEditText tiePassword, @NonNull LinearLayout llPasswordTip,
      @NonNull GradientTextView tvResetPasswordTip2, @NonNull GradientTextView tvResetPasswordTip3) {
    this.rootView = rootView;
    this.tlUsername = tlUsername;
    this.tieUsername = tieUsername;
    this.accountClearIcon = accountClearIcon;
    this.accountErrorIcon = accountErrorIcon;
    this.tlPassword = tlPassword;
    this.tiePassword = tiePassword;
    this.llPasswordTip = llPasswordTip;
    this.tvResetPasswordTip2 = tvResetPasswordTip2;
    this.tvResetPasswordTip3 = tvResetPasswordTip3;
  }

  /**
   * Returns the same ConstraintLayout the binding was built from, which after inflate is the
   * freshly inflated layout root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater gives the root no LayoutParams, so its layout_ attributes are
    // dropped and a later addView falls back to the container's defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only lends layout params. Attaching happens by hand below.
    View root = inflater.inflate(R.layout.zen_view_login_edit, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // The view is attached before bind runs, so if bind throws, the incomplete view stays in
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginEditBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before searching, so the thrown message names the first missing
    // view in the order checked.
    missingId: {
      id = R.id.tl_username;
      // findChildViewById searches the root's descendants, not the root itself, and finds nothing
      // when the root is not a ViewGroup.
      TextInputLayout tlUsername = ViewBindings.findChildViewById(rootView, id);
      if (tlUsername == null) {
        break missingId;
      }

      id = R.id.tie_username;
      ZenInputEditText tieUsername = ViewBindings.findChildViewById(rootView, id);
      if (tieUsername == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView accountClearIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountClearIcon == null) {
        break missingId;
      }

      id = R.id.ll_account_error;
      LinearLayout accountErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountErrorIcon == null) {
        break missingId;
      }

      id = R.id.tl_password;
      TextInputLayout tlPassword = ViewBindings.findChildViewById(rootView, id);
      if (tlPassword == null) {
        break missingId;
      }

      id = R.id.tie_password;
      ZenInputEditText tiePassword = ViewBindings.findChildViewById(rootView, id);
      if (tiePassword == null) {
        break missingId;
      }

      id = R.id.ll_password_tip;
      LinearLayout llPasswordTip = ViewBindings.findChildViewById(rootView, id);
      if (llPasswordTip == null) {
        break missingId;
      }

      id = R.id.tv_reset_password_tip2;
      GradientTextView tvResetPasswordTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvResetPasswordTip2 == null) {
        break missingId;
      }

      id = R.id.tv_reset_password_tip3;
      GradientTextView tvResetPasswordTip3 = ViewBindings.findChildViewById(rootView, id);
      if (tvResetPasswordTip3 == null) {
        break missingId;
      }

      // Every child was found, but the cast still throws ClassCastException if the layout's root
      // is not a ConstraintLayout.
      return new LoginEditBinding((ConstraintLayout) rootView, tlUsername, tieUsername,
          accountClearIcon, accountErrorIcon, tlPassword, tiePassword, llPasswordTip,
          tvResetPasswordTip2, tvResetPasswordTip3);
    }
    // Reached only through a break, with id holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding is returned only from inside the block, so it never exists with a missing field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
