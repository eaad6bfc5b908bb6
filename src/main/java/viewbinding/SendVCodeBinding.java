/*
 * Binds the verification code screen's views to typed final fields: the verification input,
 * loading icon, account email and error rows, countdown, login text and return button. Three
 * getters return some of the same objects under other names. bind looks up eight ids in a fixed
 * order and stops at the first one missing with a NullPointerException naming it. rootView and
 * rootContainer are the same ConstraintLayout.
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

public final class SendVCodeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final VerifyInputView inputVerification;

  @NonNull
  public final ImageView loadingIcon;

  @NonNull
  public final LinearLayout accountEmailLayout;

  @NonNull
  public final LinearLayout codeErrorLayout;

  @NonNull
  public final TextView accountEmailText;

  @NonNull
  public final GradientTextView countdownText;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final ImageView returnButton;

  public SendVCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootContainer, @NonNull VerifyInputView inputVerification,
      @NonNull ImageView loadingIcon, @NonNull LinearLayout accountEmailLayout,
      @NonNull LinearLayout codeErrorLayout, @NonNull TextView accountEmailText,
      @NonNull GradientTextView countdownText, @NonNull TextView loginText,
      @NonNull ImageView returnButton) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.inputVerification = inputVerification;
    this.loadingIcon = loadingIcon;
    this.accountEmailLayout = accountEmailLayout;
    this.codeErrorLayout = codeErrorLayout;
    this.accountEmailText = accountEmailText;
    this.countdownText = countdownText;
    this.loginText = loginText;
    this.returnButton = returnButton;
  }

  // The id-derived names (cl_login_main, ll_code_error, tv_return) the screens use.
  @NonNull public ConstraintLayout getClLoginMain() { return rootContainer; }
  /**
   * Same object as codeErrorLayout; both names stay in step because neither can be reassigned.
   */
  @NonNull public LinearLayout getLlCodeError() { return codeErrorLayout; }
  /**
   * Same object as returnButton.
   */
  @NonNull public ImageView getTvReturn() { return returnButton; }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendVCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendVCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; when attachToParent is true it must be non-null,
    // because addView is called on it next.
    View root = inflater.inflate(R.layout.zen_activity_send_v_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendVCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Throws ClassCastException before any lookup if the root is not a ConstraintLayout.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      // id is assigned before every lookup, so after a break it holds the first missing view's id
      // and later lookups are skipped.
      id = R.id.input_verification;
      VerifyInputView inputVerification = ViewBindings.findChildViewById(rootView, id);
      if (inputVerification == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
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

      // This screen's account text uses the tv_account_email id.
      id = R.id.tv_account_email;
      TextView accountEmailText = ViewBindings.findChildViewById(rootView, id);
      if (accountEmailText == null) {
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

      id = R.id.tv_return;
      ImageView returnButton = ViewBindings.findChildViewById(rootView, id);
      if (returnButton == null) {
        break missingId;
      }

      return new SendVCodeBinding((ConstraintLayout) rootView, rootContainer, inputVerification,
          loadingIcon, accountEmailLayout, codeErrorLayout, accountEmailText, countdownText,
          loginText, returnButton);
    }
    // Reached only by a break; the resource name of the recorded id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
