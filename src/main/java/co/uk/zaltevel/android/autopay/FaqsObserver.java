/*
 * Fills the autopay FAQ list each time the observed list of question and answer pairs changes.
 * Every change sets a fresh linear layout manager and a new FaqsAdapter on the activity's
 * recycler, so the previous adapter is replaced rather than updated.
 */
package co.uk.zaltevel.android.autopay;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

import java.util.ArrayList;

import kotlin.Pair;

public final class FaqsObserver implements Observer<ArrayList<Pair<String, String>>> {

    public final AutopayInfoActivity activity;


    public FaqsObserver(AutopayInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onChanged(ArrayList<Pair<String, String>> faqs) {

        // The recycler is looked up on every change, so the activity's layout must already be set
        // when the observer first fires.
        final RecyclerView autopayFaqsRecycler = (RecyclerView)this.activity.findViewById(R.id.autopay_faqs_recycler);
        autopayFaqsRecycler.setLayoutManager(new LinearLayoutManager(this.activity));
        autopayFaqsRecycler.setAdapter(new FaqsAdapter(faqs));
    }
}
