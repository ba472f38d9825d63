package co.uk.zaltevel.android.viewModels

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.model.response.PaymentMethodsResponse
import app.account.model.PaymentCard
import co.uk.zaltevel.android.model.Result

class CardDetailViewModel(application: Application) : AndroidViewModel(application) {
    val card = MutableLiveData<PaymentCard>()

    /**
     * Cards are matched on cardId. With no card shown, card.value?.cardId is null and only a card with a
     * null cardId would match. Status is DEFAULT on success even when nothing matched.
     */
    fun onCardsResponse(status: MutableLiveData<Result>, response: PaymentMethodsResponse) {
        if (response.isSuccess) {
            // Refresh the shown card with its updated copy from the response
            for (c in response.paymentCards) {
                if (card.value?.cardId == c.cardId) {
                    card.value = c
                }
            }
            status.value = Result.DEFAULT
        } else {
            val errors = response.errors
            if (errors != null && errors.isNotEmpty()) {
                status.value = Result.EMPTY.withLabel(errors[0].errorMessage)
            } else {
                status.value = Result.EMPTY
            }
        }
    }

    /**
     * A null intent, missing extras, a missing key or a null card all leave the current card
     * unchanged.
     */
    fun readCardFromIntent(intent: Intent?) {
        if (intent != null && intent.extras != null) {
            val extras = intent.extras!!
            if (extras.containsKey("key_card")) {
                val card = intent.getParcelableExtra<PaymentCard?>("key_card")
                if (card != null) {
                    this.card.value = card
                }
            }
        }
    }

}
