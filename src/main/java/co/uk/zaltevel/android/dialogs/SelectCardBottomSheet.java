/*
 * Shows a list of payment cards in a bottom sheet and reports the user's choice through three
 * subjects: a tapped card, a selection result, or a request to add a card. The fragment lifecycle
 * sets the order. onCreate applies the style, onCreateView inflates the views and prepares the
 * window, and onActivityCreated builds the adapter and wires the list using the views found
 * earlier. The card list can be replaced before or after the adapter exists; later replacements
 * are pushed into the adapter. Each reported choice also dismisses the sheet.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapters.PaymentCardAdapter;
import co.uk.zaltevel.android.model.DisplayMode;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.account.model.IdHolder;
import app.account.model.PaymentCard;

import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class SelectCardBottomSheet extends BottomSheetDialogFragment {
    /**
     * Each subject is created once per fragment instance and handed out by the getters. A
     * PublishSubject only delivers events emitted after subscription, so callers should subscribe
     * before the sheet is shown.
     */
    private final PublishSubject<Void> addCardSignal;
    private View addCardButton;
    private TextView cancelButton;
    private final PublishSubject<PaymentCard> cardSelectedSignal;
    private final DisplayMode cardRepository;
    private PaymentCardAdapter adapter;
    private RecyclerView cardsList;
    private List<IdHolder> cards;
    private PaymentCard selectedCard;
    private boolean selectAll;
    private final PublishSubject<Boolean> resultSignal;

    public SelectCardBottomSheet(DisplayMode repository, List<IdHolder> cards) {
        this.cardSelectedSignal = PublishSubject.create();
        this.addCardSignal = PublishSubject.create();
        this.resultSignal = PublishSubject.create();
        this.cardRepository = repository;
        this.cards = cards;
    }

    public void setSelectAll(Boolean value) {
        this.selectAll = value != null ? value : false;
    }

    public void setSelectedCard(PaymentCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    public void updateCards(List<PaymentCard> cards) {
        // Copies the incoming list, so later changes to the caller's list don't reach the sheet;
        // setCards below stores the caller's list as it is.
        this.cards = new ArrayList<>(cards);
        PaymentCardAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setCards(this.cards);
        }
    }

    public void setCards(List<IdHolder> cards) {
        this.cards = cards;
        PaymentCardAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setCards(cards);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PaymentCardAdapter adapter = this.adapter;
        // The adapter and its subscriptions are created only once, so a recreated view reuses the
        // same adapter instead of subscribing twice.
        if (adapter == null) {
            this.adapter = new PaymentCardAdapter(this.cards, this.cardRepository);
            adapter = this.adapter;
            adapter.getCardClickObservable().subscribe(card -> {
                this.cardSelectedSignal.onNext(card);
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            });
            adapter.getSelectionObservable().subscribe(result -> {
                this.resultSignal.onNext(result);
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            });
        }
        this.cardsList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.cardsList.setAdapter(adapter);
        // selectAll wins over an explicit selectedCard; with neither set, nothing is preselected.
        if (this.selectAll) {
            adapter.selectFirstCard();
        } else if (this.selectedCard != null) {
            adapter.setSelectedCard(this.selectedCard);
        }

        View addCardButton = this.addCardButton;

        // counts the cards whose id is 1
        List<IdHolder> cards = this.cards;
        int count = 0;
        if (cards != null && !cards.isEmpty()) {
            for (IdHolder card : cards) {
                // ++count < 0 is true only if the count wraps past Integer.MAX_VALUE.
                if (card.getId() == 1 && ++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        // Example: ids 1, 1, 2, 1 give a count of 3, so the add button is hidden; ids 1, 2 give 1,
        // so it stays visible.
        addCardButton.setVisibility(count >= 3 ? View.GONE : View.VISIBLE);

        this.addCardButton.setOnClickListener(v -> {
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            // Dismissal comes first, so subscribers react while the sheet is already closing.
            this.addCardSignal.onNext(null);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.book_parking_select_card, container, false);
        this.cancelButton = view.findViewById(R.id.cancelButton);
        this.cardsList = view.findViewById(R.id.cards_list);
        this.addCardButton = view.findViewById(R.id.add_card_button);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // FLAG_SECURE blocks screenshots and keeps the window content out of the
                // recent-apps preview.
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }

            // The sheet container exists only once the dialog is shown, so expansion and the
            // cancel button's hide listener are set here. Until then, the cancel button has no
            // listener.
            dialog.setOnShowListener(d -> {
                View bottomSheet = ((BottomSheetDialog) d).findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    this.cancelButton.setOnClickListener(new HideSheetOnClickListener(bottomSheet));
                }
            });

        }
        return view;
    }

    public PublishSubject<PaymentCard> getCardSelectedSignal() {
        return cardSelectedSignal;
    }

    public PublishSubject<Boolean> getResultSignal() {
        return resultSignal;
    }

    public PublishSubject<Void> getAddCardSignal() {
        return addCardSignal;
    }
}
