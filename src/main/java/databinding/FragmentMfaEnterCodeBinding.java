/*
 * Binds the MFA code entry layout: the text saying where the code went, the resend and submit
 * buttons, and the code input with its layout. inflate creates the view tree and passes it to
 * bind. bind looks the five views up in a fixed order and throws on the first one missing, so once
 * a binding is built every field is set and non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.widgets.OurTextInputLayout;

import com.google.android.material.textfield.TextInputEditText;

/**
 * View binding of res/layout/fragment_mfa_enter_code.xml, as the Android build would generate it.
 */
public final class FragmentMfaEnterCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView codeSentToText;

  @NonNull
  public final Button resendCodeButton;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextInputEditText verificationCodeInputEditText;

  @NonNull
  public final OurTextInputLayout verificationCodeInputLayout;

  private FragmentMfaEnterCodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView codeSentToText, @NonNull Button resendCodeButton,
      @NonNull Button submitButton, @NonNull TextInputEditText verificationCodeInputEditText,
      @NonNull OurTextInputLayout verificationCodeInputLayout) {
    this.rootView = rootView;
    this.codeSentToText = codeSentToText;
    this.resendCodeButton = resendCodeButton;
    this.submitButton = submitButton;
    this.verificationCodeInputEditText = verificationCodeInputEditText;
    this.verificationCodeInputLayout = verificationCodeInputLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMfaEnterCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMfaEnterCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied only after inflation, so a null parent works only when it is
    // false.
    View root = inflater.inflate(R.layout.fragment_mfa_enter_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMfaEnterCodeBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labelled block to the shared error code below it; the
    // method returns from inside the block only when all five views were found.
    missingId: {
      id = R.id.code_sent_to_text;
      TextView codeSentToText = rootView.findViewById(id);
      if (codeSentToText == null) {
        break missingId;
      }

      id = R.id.resendCodeButton;
      Button resendCodeButton = rootView.findViewById(id);
      if (resendCodeButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = rootView.findViewById(id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.verificationCodeInputEditText;
      TextInputEditText verificationCodeInputEditText = rootView.findViewById(id);
      if (verificationCodeInputEditText == null) {
        break missingId;
      }

      id = R.id.verificationCodeInputLayout;
      OurTextInputLayout verificationCodeInputLayout = rootView.findViewById(id);
      if (verificationCodeInputLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root must be a LinearLayout or the cast
      // throws.
      return new FragmentMfaEnterCodeBinding((LinearLayout) rootView, codeSentToText,
          resendCodeButton, submitButton, verificationCodeInputEditText,
          verificationCodeInputLayout);
    }
    // For example, if submit_button is absent, id still holds R.id.submit_button and its resource
    // name goes into the message, and the two views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
