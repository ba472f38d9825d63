/*
 * Builds a two-column grid of account menu entries and opens the matching screen when one is
 * tapped. onViewCreated refills accountItems each time the view is created, includes the autopay
 * and connected-accounts entries only when remote config flags allow, hands the list to
 * AccountOptionAdapter and subscribes to its click stream. Most taps start the entry's own intent.
 * The autopay entry instead shows a spinner, requests operator details through the shared
 * viewModel, and routes the outcome through a LiveData Result to onAutoPayStatus, which opens
 * either the management screen or onboarding.
 */
package co.uk.zaltevel.android.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import co.uk.zaltevel.android.AccountDetailsActivity
import co.uk.zaltevel.android.AccountNotificationsActivity
import co.uk.zaltevel.android.CardListActivity
import co.uk.zaltevel.android.FavouriteListActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.VatReceiptListActivity
import co.uk.zaltevel.android.VehicleListActivity
import co.uk.zaltevel.android.adapters.AccountOptionAdapter
import co.uk.zaltevel.android.autopay.AutoPayActivity
import co.uk.zaltevel.android.autopay.AutoPayOnboardingActivity
import co.uk.zaltevel.android.binding.AccountFragmentBinding
import co.uk.zaltevel.android.connectedAccounts.ConnectedAccountsActivity
import co.uk.zaltevel.android.dialogs.SpinnerDialog
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.payment.AccountOption
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.ResponseStatusViewModel
import co.uk.zaltevel.android.viewModels.ServiceFactoryFunc
import co.uk.zaltevel.android.viewModels.StatusErrorAction
import app.api.OperatorDetailsRequest
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Lists the account option - vehicles, cards, receipts, etc
 */
class AccountFragment : Fragment() {

    /**
     * Column count for the GridLayoutManager set up in onViewCreated.
     */
    private val spanCount = 2

    /**
     * The adapter is given this same list, so it must be filled before the adapter is created in
     * onViewCreated.
     */
    private val accountItems: MutableList<AccountOption> = mutableListOf()
    private lateinit var binding: AccountFragmentBinding
    /**
     * Lazy, so requireActivity is only called on first use, after the fragment is attached; the
     * autopay request and onAutoPayStatus share this one instance.
     */
    private val viewModel: ResponseStatusViewModel by lazy { ResponseStatusViewModel(requireActivity().application) }
    private val remoteConfig: RemoteConfig = RemoteConfig.getInstance()

