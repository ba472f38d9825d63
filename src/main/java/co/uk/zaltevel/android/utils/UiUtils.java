/*
 * Provides static helpers for Android screens: status bar colour, soft keyboard, toolbar setup,
 * popup menu icons, vehicle icons and error display, plus two instance methods that map payment
 * cards to drawables. Errors go from a Throwable through extractApiErrorMessage to getErrorMessage
 * or showThrowableMessage. When no message is found, these use a caller string or the
 * connectivity-aware generic message instead. showErrorDialog runs its own shorter lookup. Dialogs
 * are built with PopupDialog's builder; showDialog skips null or finishing activities, and
 * showMessageOrToast shows a toast for a finishing one.
 */
package co.uk.zaltevel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.exceptions.UnsuccessfulResponseException;

import com.google.android.material.snackbar.Snackbar;

import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelApiException;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType;

import app.account.model.PaymentCard;

import api.model.response.BaseResponse;
import api.model.response.ErrorResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import rx.subjects.PublishSubject;

public class UiUtils {

    public static void applyStatusBarColor(Window window, Context context, boolean isColored) {
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, hence
        // this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (isColored) {
            window.setStatusBarColor(context.getResources().getColor(R.color.primary_background));
        } else {
            window.setStatusBarColor(context.getResources().getColor(R.color.tertiary_background));
        }
    }

    /**
     * Returns null when no message is found. For the API exception it reads the error body as
     * BaseResponse, and only if that yields no message as ErrorResponse, taking the first error's
     * message. Any exception while reading is swallowed, keeping whatever was found. Other
     * throwables, and null, give null.
     */
    public static String extractApiErrorMessage(Throwable throwable) {
        String message = null;
        if (throwable instanceof ZalteVelApiException) {
            try {
                ZalteVelApiException ex = (ZalteVelApiException) throwable;
                BaseResponse response = ex.getErrorBody(BaseResponse.class);

                if (response.getErrors() != null && response.getErrors().size() > 0) {
                    message = response.getErrors().get(0).getErrorMessage();
                }
                if (message == null) {
                    ErrorResponse error = ex.getErrorBody(ErrorResponse.class);
                    if (error.getErrors() != null && error.getErrors().size() > 0) {
                        message = error.getErrors().get(0).getErrorMessage();
                    }
                }

            } catch (Exception ignored) {

            }
        } else if (throwable instanceof UnsuccessfulResponseException) {
            message = ((UnsuccessfulResponseException) throwable).getResponseMessage();
        }
        return message;
    }

    public static String getErrorMessage(Throwable e, String fallbackError) {
        String errorMsg = extractApiErrorMessage(e);
        // An empty string counts as missing too, so an empty API message is replaced by
        // fallbackError.
        if (TextUtils.isEmpty(errorMsg)) errorMsg = fallbackError;
        return errorMsg;
    }


    public static String getGenericErrorMessage(Context ctx) {
        if (ctx == null) return null;

        // Gives the offline message when ConnectionUtils reports no connection, and the generic
        // error otherwise.
        if (!ConnectionUtils.isConnected(ctx)) {
            return ctx.getString(R.string.internet_unavailable_error);
        } else {
            return ctx.getString(R.string.generic_sorry_error);
        }
    }

    public static int getVehicleIcon(String type) {
        int iconResId = R.drawable.ic_vehicle_car;


        // Names match exactly and case-sensitively; null, empty and unknown types keep the car
        // icon.
        if (type != null && type.length() != 0) {
            switch (type) {
                case "Motorcycle":
                    iconResId = R.drawable.ic_vehicle_motorcycle;
                    break;
                case "Electric Car":
                    iconResId = R.drawable.ic_vehicle_ev;
                    break;
                case "Bus":
                    iconResId = R.drawable.ic_vehicle_bus;
                    break;
                case "HGV":
                    iconResId = R.drawable.ic_vehicle_truck;
                    break;
                case "Van":
                    iconResId = R.drawable.ic_vehicle_van;
                    break;
                case "Tractor":
                    iconResId = R.drawable.ic_vehicle_tractor;
                    break;
                default:
                    break;
            }
        }

        return iconResId;

    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null, the token lookup throws, and the
            // catch turns the call into a no-op.
            View view = activity.getCurrentFocus();
            int flag = 0;
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), flag);
        } catch (Exception ignored) {

        }
    }

    public static void hideKeyboardFromView(Context ctx, View view) {
        try {
            InputMethodManager inputManager =
                    (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the given view's window token, so it works from any Context without needing the
            // focused view.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Moves the current action bar's display options onto the toolbar. The options are read and
     * the old bar hidden, the toolbar is installed through the delegate, and then the options, the
     * activity title and visibility are reapplied. A null toolbar changes nothing.
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        if (toolbar != null) {
            int options = 0;
            ActionBar support = activity.getSupportActionBar();
            if (support != null) {
                options = support.getDisplayOptions();
                support.hide();
            }
            activity.getDelegate().setSupportActionBar(toolbar);

            support = activity.getSupportActionBar();
            if (support != null) {
                support.setDisplayOptions(options);
                support.setTitle(activity.getTitle());
                support.show();
            }
        }
    }

    public static void forceShowMenuIcons(PopupMenu popupMenu) {
        try {
            Field[] outerPopupFields = popupMenu.getClass().getDeclaredFields();
            for (Field outerFieldItem : outerPopupFields) {
                // Only a field named mPopup declared on the runtime class is used; if there is
                // none, the loop ends with no change, and any reflection failure is swallowed the
                // same way.
                if ("mPopup".equals(outerFieldItem.getName())) {
                    outerFieldItem.setAccessible(true);

                    Object outerDialogItem = outerFieldItem.get(popupMenu);
                    Class<?> popupDialogClass = Class.forName(outerDialogItem.getClass().getName());
                    Method method = popupDialogClass.getMethod("setForceShowIcon", boolean.class);
                    // Looks up setForceShowIcon as a public method on the object held in that
                    // field and calls it with true.
                    method.invoke(outerDialogItem, true);
                    break;
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static void showInfoDialog(Activity act, String message) {
        showDialog(act, act.getString(R.string.info), message, false);
    }

    public static void showDialog(Activity act, String title, String message, boolean finishOnClose) {
        // Nothing is shown for a null or finishing activity.
        if (act != null && !act.isFinishing()) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(act);
            builder.title = title;
            builder.message = message;
            builder.setPositiveButton(R.string.close, new FinishActivityDismissListener(finishOnClose, act));
            builder.show();
        }
    }

    public static void showInfoMessage(Activity activity, String message, boolean finish) {
        // Same as showInfoDialog, except that finish is passed on instead of false.
        showDialog(activity, activity.getString(R.string.info), message, finish);
    }

    public static void showMessageOrToast(Activity activity, String message, boolean finish) {


        // A null activity returns at once; an empty or null message becomes the generic one from
        // getGenericErrorMessage.
        if (activity == null) return;
        if (TextUtils.isEmpty(message)) {
            message = getGenericErrorMessage(activity);
        }
        // Only an activity that is not finishing gets a dialog; a finishing one gets a short
        // toast, and finish then has no effect.
        if (!activity.isFinishing()) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
            builder.message = message;
            builder.title = activity.getString(R.string.info);
            builder.positiveText = activity.getString(R.string.close);
            builder.positiveListener = new FinishActivityClickListener(finish, activity);
            builder.show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }



    public static void showThrowableMessage(Activity activity, Throwable t, boolean finish) {
        // A throwable without a readable message shows the generic text, through
        // showMessageOrToast's empty check.
        String error = extractApiErrorMessage(t);
        showMessageOrToast(activity, error, finish);
    }

    public static void showErrorDialog(Context ctx, Throwable throwable, PublishSubject<Void> minWaitEmitter) {
        // Reads only the first BaseResponse error, without the ErrorResponse fallback of
        // extractApiErrorMessage, then falls back to the generic message; a null ctx yields no
        // dialog.
        String error = null;
        if (throwable instanceof ZalteVelApiException) {
            try {
                ZalteVelApiException ex = (ZalteVelApiException) throwable;
                BaseResponse response = ex.getErrorBody(BaseResponse.class);

                if (response.getErrors() != null && response.getErrors().size() > 0) {
                    error = response.getErrors().get(0).getErrorMessage();
                }

            } catch (Exception ignored) {

            }
        } else if (throwable instanceof UnsuccessfulResponseException) {
            error = ((UnsuccessfulResponseException) throwable).getResponseMessage();
        }
        if (TextUtils.isEmpty(error)) {
            error = getGenericErrorMessage(ctx);
        }
        if (ctx != null) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(ctx);
            builder.message = error;
            builder.title = ctx.getString(R.string.info);
            builder.positiveText = ctx.getString(R.string.close);
            builder.positiveListener = new DismissClickListener(null);
            builder.show();
        }
    }



    public static void showSnackbar(View view, String text, int length, View clickableView) {

        // A null view makes this a no-op; a non-null clickableView becomes the anchor, so the
        // snackbar is placed above it.
        if (view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, text, length);
        if (clickableView != null) {
            snackbar.setAnchorView(clickableView);
        }
        snackbar.show();
    }


    public static void showKeyboard(View v) {
        try {
            // Requests a show for v and also toggles the input, both with SHOW_FORCED; a null
            // service skips both calls, and any exception is swallowed.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ignored) {
        }
    }
    public int getCardIcon(PaymentCard card) {
        // A null or empty card type returns 0, meaning no drawable, before any CardType lookup.
        if (TextUtils.isEmpty(card.getCardType())) {
            return 0;
        }
        CardType type = CardType.getCardType(card.getCardType());
        return getCardIconResource(type);
    }

    public int getCardIconResource(CardType cardType) {

        if (cardType == null) {
            return R.drawable.card_generic_small;
        }
        // Chooses by declaration position in CardType, so reordering or inserting constants
        // changes the drawable each one gets; null and positions above 6 use the generic icon.
        switch (cardType.ordinal()) {
            case 0:
                return R.drawable.card_visa;
            case 1:
                return R.drawable.card_electron;
            case 2:
                return R.drawable.card_mastercard;
            case 3:
                return R.drawable.card_maestro;
            case 4:
                return R.drawable.card_ncp;
            case 5:
                return R.drawable.card_amex;
            case 6:
                return R.drawable.card_discover;
            default:
                return R.drawable.card_generic_small;
        }
    }
}
