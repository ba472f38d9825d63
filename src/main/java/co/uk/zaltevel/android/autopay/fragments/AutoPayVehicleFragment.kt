/*
 * Lets the user choose which vehicles take part in auto-pay, add a vehicle through a dialog, and
 * then either save or go on to the payment step. The vehicle list, selected vehicle and two error
 * messages all live on the activity-scoped AutoPayViewModel, and this fragment observes each of
 * them. Adapter clicks open AddVehicleDialog, and the location chosen there goes to
 * viewModel.addVehicle. The vehicleAddPending flag links that request to the next selectedVehicle
 * update. While an add or save is running, the content is swapped for a progress indicator.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.AutoPayActivity
import co.uk.zaltevel.android.autopay.adapters.AutoPayVehicleAdapter
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.utils.DialogUtils
import databinding.FragmentAutoPayVehicleBinding
import dialogs.AddVehicleDialog
import dialogs.MessageDialog
import extensions.observeChanges
import items.AutoPayVehicle
import models.AutoPayLocation
import states.AutoPayState

class AutoPayVehicleFragment : Fragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; every binding!! access assumes the view
     * currently exists.
     */
    private var binding: FragmentAutoPayVehicleBinding? = null
    private val viewModel by activityViewModels<AutoPayViewModel>()
    private lateinit var adapter: AutoPayVehicleAdapter
    /**
     * Set by addVehicle and cleared by onVehicleAdded. Only the selectedVehicle update that
     * follows a dialog add sends the nickname analytics event. Other updates, such as the value
     * LiveData replays on observe, only hide the loader.
     */
    private var vehicleAddPending = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAutoPayVehicleBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter starts with the list the view model holds right now; later changes arrive
        // through the vehicles observer below.
        adapter =
            AutoPayVehicleAdapter(viewModel.vehicles.value)
        binding!!.vehicleList.adapter = adapter

        // Nulling both messages before the observers attach means the values LiveData replays are
        // null, which showErrorMessage and showMessage ignore. Without this, a message left over
        // from an earlier visit would pop up again.
        clearMessages()

        viewModel.markSelectedVehicles()

        viewModel.vehicles.observe(
            viewLifecycleOwner,
            { submitVehicles(it) }
        )

        adapter.vehicleClicks
            .subscribe(::onAddVehicleRequested)

        binding!!.submitButton.apply {
            // With a registration the button saves and pops back, so it reads Save; without one it
            // moves on to payment, so it reads Next.
            text =
                getString(if (viewModel.hasRegistration()) R.string.save else R.string.next)
            setOnClickListener { btnOnSubmitButtonClicked(this) }
        }

        viewModel.selectedVehicle.observe(
            viewLifecycleOwner,
            Observer { addedVehicle -> onVehicleAdded(addedVehicle) }
        )

        viewModel.vehicleError.observe(
            viewLifecycleOwner,
            Observer { message -> showErrorMessage(message) }
        )

        viewModel.errorMessage.observe(
            viewLifecycleOwner,
            Observer { message -> showMessage(message) }
        )

        viewModel.sendAnalytics("autopay_vehicle_selection")
    }

    override fun onStart() {
        super.onStart()
        setActivityTitle()
    }

    override fun onStop() {
        super.onStop()
        setActivityTitle(R.string.autopay_page_title)
    }

    private fun clearMessages() {
        viewModel.apply {
            vehicleError.value = null
            errorMessage.value = null
        }
    }

    private fun onVehicleAdded(location: AutoPayLocation?) {
        setLoading(false)
        if (vehicleAddPending) {
            vehicleAddPending = false
            viewModel.sendAnalytics("vehicle_added_with_nickname")
        }
    }

    /**
     * Collects the vehicles marked selected; a null or empty result shows a toast and stops. With
     * a registration it shows the loader and hands the computed auto-pay state to onSubmitResult;
     * otherwise it navigates to the payment screen.
     */
    private fun btnOnSubmitButtonClicked(view: View) {
        val selectedVehicles = viewModel.vehicles.value?.filter { it.isSelected }

        // Validate that at least one vehicle is selected
        if (selectedVehicles.isNullOrEmpty()) {
            Toast.makeText(
                view.context,
                getString(R.string.autopay_no_vehicles),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (viewModel.hasRegistration()) {
            setLoading(true)
            viewModel.computeAutoPayStatus().observeChanges(viewLifecycleOwner, observer = Observer { result ->
                onSubmitResult(view, result)
            })

        } else {
            Navigation.findNavController(view).navigate(
                R.id.vehicles_to_payment
            )
        }
    }

    /**
     * SUCCESS pops this screen and clears the loader. ERROR clears the loader and shows
     * result.message, but only while the activity is not finishing. Any other value leaves the
     * loading state unchanged.
     */
    private fun onSubmitResult(view: View, result: AutoPayState?) {
        if (result == AutoPayState.SUCCESS) {
            Navigation.findNavController(view).navigateUp()
            setLoading(false)
        } else if (result == AutoPayState.ERROR) {
            setLoading(false)
            val act = this.activity
            if (act != null && !act!!.isFinishing) {
                DialogUtils.showMessage(act!!, result.message)
            }
        }
    }

    private fun submitVehicles(list: List<AutoPayVehicle>) {
        adapter.setVehicles(list)
    }

    /**
     * The click payload is ignored; every adapter click opens the same dialog.
     */
    private fun onAddVehicleRequested(any: Any?) {
        showAddVehicleDialog()
    }

    private fun showAddVehicleDialog() {
        val dialog = AddVehicleDialog()
        // Subscribing before showNow makes sure a vehicle picked in the dialog is routed to
        // addVehicle. showNow commits the dialog synchronously.
        dialog.onVehicleSelected().subscribe(::addVehicle)
        dialog.showNow(childFragmentManager, AddVehicleDialog.TAG)
    }

    private fun addVehicle(vehicle: AutoPayLocation) {
        vehicleAddPending = true
        setLoading(true)
        viewModel.addVehicle(vehicle)
    }

    /**
     * Content and progress are always shown as opposites: true hides the content and shows the
     * spinner.
     */
    private fun setLoading(value: Boolean) {
        binding!!.content.isVisible = !value
        binding!!.loadingLayout.progress.isVisible = value
    }

    /**
     * onStart sets the vehicles title and onStop restores the auto-pay page title. Either call
     * only acts when the host is an AutoPayActivity that is not finishing.
     */
    private fun setActivityTitle(title: Int = R.string.prompt_account_vehicles) {
        if (activity != null && !activity!!.isFinishing()) {
            if (activity is AutoPayActivity) {
                (activity as AutoPayActivity).setPageTitle(title)
            }
        }
    }

    /**
     * A null or empty message only hides the loader. A real message opens a dialog, and pressing
     * its OK button leads to the corporate web page.
     */
    private fun showErrorMessage(message: String?) {
        setLoading(false)
        if (message.isNullOrEmpty()) {
            return
        }
        val client = MessageDialog(context, message)
        client.onOkClicked().subscribe { this.openCorporateUrl(client) }
        client.show()
    }

    private fun openCorporateUrl(client: MessageDialog) {
        if (activity?.isFinishing == false) {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.corporate_url))
            )
            // resolveActivity checks that some app can open the URL; if none can, a short toast
            // quoting the URL is shown instead.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(
                    client.context,
                    getString(R.string.corporate_url_no_browser, getString(R.string.corporate_url)),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Hides the loader first, so an error always ends the loading state even when the message is
     * empty and no dialog is shown.
     */
    private fun showMessage(message: String?) {
        setLoading(false)
        if (message.isNullOrEmpty()) {
            return
        }
        if (activity != null && !(activity!!.isFinishing)) {
            DialogUtils.showMessage(activity!!, message)
        }
    }
}
