/*
 * Click handler that closes the whole host activity of the cannot-delete-account fragment, not
 * just the fragment.
 */
package co.uk.zaltevel.android.deleteAccount.fragments;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

public final class CannotDeleteAccountClickListener implements View.OnClickListener {
   public CannotDeleteAccountClickListener(@NonNull CannotDeleteAccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(@NonNull View view) {
      CannotDeleteAccountFragment fragment = this.fragment;
      Activity activity = fragment.getActivity();
      // getActivity returns null once the fragment is detached, so a late click does nothing
      // instead of throwing.
      if (activity != null) {
         activity.finish();
      }
   }

   @NonNull
   public final CannotDeleteAccountFragment fragment;
}
