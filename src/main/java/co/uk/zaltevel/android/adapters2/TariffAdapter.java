/*
 * Lists tariff periods in a RecyclerView, marks the selected one with a tick and reports taps as
 * TariffPeriod values through a PublishSubject. setTariffs and setSelected replace state and call
 * notifyDataSetChanged, which makes onBindViewHolder run again for the shown rows. Binding stores
 * the period in its holder, picks its label and sets the tick. A tap does not change the selection
 * here: a subscriber to getSelections has to call setSelected for the tick to move.
 */
package co.uk.zaltevel.android.adapters2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.model.TariffPeriod;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.DateTimeHelper;

import java.util.List;

import rx.subjects.PublishSubject;

public class TariffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private DateTimeHelper priceFormatter;
    /**
     * May be null, in which case no row shows a tick.
     */
    private TariffPeriod selected;
    private PublishSubject<TariffPeriod> selections;
    private List<TariffPeriod> tariffs;

    public class TariffViewHolder extends RecyclerView.ViewHolder {
        private TextView description;
        private ImageView tick;
        private TariffPeriod tariff;

        public TariffViewHolder(View view) {
            super(view);
            this.description = (TextView) view.findViewById(R.id.tariffDescription);
            this.tick = (ImageView) view.findViewById(R.id.tariffSelectedTick);
            // Emit the bound tariff whenever the row is tapped
            view.setOnClickListener(view1 -> TariffAdapter.this.selections.onNext(this.tariff));
        }

        public TextView getDescription() {
            return this.description;
        }

        public ImageView getTick() {
            return this.tick;
        }

        public void setTariff(TariffPeriod tariffPeriod) {
            this.tariff = tariffPeriod;
        }
    }

    public TariffAdapter(Context context, List<TariffPeriod> list) {
        this.context = context;
        this.tariffs = list;
        this.priceFormatter = new DateTimeHelper();
        this.selections = PublishSubject.create();
    }

    public PublishSubject<TariffPeriod> getSelections() {
        return this.selections;
    }

    public void setSelected(TariffPeriod tariffPeriod) {
        this.selected = tariffPeriod;
        notifyDataSetChanged();
    }

    public void setTariffs(List<TariffPeriod> list) {
        this.tariffs = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.tariffs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder d, int i) {
        TariffViewHolder tariffViewHolder = (TariffViewHolder) d;
        TariffPeriod tariffPeriod = this.tariffs.get(i);
        tariffViewHolder.setTariff(tariffPeriod);
        // A non-empty description wins. For a null or empty one, the label is built from duration
        // and unit by DateTimeHelper.formatDuration with the adapter's Context.
        if (!TextUtils.isEmpty(tariffPeriod.getDescription())) {
            tariffViewHolder.getDescription().setText(tariffPeriod.getDescription());
        } else {
            tariffViewHolder.getDescription().setText(this.priceFormatter.formatDuration(this.context, tariffPeriod.getDuration().intValue(), tariffPeriod.getUnit()));
        }
        TariffPeriod selectedPeriod = this.selected;
        // Rows match the selection by equal duration and equal unit, not by object identity. With
        // a selected period of duration 2, any row whose duration equals 2 and whose unit equals
        // the selected unit gets the tick.
        if (selectedPeriod != null && tariffPeriod.getDuration().equals(selectedPeriod.getDuration()) && tariffPeriod.getUnit().equals(this.selected.getUnit())) {
            tariffViewHolder.getTick().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so rows with and without a tick
            // lay out alike.
            tariffViewHolder.getTick().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TariffViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_parking_choose_tariff_item, viewGroup, false));
    }
}
