/*
 * Inflates the activity_successfully_connected layout and keeps typed references to its finish
 * button and the list text views shown after an account connects. inflate finds each id in turn,
 * throws with the resource name of the first one absent, and otherwise builds the binding around
 * the LinearLayout root, which getRoot returns for the caller to attach.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;

public final class SuccessfullyConnectedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button connectedAccountSuccessFinish;

  @NonNull
  public final TextView connectedAccountsSuccessListItemFour;

  @NonNull
  public final TextView connectedAccountsSuccessListItemOne;

  @NonNull
  public final TextView connectedAccountsSuccessListItemTwo;

  /**
   * Three TextView arguments sit in a row in the order Four, One, Two, matching the lookup order
   * in inflate; swapping any of them compiles but binds the wrong text view.
   */
  private SuccessfullyConnectedBinding(@NonNull LinearLayout rootView,
      @NonNull Button connectedAccountSuccessFinish,
      @NonNull TextView connectedAccountsSuccessListItemFour,
      @NonNull TextView connectedAccountsSuccessListItemOne,
      @NonNull TextView connectedAccountsSuccessListItemTwo, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.connectedAccountSuccessFinish = connectedAccountSuccessFinish;
    this.connectedAccountsSuccessListItemFour = connectedAccountsSuccessListItemFour;
    this.connectedAccountsSuccessListItemOne = connectedAccountsSuccessListItemOne;
    this.connectedAccountsSuccessListItemTwo = connectedAccountsSuccessListItemTwo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuccessfullyConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.activity_successfully_connected, null, false);
    int id;
    // Lookups run in this order and stop at the first null; for example, if list_item_four is
    // present but list_item_one is not, the break leaves id set to
    // connected_accounts_success_list_item_one, and that name is reported.
    missingId: {
      id = R.id.connected_account_success_finish;
      Button connectedAccountSuccessFinish = view.findViewById(id);
      if (connectedAccountSuccessFinish == null) {
        break missingId;
      }

      id = R.id.connected_accounts_success_list_item_four;
      TextView connectedAccountsSuccessListItemFour = view.findViewById(id);
      if (connectedAccountsSuccessListItemFour == null) {
        break missingId;
      }

      id = R.id.connected_accounts_success_list_item_one;
      TextView connectedAccountsSuccessListItemOne = view.findViewById(id);
      if (connectedAccountsSuccessListItemOne == null) {
        break missingId;
      }

      id = R.id.connected_accounts_success_list_item_two;
      TextView connectedAccountsSuccessListItemTwo = view.findViewById(id);
      if (connectedAccountsSuccessListItemTwo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = view.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // All lookups succeeded by this point; the cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      return new SuccessfullyConnectedBinding((LinearLayout) view, connectedAccountSuccessFinish,
          connectedAccountsSuccessListItemFour, connectedAccountsSuccessListItemOne,
          connectedAccountsSuccessListItemTwo, toolbar);
    }
    // Converts the failing int id into its qualified name so the exception message points at the
    // layout entry.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
