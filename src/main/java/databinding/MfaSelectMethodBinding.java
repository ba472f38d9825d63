/*
 * Binds the MFA method selection layout: a LinearLayout root holding the RecyclerView of methods.
 * inflate creates the view tree and passes it to bind. bind requires method_list and throws a
 * NullPointerException naming that id when it is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

/**
 * View binding of res/layout/mfa_select_method.xml, as the Android build would generate it.
 */
public final class MfaSelectMethodBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView methodList;

  private MfaSelectMethodBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView methodList) {
    this.rootView = rootView;
    this.methodList = methodList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MfaSelectMethodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MfaSelectMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to the parent only when asked, so a null parent is
    // fine only while attachToParent is false.
    View root = inflater.inflate(R.layout.mfa_select_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MfaSelectMethodBinding bind(@NonNull View rootView) {
    int id = R.id.method_list;
    RecyclerView methodList = rootView.findViewById(id);
    if (methodList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The inflated root view itself becomes rootView, cast to LinearLayout.
    return new MfaSelectMethodBinding((LinearLayout) rootView, methodList);
  }
}
