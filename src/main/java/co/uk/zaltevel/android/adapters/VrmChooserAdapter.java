/*
 * Lists vehicles by registration with an optional nickname, plus an optional add row after the
 * last vehicle. Taps are published on vrmClicks with the tapped vehicle, or on addVrmClicks with
 * null. getItemCount, getItemViewType and onCreateViewHolder agree that the add row sits at index
 * vrms.size() only when showAddButton is set, and onBindViewHolder tells the two row kinds apart
 * by holder class.
 */
package co.uk.zaltevel.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

import app.account.model.Vehicle;

import java.util.ArrayList;

import rx.subjects.PublishSubject;

public class VrmChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Vehicle> vrms;
    private boolean showAddButton;
    private Context context;

    private PublishSubject<Vehicle> vrmClicks = PublishSubject.create();
    /**
     * Typed as Void, so null is the only value it can emit.
     */
    private PublishSubject<Void> addVrmClicks = PublishSubject.create();

    public VrmChooserAdapter(Context context, ArrayList<Vehicle> vrms, boolean showAddButton){
        this.context = context;
        this.vrms = vrms;
        this.showAddButton = showAddButton;
    }

    public PublishSubject<Void> getAddVrmClicks() {
        return addVrmClicks;
    }

    public PublishSubject<Vehicle> getVrmClicks() {
        return vrmClicks;
    }

    @Override
    public int getItemCount() {
        // Three vehicles with the add button give four rows: positions 0 to 2 are vehicles and
        // position 3 is the add row.
        return showAddButton ? vrms.size() + 1 : vrms.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(showAddButton && position == vrms.size()){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a VrmViewHolder is cast to AddVrmViewHolder, so these two must
        // stay the only holder kinds created.
        if(holder instanceof VrmChooserAdapter.VrmViewHolder){
            VrmViewHolder vrmHolder = (VrmChooserAdapter.VrmViewHolder)holder;
            Vehicle vrm = vrms.get(position);
            vrmHolder.vrmText.setText(vrm.getVrm());
            // TextUtils.isEmpty treats null like an empty nickname, so either case hides the
            // nickname line.
            if(!TextUtils.isEmpty(vrm.getNickname())){
                vrmHolder.nicknameText.setText(context.getString(R.string.vrm_chooser_nickname, vrm.getNickname()));
                vrmHolder.nicknameText.setVisibility(View.VISIBLE);
            } else {
                vrmHolder.nicknameText.setVisibility(View.GONE);
            }

            // Captures this bind's vehicle; rebinding a recycled row replaces the listener.
            vrmHolder.itemView.setOnClickListener(v -> vrmClicks.onNext(vrm));
        } else {
            AddVrmViewHolder addHolder = (AddVrmViewHolder)holder;
            addHolder.itemView.setOnClickListener(v -> addVrmClicks.onNext(null));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the add row; every other type inflates a vehicle row.
        if(viewType == 1){
            View addItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_vrm, parent, false);
            return new AddVrmViewHolder(addItem);
        } else {
            View vrmItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vrm, parent, false);
            return new VrmViewHolder(vrmItem);
        }
    }

    /**
     * Inner rather than static classes, so each holder keeps a reference to its adapter.
     */
    public class AddVrmViewHolder extends RecyclerView.ViewHolder {

        AddVrmViewHolder(View v) {
            super(v);
        }
    }

    public class VrmViewHolder extends RecyclerView.ViewHolder {

        TextView vrmText;
        TextView nicknameText;

        VrmViewHolder(View v) {
            super(v);
            vrmText = v.findViewById(R.id.item_vrm_vrm);
            nicknameText = v.findViewById(R.id.item_vrm_nickname);
        }
    }
}
