/*
 * Lists payment options in a RecyclerView: PaymentCard rows, plus PaymentMethod rows that show the
 * Google Pay mark and label. Each bind works out whether the row is ticked from selectedCard, then
 * styles the row as usable or not accepted. Tapping a usable row stores it in selectedCard and
 * emits on selectionSubject: TRUE for a PaymentMethod row, or FALSE for a card, which is then also
 * emitted on cardClickSubject. displayMode changes the view type only at position 0, and the view
 * type only picks between two layouts.
 */
package co.uk.zaltevel.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.account.model.IdHolder;
import app.account.model.PaymentCard;
import app.account.model.PaymentMethod;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.DisplayMode;
import co.uk.zaltevel.android.utils.CardUtils;
import co.uk.zaltevel.android.utils.UiUtils;

import java.util.List;

import rx.subjects.PublishSubject;

public class PaymentCardAdapter extends RecyclerView.Adapter {
    private final PublishSubject<PaymentCard> cardClickSubject = PublishSubject.create();
    private final CardUtils cardTextFormatter = new CardUtils();
    private final DisplayMode displayMode;
    private final PublishSubject<Boolean> selectionSubject = PublishSubject.create();
    /**
     * May hold both PaymentCard and PaymentMethod entries; onBindViewHolder treats anything that
     * is not a PaymentMethod as a PaymentCard.
     */
    private List<IdHolder> cards;
    private final UiUtils cardIconMapper = new UiUtils();
    /**
     * Holds a PaymentCard or a PaymentMethod, and its class decides how onBindViewHolder matches
     * rows against it.
     */
    private IdHolder selectedCard;
    /**
     * View type ids; onCreateViewHolder gives the disabled header and disabled card types the big
     * layout, and the others the standard layout.
     */
    private int viewTypeCard = 3;
    private int viewTypeDisabledCard = 4;
    private int viewTypeDisabledHeader = 2;
    private int viewTypeGooglePay = 1;

    public static class PaymentCardViewHolder extends RecyclerView.ViewHolder {
        TextView notAcceptedView;
        ImageView iconView;
        ImageView tickView;
        TextView titleView;

