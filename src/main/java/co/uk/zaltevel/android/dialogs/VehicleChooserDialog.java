/*
 * Popup that lists vehicles and reports the outcome on two subjects: a tapped vehicle goes to
 * getVehicleSubject(), and a tap on the add entry goes to getCancelSubject(). The constructor
 * inflates the view, sets up the adapter and its click streams, and keeps a builder. show() then
 * builds and displays the dialog. Each click is delayed 200 ms on the main thread before it is
 * emitted and the dialog is dismissed.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapters.VrmChooserAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

import rx.android.schedulers.AndroidSchedulers;

import app.account.model.Vehicle;

public class VehicleChooserDialog {

    private TextView titleView;
    private RecyclerView vehicleList;
    /**
     * Assigned only in show(); the click handlers dismiss it, so it is set once the list is on
     * screen.
     */
    private PopupDialog dialog;
    private PopupDialog.PopupDialogBuilder builder;

    private PublishSubject<Vehicle> vehicleSubject = PublishSubject.create();
    private PublishSubject<Void> cancelSubject = PublishSubject.create();

    public VehicleChooserDialog(Context context, ArrayList<Vehicle> vehicles, boolean showAddButton) {
        builder = new PopupDialog.PopupDialogBuilder(context);

        View dialogView = View.inflate(context, R.layout.dialog_vehicle_chooser, null);
        titleView = (TextView) dialogView.findViewById(R.id.dialog_vehicle_title);
        vehicleList = (RecyclerView) dialogView.findViewById(R.id.dialog_vehicle_list);

        // The inflated view becomes the popup's content. The builder is kept so that show() can
        // create the dialog later.
        builder.customView = dialogView;

        VrmChooserAdapter vrmChooserAdapter = new VrmChooserAdapter(context, vehicles, showAddButton);
        vrmChooserAdapter.getVrmClicks()
                .delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(vehicle -> {
                    vehicleSubject.onNext(vehicle);
                    dialog.dismiss();
                });

        vrmChooserAdapter.getAddVrmClicks()
                .delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    // The add entry is reported on the cancel subject, so callers tell it apart
                    // from a vehicle choice by which subject fires.
                    cancelSubject.onNext(aVoid);
                    dialog.dismiss();
                });

        vehicleList.setLayoutManager(new LinearLayoutManager(context));
        vehicleList.setAdapter(vrmChooserAdapter);

        titleView.setText(context.getString(R.string.vrm_chooser_title));
    }

    public PublishSubject<Void> getCancelSubject() {
        return cancelSubject;
    }

    public PublishSubject<Vehicle> getVehicleSubject() {
        return vehicleSubject;
    }

    public void show() {
        // Calling show() again builds a new dialog and replaces this field, so later clicks
        // dismiss only the newest one.
        dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the custom view's own shape show in place of
            // the default dialog background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }
}
