/*
 * Shows a bottom sheet of countries and publishes the one the user taps through countrySubject.
 * Callers supply data with setCountries and setSelectedCountry, which also update the adapter once
 * it exists. onActivityCreated builds the adapter from the list and selection stored until then
 * and subscribes to its clicks. Each change to the countries LiveData toggles the list and the
 * loading indicator.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import models.Country
import databinding.CountrySelectorBinding
import jn.b_2
import adapters.CountryAdapter
import java.util.concurrent.TimeUnit

class CountrySelectorBottomDialog : BottomSheetDialogFragment() {

    private lateinit var binding : CountrySelectorBinding
    private var adapter: CountryAdapter? = null
    private var selectedCountry: Country? = null
    /**
     * Starts as an empty list, so countries.value is non-null when the adapter is built and when
     * setCountries reads it back.
     */
    private val countries = MutableLiveData<List<Country>>(emptyList())
    val countrySubject = b_2.a0<Country>()

    private fun subscribeCountries() {
        // Clicks pass through j with a 200 millisecond argument before reaching J; each click that
        // gets through is published and closes the dialog.
        adapter?.countryClicks()?.j(200, TimeUnit.MILLISECONDS, ym.a_2.b())?.J { country ->
            countrySubject.i(country)
            dialog?.dismiss()
        }
    }

    @Keep
    companion object {

        private val TAG = CountrySelectorBottomDialog::class.java.simpleName

        fun getTAG(): String {
            return this.TAG
        }
    }

    private fun updateVisibility() {
        // Flips each view instead of setting it, so the two stay opposite only if they start
        // opposite. Every emission of countries flips them once, including the current value
        // delivered on first observation.
        binding.recyclerViewCountries.visibility = if (binding.recyclerViewCountries.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        binding.loadingIndicator.visibility = if (binding.loadingIndicator.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the list and selection stored by earlier setCountries and setSelectedCountry calls,
        // because the adapter does not exist before this point.
        adapter = countries.value?.let { CountryAdapter(it, selectedCountry) }
        binding.recyclerViewCountries.layoutManager = LinearLayoutManager(context)
        binding.recyclerViewCountries.adapter = adapter
        subscribeCountries()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = CountrySelectorBinding.inflate(layoutInflater, container, false)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Expands the sheet fully once it is shown; the close button hides it by setting
        // STATE_HIDDEN rather than calling dismiss.
        dialog?.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val sheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)

                fun collapseSheet(v :View) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
                binding.closeButton.setOnClickListener(::collapseSheet)
            }
        }
        // Observed with the fragment as lifecycle owner, so updates arrive only while it is at
        // least started.
        countries.observe(this, Observer {
            updateVisibility()
        })
        return binding.root
    }

    fun setCountries(countries: List<Country>) {
        this.countries.value = countries
        // The !! holds because value was just set to a non-null list.
        adapter?.setCountries(this.countries.value!!)
    }

    fun setSelectedCountry(country: Country?) {
        selectedCountry = country
        adapter?.setSelectedCountry(country)
    }

}
