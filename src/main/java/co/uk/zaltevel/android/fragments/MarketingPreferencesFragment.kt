/*
 * Loads the user's communication settings, draws one card per section and sends each switch change
 * back to the server. onViewCreated starts GetSettingsRequest, and the viewModel's listItems and
 * errorMessage LiveData feed onPreferencesLoaded and onError. Sections with the MULTIPLE layout
 * style get a card with SMS and email switches taken from the first two channels; all others get a
 * single switch. Each switch keeps its channel or section id in its tag, which updatePreference
 * reads back to build a one-channel request whose status drives onLoadState. setLoading swaps the
 * progress layout and the content between these steps.
 */
package co.uk.zaltevel.android.fragments

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.AccountMarketingFragmentBinding
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.parcels.ChannelParcel
import co.uk.zaltevel.android.parcels.SectionParcel
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.ResultsViewModel
import com.google.android.material.switchmaterial.SwitchMaterial
import ctt.uk.co.api.zaltevel.rest.models.data.enums.DurationType
import app.api.CancelRequest
import app.api.GetSettingsRequest
import app.account.model.Channel
import app.account.model.Section
import app.account.request.CommunicationPreferencesRequest
import api.model.response.BaseResponse
import api.model.response.CommunicationPreferencesResponse
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Display a list of marketing preferences the user can set.
 */
class MarketingPreferencesFragment : Fragment() {
    /**
     * Assigned in onViewCreated, so it cannot be used before the view is created.
     */
    private lateinit var eventTracker: CompositeEventTracker
    private lateinit var binding: AccountMarketingFragmentBinding

    /**
     * Lazy, so requireActivity is only called on first use, after the fragment is attached.
     */
    private val viewModel: ResultsViewModel by lazy { ResultsViewModel(requireActivity().application) }

    /**
     * NONE, which updatePreference sets before sending, shows the spinner; any other status hides
     * it, and only EMPTY also shows a dialog, using state.label or the generic sorry text when the
     * label is null.
     */
    private fun onLoadState(state: Result) {
        if (Result.NONE == state) {
            setLoading(true)
            return
        }

        setLoading(false)

        if (Result.EMPTY == state) {
            var message = state.label
            if (message == null) {
                message = getString(R.string.generic_sorry_error)
            }

            val activity = activity
            if (activity != null) {
                UiUtils.showDialog(activity, activity.getString(R.string.info), message, false)
            }
        }
    }

    /**
     * updatePreference reads the switch's current isChecked and tag, not the checked argument.
     */
    private fun onSmsSwitchChanged(smsSwitch: SwitchMaterial, toggle: CompoundButton, checked: Boolean) {
        updatePreference(smsSwitch)
    }

    /**
     * Hides the spinner first so the dialog is not shown over a loading state; a null message
     * becomes the generic sorry text.
     */
    private fun onError(message: String?) {
        var messageCopy = message

        setLoading(false)

        val activity = activity as Activity
        if (messageCopy == null) {
            messageCopy = getString(R.string.generic_sorry_error)
        }
        UiUtils.showDialog(activity, activity.getString(R.string.info), messageCopy, false)
    }

