/*
 * Binds the phone code screen's views to typed final fields: the verification input, account and
 * error rows, countdown, login text and return button. Three getters expose some of them under
 * other names. inflate hands the root to bind. bind looks up seven ids in a fixed order and throws
 * a NullPointerException naming the first missing one. getRoot and getClLoginMain return the same
 * ConstraintLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smart.aurzen.R;
import com.smart.aurzen.common.view.GradientTextView;
import com.smart.aurzen.login.view.VerifyInputView;

public final class SendPhoneCodeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final VerifyInputView inputVerification;

  @NonNull
  public final LinearLayout accountEmailLayout;

  @NonNull
  public final LinearLayout codeErrorLayout;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final GradientTextView countdownText;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final ImageView returnButton;

  public SendPhoneCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootContainer, @NonNull VerifyInputView inputVerification,
      @NonNull LinearLayout accountEmailLayout, @NonNull LinearLayout codeErrorLayout,
      @NonNull TextView accountText, @NonNull GradientTextView countdownText,
      @NonNull TextView loginText, @NonNull ImageView returnButton) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.inputVerification = inputVerification;
    this.accountEmailLayout = accountEmailLayout;
    this.codeErrorLayout = codeErrorLayout;
    this.accountText = accountText;
    this.countdownText = countdownText;
    this.loginText = loginText;
    this.returnButton = returnButton;
  }

  // The id-derived names (cl_login_main, ll_code_error, tv_return) the screens use.
  @NonNull public ConstraintLayout getClLoginMain() { return rootContainer; }
  /**
   * Returns the same object as the codeErrorLayout field, so code can use either name.
   */
  @NonNull public LinearLayout getLlCodeError() { return codeErrorLayout; }
  /**
   * Returns the same object as the returnButton field.
   */
  @NonNull public ImageView getTvReturn() { return returnButton; }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendPhoneCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendPhoneCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching follows as a separate step and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.zen_activity_send_phone_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendPhoneCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting first means a root of another type throws ClassCastException before any id is
      // looked up.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      // Each step records id before the null test, so the code after the block can report exactly
      // which view was missing.
      id = R.id.input_verification;
      VerifyInputView inputVerification = ViewBindings.findChildViewById(rootView, id);
      if (inputVerification == null) {
        break missingId;
      }

      id = R.id.ll_account_email;
      LinearLayout accountEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountEmailLayout == null) {
        break missingId;
      }

      id = R.id.ll_code_error;
      LinearLayout codeErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeErrorLayout == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      GradientTextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      id = R.id.tv_login_text;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      // Last required lookup; the binding is built only once all seven have succeeded.
      id = R.id.tv_return;
      ImageView returnButton = ViewBindings.findChildViewById(rootView, id);
      if (returnButton == null) {
        break missingId;
      }

      return new SendPhoneCodeBinding((ConstraintLayout) rootView, rootContainer, inputVerification,
          accountEmailLayout, codeErrorLayout, accountText, countdownText, loginText, returnButton);
    }
    // Converts the recorded id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
