/*
 * Shows autopay setup for one operator. onCreateView binds the lateinit views, which must happen
 * before any handler runs. onActivityCreated then builds the view model for the operator id in the
 * arguments, observes its LiveData, wires both buttons and starts loading. The handlers swap which
 * button is visible, fill in text and images, and keep the latest OperatorDetails for the setup
 * intent.
 */
package co.uk.zaltevel.android.newbooking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.account.model.AutoPayRegistration
import app.account.model.OperatorDetails
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.AutopayInfoActivity
import com.squareup.picasso.Picasso
import androidx.core.content.ContextCompat

class FragmentAutopay : Fragment() {


    private var operatorDetails: OperatorDetails? = null
    /**
     * This stays uninitialised when no operator id is supplied, so reading it in that case throws.
     */
    lateinit var viewModel:OperatorRegistrationViewModel
    lateinit private var title: TextView
    lateinit private var content: TextView
    lateinit private var buttonActive:Button
    lateinit private var buttonInactive:Button
    lateinit private var mainImage:ImageView
    lateinit private var providerImage:ImageView
    lateinit private var progressBarView:View
    lateinit private var mainContent:View
    lateinit private var suspendedInfoMsg: View


    @Keep
    companion object {

        private val TAG_NAME = FragmentAutopay::class.java.simpleName
        val TAG: String
            get() = TAG_NAME

        val NO_FLAGS = 0

    }


    /**
     * The notice is toggled before the finishing check, so it still updates while the activity
     * closes; the other changes are skipped then.
     */
    fun onSuspensionChanged(autopay: AutoPayRegistration?){
        val activity: Activity? = activity
        if (autopay != null) {
            suspendedInfoMsg.setVisibility(View.VISIBLE)
        } else{
            suspendedInfoMsg.setVisibility(View.GONE)
        }
        if (activity == null || activity.isFinishing) {
            return
        }

        // A suspended registration hides the title, content and setup button. The inactive button
        // is relabelled and its listener replaced with one that manages this registration,
        // overriding the listener set in onActivityCreated.
        if(autopay != null) {
            title.setVisibility(View.GONE)
            content.setVisibility(View.GONE)
            buttonActive.setVisibility(View.GONE)
            buttonInactive.setVisibility(View.VISIBLE)
            buttonInactive.setText(getString(R.string.payment_card_delete_error_button))
            buttonInactive.setOnClickListener(AutopayManageClickListener(this, autopay))
        }

    }


    fun onProviderImageChanged(logoUrl: String?){

        //now set images
        if(!TextUtils.isEmpty(logoUrl)) {
            // A null or empty URL leaves the provider image as it was.
            providerImage.setVisibility(View.VISIBLE)
            val builder = Picasso.get().load(logoUrl)
            // The bitmap is resized to 200 by 100 pixels whatever the view's size. The null
            // callback means load failures go unreported.
            builder.resize(200, 100)
            builder.into(providerImage, null)
        }
    }

    fun onSetupClicked(view: View) {

        val i = Intent(
            requireContext(),
            AutopayInfoActivity::class.java
        )
        // This is null if no details have been delivered yet.
        i.putExtra("tag_operator_details", operatorDetails)
        startActivity(i)

    }

    fun showSetupButtonText(operatorCode: String?) {

        buttonActive.setText(getString(R.string.autopay_tariff_page_setup_button, operatorCode))
    }

    fun onSetupStateChanged(setUp:Boolean) {

        //set the content based upon the setup state
        if(setUp) {
            title.setText(R.string.autopay_tariff_page_setup_title)
            content.setText(R.string.autopay_tariff_page_setup_content)
            buttonActive.setVisibility(View.VISIBLE)
            buttonInactive.setVisibility(View.GONE)
            mainImage.setImageDrawable(ContextCompat.getDrawable(mainImage.context,R.drawable.ic_barrier_image))
        } else {
            buttonActive.setVisibility(View.GONE)
            buttonInactive.setVisibility(View.VISIBLE)
        }
        mainContent.setVisibility(View.VISIBLE)
        progressBarView.setVisibility(View.GONE)
    }

    fun onOperatorDetailsChanged(operatorDetails:OperatorDetails?){
        this.operatorDetails = operatorDetails
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //get the operator id from the arguments
        val operatorId = arguments?.getString("tag_param_operator_id")
        // Returning here means no view model, observers or listeners are set up, and the progress
        // bar is never shown.
        if(TextUtils.isEmpty(operatorId)){
            return
        }

        // The view model is scoped to this fragment's ViewModelStore, so it survives configuration
        // changes but not removal of the fragment.
        viewModel = ViewModelProvider(this.viewModelStore,
                OperatorViewModelFactory(this.requireActivity().application, operatorId!!)
            ).get(OperatorRegistrationViewModel::class.java)

        //set a default state whilst we wait
        progressBarView.setVisibility(View.VISIBLE)

        // it!! throws if the success LiveData emits null. Using viewLifecycleOwner removes the
        // observers when the view is destroyed.
        viewModel.getSuccess().observe(this.viewLifecycleOwner, Observer<Boolean> { onSetupStateChanged(it!!) })
        viewModel.getOperatorName().observe(this.viewLifecycleOwner, Observer<String?>{ onProviderImageChanged(it) })
        viewModel.getOperatorCode().observe(this.viewLifecycleOwner, Observer<String?>{showSetupButtonText(it)})
        viewModel.getErrorMessage().observe(this.getViewLifecycleOwner(), AutopayErrorObserver(this))

        viewModel.getSuspendedOperator().observe(this.getViewLifecycleOwner(), Observer<AutoPayRegistration> { onSuspensionChanged(it) } )

        viewModel.getOperatorDetails().observe(
            this@FragmentAutopay.getViewLifecycleOwner(),
            Observer<OperatorDetails?> { onOperatorDetailsChanged(it) })
        // This is the default inactive action; onSuspensionChanged replaces it once a suspended
        // registration arrives.
        buttonInactive.setOnClickListener(AutopayClickListener(this))

        buttonActive.setOnClickListener { v ->
            onSetupClicked(v)
        }

        viewModel.load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_autopay, container, false)
        title = rootView.findViewById(R.id.autopay_title)
        content = rootView.findViewById(R.id.autopay_content)
        buttonActive = rootView.findViewById(R.id.autopay_button_active)
        buttonInactive = rootView.findViewById(R.id.autopay_button_inactive)
        mainImage = rootView.findViewById(R.id.autopay_main_image)
        providerImage = rootView.findViewById(R.id.autopay_provider_image)
        progressBarView = rootView.findViewById(R.id.progress_status)
        mainContent = rootView.findViewById(R.id.autopay_main_content)
        suspendedInfoMsg = rootView.findViewById(R.id.autopay_suspended_info_msg)
        return rootView
    }

}
