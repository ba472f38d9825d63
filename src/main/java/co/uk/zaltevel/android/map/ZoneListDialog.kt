/*
 * Shows a scrolling list of parking zones inside a bottom sheet. The host must call
 * setBottomSheetBehavior, setZones and setExpanded before the view is created, because
 * onCreateView reads them to build the adapter and set the peek height. Clicks from the adapter
 * are passed on through the two public subjects, and location clicks are debounced.
 */
package co.uk.zaltevel.android.map

import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingZone
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.ZoneAdapter
import co.uk.zaltevel.android.managers.AppPreferences
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.concurrent.TimeUnit
import rx.subjects.PublishSubject

class ZoneListDialog : BaseMapInfoFragment() {

    private lateinit var recyclerView: RecyclerView

    private var zones: ArrayList<ParkingZone> = arrayListOf()
    private var expanded: Boolean = false
    private lateinit var storedPreferences: AppPreferences

    val locationClickedListener: PublishSubject<ParkingZone> = PublishSubject.create()
    val ulezClickedListener: PublishSubject<ParkingZone> = PublishSubject.create()


    private lateinit var adapter: ZoneAdapter
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * The sheet starts hidden, with peek height 0 and collapsed, until the peek view's first
     * layout gives it a real peek height in onCreateView.
     */
    fun setBottomSheetBehavior(bottomSheetBehavior: BottomSheetBehavior<*>) {
        this.bottomSheetBehavior = bottomSheetBehavior
        this.bottomSheetBehavior.peekHeight = 0
        this.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun setExpanded(expand: Boolean) {
        expanded = expand
    }

    /**
     * Keeps the given list object, and that same object is what ZoneAdapter receives when the view
     * is created.
     */
    fun setZones(zoneList: ArrayList<ParkingZone>) {
        zones = zoneList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.zone_list_dialog, container, false)
        storedPreferences = AppPreferences(context)

        recyclerView = view.findViewById(R.id.environmentRecycler)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // A stored coordinate of exactly 0.0 on either axis counts as missing, so the adapter then
        // gets no location at all.
        val userLocation = if (storedPreferences.latitude != null &&
            storedPreferences.latitude != 0.0 &&
            storedPreferences.longitude != null &&
            storedPreferences.longitude != 0.0) {
            Location("").apply {
                latitude = storedPreferences.latitude!!
                longitude = storedPreferences.longitude!!
            }
        } else null

        adapter = ZoneAdapter(zones, userLocation, expanded)
        // Location taps that come within 200 ms of each other collapse into the last one before
        // reaching locationClickedListener, while ulez clicks pass straight through.
        adapter.locationClickedListener
            .debounce(200L, TimeUnit.MILLISECONDS)
            .subscribe(locationClickedListener::onNext)
        adapter.ulezClickedListener
            .subscribe(ulezClickedListener::onNext)

        recyclerView.adapter = adapter

        val peek = view.findViewById<View>(R.id.peek)

        // The peek height can only be worked out once layout has given the peek view a height, so
        // this waits for the first global layout and then removes itself so it runs once.
        peek?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val dimension = 300f
                // Converts 300 dp to pixels for the current screen density and adds that to the
                // peek view's height.
                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dimension,
                    resources.displayMetrics
                ).toInt()

                bottomSheetBehavior.peekHeight = peek.height + margin

                peek.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        return view
    }

}