    /**
     * Autopay entries carry an empty Intent (see onViewCreated), so they go through an
     * operator-details request instead of startActivity.
     */
    @SuppressLint("CheckResult")
    private fun onAccountItemClick(accountOption: AccountOption) {
        if (accountOption.isAutopay) {
            CompositeEventTracker.getInstance(activity).track("account_autopay", null)
            val loadingDialog = SpinnerDialog(requireContext(), getString(R.string.autopay_loading))
            loadingDialog.show()
            // toInt keeps only the low 32 bits of the remote config long, so the id must fit in an
            // Int to reach the request unchanged.
            val qparkOperatorId = remoteConfig.getLong("qpark_operator_id")
            // A new LiveData for each tap; the success path and StatusErrorAction both report into
            // it, and the observer below reacts.
            val result = MutableLiveData<Result>()
            // The request runs on the io scheduler and its response is delivered on the main
            // thread, where the status is applied.
            OperatorDetailsRequest(viewModel.getApplication(), qparkOperatorId.toInt())
                    .execute()
                    .flatMap(ServiceFactoryFunc(viewModel))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response ->
                                viewModel.applyStatusResponse(result, response)
                            },
                            StatusErrorAction(result)
                    )
            // Bound to the view lifecycle so no screen is started after the view is gone; the
            // spinner is passed along so every outcome can dismiss it.
            result.observe(viewLifecycleOwner, Observer { onAutoPayStatus(loadingDialog, it) })
        } else {
            startActivity(accountOption.intent)
        }
    }

    /**
     * DEFAULT with at least one stored registration opens management for registrations[0]; DEFAULT
     * with a null or empty list opens onboarding; EMPTY shows status.label; any other status only
     * dismisses the spinner. For example, DEFAULT with two registrations manages the first and
     * ignores the second.
     */
    private fun onAutoPayStatus(loadingDialog: SpinnerDialog, status: Result) {
        if (status == Result.DEFAULT) {
            val registrationResponse = viewModel.storedResponse

            if (registrationResponse != null &&
                registrationResponse.registrations != null &&
                registrationResponse.registrations!!.isNotEmpty()
            ) {
                val intentForManagement =
                    AutoPayActivity.getIntentForManagement(
                        requireContext(),
                        registrationResponse.registrations!![0]
                    )
                startActivity(intentForManagement)
                loadingDialog.dismiss()
                // Returns early because the spinner was already dismissed on this path.
                return
            } else {
                startActivity(Intent(requireContext(), AutoPayOnboardingActivity::class.java))
            }
        } else if (status == Result.EMPTY) {
            UiUtils.showMessageOrToast(activity, status.label, false)
        }
        // Reached by the onboarding, EMPTY and any other status paths.
        loadingDialog.dismiss()
    }

    /**
     * Entries are appended in call order, which is their grid order; shouldShow false adds
     * nothing, and isAutopay marks the entry that onAccountItemClick handles specially.
     */
    private fun addItem(
            menuItemTitleId: Int,
            @DrawableRes menuIcon: Int,
            intent: Intent,
            shouldShow: Boolean = true,
            isAutopay: Boolean = false
    ) {
        if (shouldShow) {
            val menuItemText: String = getString(menuItemTitleId)
            val icon: Drawable = AppCompatResources.getDrawable(requireContext(), menuIcon) as Drawable
            accountItems.add(
                    AccountOption(
                            isAutopay,
                            menuItemText,
                            icon,
                            intent
                    )
            )
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = AccountFragmentBinding.inflate(inflater!!, container, false)
        val rootView: View = binding.root
        return rootView!!
    }

    /**
     * {@inheritDoc}
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        remoteConfig.fetchAndActivate()

        // Clearing first keeps entries from doubling when the view is recreated while this
        // fragment instance survives.
        accountItems.clear()

        addItem(R.string.prompt_account_vehicles, R.drawable.ic_vehicle_car_grey,
                Intent(context, VehicleListActivity::class.java))
        addItem(R.string.prompt_account_cards, R.drawable.ic_payment_card,
                Intent(context, CardListActivity::class.java))
        addItem(R.string.prompt_account_receipts, R.drawable.ic_invoice_gbp_grey,
                Intent(context, VatReceiptListActivity::class.java))
        addItem(R.string.prompt_account_notifications, R.drawable.ic_notification_bell,
                Intent(context, AccountNotificationsActivity::class.java))
        addItem(R.string.prompt_account_details, R.drawable.navigation_account_solid,
                Intent(context, AccountDetailsActivity::class.java))
        addItem(R.string.prompt_account_favourites, R.drawable.ic_favourites_filled_secondary,
                Intent(context, FavouriteListActivity::class.java))

        // The autopay entry gets a blank Intent because its click never starts it.
        if (remoteConfig.getBoolean("show_autopay")) {
            addItem(R.string.prompt_account_autopay, R.drawable.ic_autopay_icon, Intent(),
                    isAutopay = true
            )
        }

        // Here the remote config flag is passed as shouldShow rather than checked with an if.
        addItem(R.string.connected_accounts, R.drawable.ic_link,
                Intent(context, ConnectedAccountsActivity::class.java),
                remoteConfig.getBoolean("show_connected_accounts")
        )

        // Track the account tab being opened
        if (activity != null && !requireActivity().isFinishing) {
            CompositeEventTracker.getInstance(activity).track("account_tab_clicked", null)
        }
        binding.logoutButton.setOnClickListener(LogoutClickListener(this))
        val adapter = AccountOptionAdapter(accountItems)
        binding.accountOptionsRecyclerview.adapter = adapter
        // Items fill left to right: the six fixed entries make three rows, and with both flags on
        // eight entries make four.
        binding.accountOptionsRecyclerview.layoutManager = GridLayoutManager(activity, spanCount)
        // Clicks are observed on the main thread because onAccountItemClick shows a dialog and
        // starts activities.
        adapter.optionClickedListener
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { accountOption: AccountOption -> onAccountItemClick(accountOption) }
    }

    companion object {
        const val DEFAULT_ITEM_INDEX = 0
    }
}
