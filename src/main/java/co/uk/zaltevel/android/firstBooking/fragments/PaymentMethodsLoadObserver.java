/*
 * Runs when the payment-method load yields Result.DEFAULT: it picks a default payment card for the
 * booking, then starts loading tariffs. Cards are the view model's payment methods whose id equals
 * PAYMENT_CARD's value. The choice prefers the card whose id is stored under SavedPaymentMethodId
 * in the app's default preferences file. Card choice is skipped when the activity or its
 * application context is null, but tariffs still load, and their results reach the fragment's
 * onTariffStatus through a LoadFavouriteObserver bound to the view lifecycle.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.account.model.IdHolder;
import app.account.model.PaymentCard;

import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel;
import co.uk.zaltevel.android.model.PaymentMethod;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.CardExpiryValidator;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PaymentMethodsLoadObserver implements Observer {
    public final FirstBookingLoadFavouriteFragment fragment;

    public PaymentMethodsLoadObserver(FirstBookingLoadFavouriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        FirstBookingLoadFavouriteFragment fragment = this.fragment;
        Result result = (Result) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (Intrinsics.areEqual(result, Result.DEFAULT)) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                Context applicationContext = activity.getApplicationContext();
                if (applicationContext != null) {
                    // The package name plus "_preferences" in private mode (0) names the same file
                    // that PreferenceManager's default shared preferences use.
                    SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(applicationContext.getPackageName() + "_preferences", 0);
                    sharedPreferences.edit();
                    Iterable value = fragment.getViewModel().getPaymentMethods().getValue();
                    ArrayList list = null;
                    if (value != null) {
                        ArrayList arrayList = new ArrayList();
                        // Keeps only items whose getId() equals PAYMENT_CARD's value; if that
                        // value is null, nothing passes and the list ends up empty.
                        for (Object item : (ArrayList) value) {
                            int type = ((IdHolder) item).getId();
                            Integer paymentCardType = PaymentMethod.PAYMENT_CARD.getValue();
                            if (paymentCardType != null && type == paymentCardType.intValue()) {
                                arrayList.add(item);
                            }
                        }
                        // Each kept item is cast to PaymentCard, so an item with the card id that
                        // is not a PaymentCard throws ClassCastException.
                        ArrayList cards = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                        for (IdHolder idHolder : (ArrayList<IdHolder>) arrayList) {
                            cards.add((PaymentCard) idHolder);
                        }
                        list = cards;
                    }
                    // Null when no id was saved; then no card's id equals it, and the first valid,
                    // usable card is chosen.
                    String string = sharedPreferences.getString("SavedPaymentMethodId", null);
                    PaymentCard paymentCard = null;
                    // Only cards that pass the expiry check and are usable count. A card whose
                    // getCardId() equals the saved id wins and ends the loop; otherwise the first
                    // such card is kept. Example: A usable, B usable with the saved id gives B.
                    // With no saved id, it gives A.
                    if (list != null && (!list.isEmpty())) {
                        for (Object element : list) {
                            PaymentCard candidate = (PaymentCard) element;
                            if (new CardExpiryValidator(candidate.getCardExpiry(), (char) 45).isValid()) {
                                if (candidate.getCardId() != null && candidate.getCardId().equals(string) && candidate.isCanUse()) {
                                    paymentCard = candidate;
                                    break;
                                } else if (paymentCard == null && candidate.isCanUse()) {
                                    paymentCard = candidate;
                                }
                            }
                        }
                        // If no card passed both the expiry and usability checks, the session
                        // builder's payment method keeps whatever it held before.
                        if (paymentCard != null) {
                            fragment.getViewModel().getSessionBuilder().setPaymentMethod(paymentCard);
                        }
                    }
                }
            }
            // Tariffs load whether or not a card was chosen, and even when the activity was
            // unavailable.
            LiveData liveData = fragment.getViewModel().loadTariffs(null);
            LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
            Observer observer = (Observer<Result>) checkDetailsResult -> fragment.onTariffStatus(checkDetailsResult);
            // Observing with the view lifecycle owner removes the observer when the fragment's
            // view is destroyed.
            liveData.observe(viewLifecycleOwner, new LoadFavouriteObserver(observer, fragment, liveData));
        }
    }
}
