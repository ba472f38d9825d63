/*
 * Two option lists are built from remote flags, and each is shown in its own RecyclerView through
 * an AccountOptionAdapter whose click stream opens the option's intent. Feedback is always added,
 * while the support list can end up empty when its three flags are off. The call button shows and
 * dials the same number, and the footer shows the environment name with the installed version name
 * and code.
 */
package co.uk.zaltevel.android.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.BuildConfig
import co.uk.zaltevel.android.LiveChatActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SendFeedbackActivity
import co.uk.zaltevel.android.adapters.AccountOptionAdapter
import co.uk.zaltevel.android.binding.AboutFragmentBinding
import co.uk.zaltevel.android.discoverycentre.DiscoveryCentreActivity
import co.uk.zaltevel.android.parkingfines.ParkingFinesActivity
import co.uk.zaltevel.android.payment.AccountOption
import co.uk.zaltevel.android.refunds.RefundCentreActivity
import co.uk.zaltevel.android.viewModels.FeatureFlagViewModel
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader

/**
 * The Help tab: support options (live chat, refund centre, fines centre) and more options
 * (discovery centre, feedback), each behind its remote flag, the phone line, and the versions.
 */
class AboutFragment : Fragment() {

    /**
     * Set in onCreateView and read in onViewCreated, which runs after it.
     */
    private lateinit var binding: AboutFragmentBinding
    /**
     * Scoped to this fragment, and made on the first flag read in onViewCreated.
     */
    private val featureFlags: FeatureFlagViewModel by lazy {
        ViewModelProvider(this).get(FeatureFlagViewModel::class.java)
    }

    /**
     * The label and icon are resolved when the row is built; AppCompatResources loads vector icons
     * on older platforms as well.
     */
    private fun option(labelId: Int, @DrawableRes iconId: Int, intent: Intent): AccountOption {
        return AccountOption(false, getString(labelId),
                AppCompatResources.getDrawable(requireContext(), iconId), intent)
    }

    /**
     * A tap on an option starts its intent through OpenIntentAction.
     */
    private fun showOptions(recyclerView: RecyclerView, options: List<AccountOption>) {
        val adapter = AccountOptionAdapter(options)
        // A vertical list, one row per option.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Every tap on a row passes its option to OpenIntentAction.
        adapter.optionClickedListener.subscribe(OpenIntentAction(this))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = AboutFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()

        // Live chat opens only in the flavour that LiveChatActivity itself accepts.
        val supportOptions = mutableListOf<AccountOption>()
        // The flavour is compared first, so in other flavours the live chat flag is never read.
        if (BuildConfig.FLAVOR == "zaltevel" && featureFlags.isLiveChatEnabled()) {
            supportOptions.add(option(R.string.help_live_chat, R.drawable.ic_help_live_chat,
                    Intent(context, LiveChatActivity::class.java)))
        }
        if (featureFlags.isRefundCentreEnabled()) {
            supportOptions.add(option(R.string.help_refund_centre, R.drawable.ic_help_refunds,
                    Intent(context, RefundCentreActivity::class.java)))
        }
        if (featureFlags.isFinesCentreEnabled()) {
            supportOptions.add(option(R.string.help_fines_centre, R.drawable.ic_help_fines,
                    Intent(context, ParkingFinesActivity::class.java)))
        }

        val moreOptions = mutableListOf<AccountOption>()
        if (featureFlags.isDiscoveryCentreEnabled()) {
            moreOptions.add(option(R.string.help_discovery_centre, R.drawable.ic_help_discovery,
                    Intent(context, DiscoveryCentreActivity::class.java)))
        }
        // Added without a flag, so the more options list always has at least one row.
        moreOptions.add(option(R.string.title_activity_feedback, R.drawable.ic_help_feedback,
                SendFeedbackActivity.getIntentForGeneralFeedback(context)))

        showOptions(binding.supportOptionsRecyclerview, supportOptions)
        showOptions(binding.moreOptionsRecyclerview, moreOptions)

        // The same number is shown in the button text and passed to the dialler listener.
        val ivrNumber = getString(R.string.activity_error_call_us_number)
        binding.callButtonContent.text = getString(R.string.activity_error_call_us, ivrNumber)
        binding.callButton.setOnClickListener(IvrDialListener(this, ivrNumber))

        // The environment name is read from the EnvironmentLoader singleton.
        binding.environmentName.text = EnvironmentLoader.getInstance().environment.name
        // Flags of 0 ask for the basic package info only; the app's own package is always
        // installed.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        binding.versionInfo.text = getString(R.string.help_version_info,
                packageInfo.versionName, packageInfo.versionCode)
    }
}
