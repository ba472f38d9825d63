/*
 * Shows the vehicles on a permit when a view carrying that permit is clicked. It reads the Permit
 * from the clicked view's tag and maps its vehicles to their VRM strings. It then lists these in a
 * RecyclerView inside a popup dialog, which can be cancelled by tapping outside and has an OK
 * button.
 */
package co.uk.zaltevel.android.chooseLocation

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.StringListAdapter
import co.uk.zaltevel.android.dialogs.PopupDialog
import ctt.uk.co.api.zaltevel.rest.models.data.Permit

class PermittedVehiclesClickListener(val owner: PermitsAdapter) : View.OnClickListener {

    override fun onClick(view: View) {
        // Whoever binds this listener must set a Permit as the view's tag, or the cast throws.
        val permit = view.tag as Permit
        val context = view.context

        // This keeps the vehicle order, one string per vehicle, and an empty vehicle list gives an
        // empty dialog.
        val vrmsList = ArrayList(permit.vehicles.map { vehicle -> vehicle.vrm })
        val listAdapter = StringListAdapter(vrmsList, R.layout.item_permitted_vrm)
        val layout =
            LayoutInflater.from(context).inflate(R.layout.dialog_permitted_vehicles, null, false)
        val vehiclesList: RecyclerView = layout.findViewById(R.id.vehicles_list)
        vehiclesList.layoutManager = LinearLayoutManager(context)
        vehiclesList.adapter = listAdapter

        val dialog = PopupDialog.PopupDialogBuilder(context)
            .setTitle(R.string.permitted_vehicles)
            .setCustomView(layout)
            .apply {
                cancelable = true
                canceledOnTouchOutside = true
            }
            .setPositiveButton(R.string.ok, null)

        dialog.show()
    }
}