    /**
     * The container is emptied before every rebuild so reloads do not stack cards; a null or empty
     * list shows the "none" view instead and hides the container.
     */
    private fun onPreferencesLoaded(sectionList: ArrayList<Section>?) {
        val container: ViewGroup = binding.marketingPrefsContainer
        container.removeAllViews()
        if (null == sectionList || sectionList.size == 0) {
            binding.marketingPrefsNone.visibility = View.VISIBLE
            container.visibility = View.GONE
        } else {
            binding.marketingPrefsNone.visibility = View.GONE
            container.visibility = View.VISIBLE
            var view: View
            for (section: Section in sectionList) {
                // Identity comparison against the enum constant; any other layout style, including
                // null, takes the simple-card branch.
                if (DurationType.MULTIPLE === section.layoutStyle) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_marketing_preference_card,
                            binding.marketingPrefsContainer,
                            false
                    )

                    val title: TextView = view.findViewById(R.id.preference_title)
                    title.text = section.title

                    val description: TextView = view.findViewById(R.id.preference_description)
                    description.text = section.description

                    val emailSwitch: SwitchMaterial = view.findViewById(R.id.email_switch)
                    val smsSwitch: SwitchMaterial = view.findViewById(R.id.sms_switch)

                    val parcelSection = SectionParcel(section)
                    val theEmailSwitch: SwitchMaterial = view.findViewById(R.id.email_switch)
                    val theSmsSwitch: SwitchMaterial = view.findViewById(R.id.sms_switch)
                    val channelList: List<ChannelParcel> = parcelSection.channels

                    // A MULTIPLE section needs at least two channels: index 0 fills the SMS switch
                    // and index 1 the email switch, each tagged with its channel id for
                    // updatePreference.
                    theSmsSwitch.tag = channelList[0].id
                    theSmsSwitch.text = channelList[0].label
                    theSmsSwitch.isChecked = channelList[0].isChecked

                    theEmailSwitch.tag = channelList[1].id
                    theEmailSwitch.text = channelList[1].label
                    theEmailSwitch.isChecked = channelList[1].isChecked

                    // Listen only after the loaded state is shown, so it is not sent back as a change
                    emailSwitch.setOnCheckedChangeListener { toggle: CompoundButton, checked: Boolean ->
                        onEmailSwitchChanged(emailSwitch, toggle, checked)
                    }
                    smsSwitch.setOnCheckedChangeListener { toggle: CompoundButton, checked: Boolean ->
                        onSmsSwitchChanged(smsSwitch, toggle, checked)
                    }

                    container.addView(view)
                } else {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_marketing_preference_simple_card,
                            binding.marketingPrefsContainer,
                            false
                    )

                    val description: TextView = view.findViewById(R.id.preference_description)
                    // The simple card shows the section title in its description view.
                    description.text = section.title

                    val preferenceSwitch: SwitchMaterial = view.findViewById(R.id.preference_switch)
                    // updatePreference casts this tag to Int, so a section id stored here must be
                    // an Int.
                    preferenceSwitch.tag = section.id
                    // A null value leaves the switch at its layout default.
                    if (null != section.value) {
                        preferenceSwitch.isChecked = section.value == true
                    }
                    preferenceSwitch.setOnCheckedChangeListener { toggle: CompoundButton, checked: Boolean ->
                        onPreferenceSwitchChanged(preferenceSwitch, toggle, checked)
                    }
                    container.addView(view)
                }
            }
        }
        // Also covers the empty-list path, clearing the spinner set in onViewCreated.
        setLoading(false)
    }

    private fun onPreferenceSwitchChanged(
            preferenceSwitch: SwitchMaterial,
            toggle: CompoundButton,
            checked: Boolean
    ) {
        updatePreference(preferenceSwitch)
    }

    private fun onEmailSwitchChanged(emailSwitch: SwitchMaterial, toggle: CompoundButton, checked: Boolean) {
        updatePreference(emailSwitch)
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space while it is hidden.
     */
    private fun setLoading(isLoading: Boolean) {
        binding.progressBar.progressLayout.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        binding.marketingPrefsContent.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Sends exactly one channel per change, with the value from isChecked and the id from the
     * switch tag. For example, switching on a switch tagged 7 sends one channel with id 7 and
     * value true.
     */
    private fun updatePreference(source: SwitchMaterial) {
        val preferences = CommunicationPreferencesRequest()

        val channelList: ArrayList<Channel> = ArrayList()
        val channel = Channel()
        channel.value = source.isChecked
        channel.id = source.tag as Int

        channelList.add(channel)

        preferences.setCommunicationPreferences(channelList)

        val result: MutableLiveData<Result> = MutableLiveData()
        // Set before observing, so the observer below first receives NONE and shows the spinner
        // until the response status replaces it.
        result.value = Result.NONE

        // Both the response and the error land in the same result, so onLoadState handles either
        // outcome.
        CancelRequest(viewModel.getApplication(), preferences)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response: BaseResponse -> viewModel.applyStatusResponse(result, response) },
                        { error: Throwable -> viewModel.applyStatusError(result, error) }
                )

        // Each change adds an observer on its own LiveData, bound to the view lifecycle.
        result.observe(viewLifecycleOwner) { status: Result -> onLoadState(status) }
    }

    /**
     * {@inheritDoc}
     *
     * Inflate the marketing preferences fragment layout
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = AccountMarketingFragmentBinding.inflate(inflater, container, false)!!
        val rootView: ConstraintLayout = binding.root
        return rootView
    }

    /**
     * {@inheritDoc}
     *
     *  Send the request for marketing preference options/status
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventTracker = CompositeEventTracker.getInstance(context)
        eventTracker.track("account_marketing_preferences", null)
        // Removes cards left from an earlier view before the settings load again.
        binding.marketingPrefsContainer.removeAllViews()
        setLoading(true)

        // The response reaches the UI only through the viewModel: handleResponse and showError
        // feed the listItems and errorMessage LiveData observed below.
        GetSettingsRequest(viewModel.getApplication())
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response: CommunicationPreferencesResponse -> viewModel.handleResponse(response) },
                        { error: Throwable -> viewModel.showError(error) }
                )

        viewModel.errorMessage.observe(viewLifecycleOwner) { error: String? -> onError(error) }
        viewModel.listItems.observe(viewLifecycleOwner) { response: ArrayList<Section>? ->
            onPreferencesLoaded(response)
        }
    }
}