        public PaymentCardViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.payment_card_number);
            this.iconView = (ImageView) view.findViewById(R.id.image_payment_card);
            this.tickView = (ImageView) view.findViewById(R.id.tick_icon);
            this.notAcceptedView = (TextView) view.findViewById(R.id.not_accepted);
        }
    }

    public PaymentCardAdapter(List<IdHolder> cards, DisplayMode displayMode) {
        this.cards = cards;
        this.displayMode = displayMode;
    }

    public PublishSubject<Boolean> getSelectionObservable() {
        return this.selectionSubject;
    }

    public PublishSubject<PaymentCard> getCardClickObservable() {
        return this.cardClickSubject;
    }

    /**
     * Picks index 0 without redrawing, so visible ticks change only on the next bind; an empty
     * list clears the selection, and cards must be non-null here.
     */
    public void selectFirstCard() {
        if (this.cards.isEmpty()) {
            this.selectedCard = null;
        } else {
            this.selectedCard = (IdHolder) this.cards.get(0);
        }
    }

    @Override
    public int getItemCount() {
        List list = this.cards;
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Modes are compared by getValue. With SHOW, position 0 gets the Google Pay type whatever
        // item sits there; with SHOW_DISABLED it gets the disabled header type and so the big
        // layout.
        if (this.displayMode.getValue() == DisplayMode.SHOW.getValue() && position == 0) {
            return this.viewTypeGooglePay;
        }
        if (this.displayMode.getValue() == DisplayMode.SHOW_DISABLED.getValue() && position == 0) {
            return this.viewTypeDisabledHeader;
        }
        List list = this.cards;
        // Only a PaymentCard whose isCanUse is false gets the disabled card type; a PaymentMethod,
        // a usable card, or a null or empty list falls back to the normal card type.
        if (list == null || list.size() <= 0 || !(this.cards.get(position) instanceof PaymentCard) || ((PaymentCard) this.cards.get(position)).isCanUse()) {
            return this.viewTypeCard;
        }
        return this.viewTypeDisabledCard;
    }

    public void setCards(List<IdHolder> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the adapter for the tick to
     * move.
     */
    public void setSelectedCard(PaymentCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentCardViewHolder cardViewHolder = (PaymentCardViewHolder) holder;
        IdHolder card = (IdHolder) this.cards.get(position);
        boolean isSelected;
        // A PaymentCard selection matches rows by getCardId. Any other selection, including null,
        // ticks every PaymentMethod row.
        if (this.selectedCard instanceof PaymentCard) {
            isSelected = (card instanceof PaymentCard) && ((PaymentCard) card).getCardId().equals(((PaymentCard) this.selectedCard).getCardId());
        } else {
            isSelected = card instanceof PaymentMethod;
        }
        // Both outcomes of this branch set the listener, enabled state, label colour and
        // not-accepted label, because recycled holders carry these over from earlier rows.
        if (card instanceof PaymentMethod) {
            PaymentMethod googlePayMethod = (PaymentMethod) card;
            // The tick keeps its space when hidden.
            int i = View.INVISIBLE;
            ImageView imageView = cardViewHolder.tickView;
            if (isSelected) {
                i = View.VISIBLE;
            }
            imageView.setVisibility(i);
            cardViewHolder.iconView.setImageResource(R.drawable.ic_google_pay_mark);
            cardViewHolder.titleView.setText(cardViewHolder.itemView.getContext().getString(R.string.googlepay_button_content_description));
            // An unusable method still shows its tick if selected, but gets no listener, is
            // disabled and has greyed text, then returns early.
            if (!googlePayMethod.getCanUse()) {
                cardViewHolder.notAcceptedView.setVisibility(View.VISIBLE);
                cardViewHolder.itemView.setOnClickListener(null);
                cardViewHolder.itemView.setEnabled(false);
                cardViewHolder.titleView.setTextColor(ContextCompat.getColor(cardViewHolder.itemView.getContext(), R.color.quintenary_content));
                return;
            }
            // Emits TRUE and nothing on cardClickSubject; no redraw is requested here, so the tick
            // moves only when the adapter is next refreshed.
            cardViewHolder.itemView.setOnClickListener(v -> {
                this.selectedCard = googlePayMethod;
                this.selectionSubject.onNext(Boolean.TRUE);
            });
            cardViewHolder.notAcceptedView.setVisibility(View.GONE);
            cardViewHolder.itemView.setEnabled(true);
            cardViewHolder.titleView.setTextColor(ContextCompat.getColor(cardViewHolder.itemView.getContext(), R.color.primary_content));
            return;
        }
        // This cast means cards may contain only PaymentMethod and PaymentCard entries.
        PaymentCard paymentCard = (PaymentCard) card;
        int icon = this.cardIconMapper.getCardIcon(paymentCard);
        // A zero resource id means no icon; INVISIBLE hides the image while keeping its space in
        // the row.
        if (icon != 0) {
            cardViewHolder.iconView.setImageResource(icon);
            cardViewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.iconView.setVisibility(View.INVISIBLE);
        }
        cardViewHolder.tickView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        cardViewHolder.titleView.setText(this.cardTextFormatter.formatCardLabel(cardViewHolder.itemView.getContext(), paymentCard));
        cardViewHolder.itemView.setTag(cardViewHolder);
        if (!paymentCard.isCanUse()) {
            cardViewHolder.titleView.setEnabled(false);
            cardViewHolder.titleView.setTextColor(ContextCompat.getColor(cardViewHolder.itemView.getContext(), R.color.quintenary_content));
            cardViewHolder.itemView.setEnabled(false);
            cardViewHolder.itemView.setOnClickListener(null);
            cardViewHolder.notAcceptedView.setVisibility(View.VISIBLE);
            return;
        }
        cardViewHolder.titleView.setEnabled(true);
        cardViewHolder.titleView.setTextColor(ContextCompat.getColor(cardViewHolder.itemView.getContext(), R.color.primary_content));
        cardViewHolder.itemView.setEnabled(true);
        cardViewHolder.notAcceptedView.setVisibility(View.GONE);
        // Stores the selection, then emits FALSE on selectionSubject and the card on
        // cardClickSubject, in that order; as with the PaymentMethod row, no redraw follows.
        cardViewHolder.itemView.setOnClickListener(view -> {
            this.selectedCard = paymentCard;
            this.selectionSubject.onNext(Boolean.FALSE);
            this.cardClickSubject.onNext(paymentCard);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Disabled header and disabled card types share the big layout, and both layouts bind
        // through PaymentCardViewHolder.
        if (viewType == this.viewTypeDisabledHeader || viewType == this.viewTypeDisabledCard) {
            return new PaymentCardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment_card_overview_big, viewGroup, false));
        }
        return new PaymentCardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment_card_overview, viewGroup, false));
    }
}
