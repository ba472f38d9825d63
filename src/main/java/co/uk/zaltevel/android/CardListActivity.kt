/*
 * Shows the user's payment cards, corporate accounts and wallets in three lists, each fed by
 * LiveData on the shared view model and reloaded on resume, on swipe refresh and after a card is
 * added. Each load builds a PaymentCardTask and runs it on the io scheduler. The response goes to
 * the view model, and a fresh status LiveData is watched by handleStatus to end the spinner and
 * show errors. Adding a card goes through one reused bottom dialog, capped at three cards. Edit
 * and delete outcomes arrive through onActivityResult, and a chosen card is returned to the caller
 * on up navigation.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import co.uk.zaltevel.android.adapters.CorporateAccountAdapter
import co.uk.zaltevel.android.adapters.PaymentCardAdapter2
import co.uk.zaltevel.android.adapters.WalletListAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.AddCardBottomDialog
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.SearchResultsViewModel
import co.uk.zaltevel.android.viewModels.ThrowableStatusAction6

import api.model.response.PaymentMethodsResponse
import app.account.model.Account
import app.account.model.JobType
import app.account.model.PaymentCard
import app.api.PaymentCardTask

import co.uk.zaltevel.android.utils.ConnectionUtils

import java.util.ArrayList
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class CardListActivity : BaseActivity() {

    /**
     * Created on the first add tap and then kept, so its card-saved subscription to onCardAdded is
     * made only once.
     */
    private var addCardDialog: AddCardBottomDialog? = null
    /**
     * Starts empty, so up navigation sets no result until onActivityResult stores a card from an
     * edit.
     */
    private var chosenCard: String? = ""

    private lateinit var noPaymentCardsView: View
    private lateinit var mainContentView: View
    private lateinit var progressBarView: View
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var cardsRecyclerView: RecyclerView
    private lateinit var corporateAccountsSectionView: View
    private lateinit var walletsSectionView: View

    private val cardsAdapter = PaymentCardAdapter2()
    private val corporateAccountsAdapter = CorporateAccountAdapter()
    private val walletsAdapter = WalletListAdapter()

    /**
     * Shared with loadCards, which hands each response to it; its cards, corporateAccounts and
     * wallets LiveData drive the three lists.
     */
    private val viewModel: SearchResultsViewModel by viewModels()

    private val onAddCardClicked = View.OnClickListener {
        // The cap counts rows in the card adapter, so with 3 or more cards listed an info message
        // is shown instead of the dialog.
        if(cardsAdapter.itemCount >= 3){
            showInfoDialog(getString(R.string.message_card_max),
                false)
        }
        else {
            //only create the dialog once
            if (addCardDialog == null) {
                val dialog = AddCardBottomDialog()
                dialog.getCardSavedSubject().subscribe(this::onCardAdded)
                addCardDialog = dialog
            }

            //only show the dialog if it isn't already visible
            if (addCardDialog?.isAdded == false) {
                addCardDialog?.showNow(
                    supportFragmentManager,
                    AddCardBottomDialog.TAG
                )
            }
        }
    }

    private fun handleStatus(status: Result) {
        // Every load starts its status at NONE, and that value reaches the observer as soon as it
        // attaches, so NONE must not end the spinner; any other status ends both the swipe refresh
        // and the progress view.
        if(Result.NONE != status) {
            swipeRefreshLayout.isRefreshing = false
            showProgressBar(false)
        }

        when(status) {
            // Only the error (EMPTY, with or without a label) shows a dialog, using the status label
            // or the generic error when the label is null. Other statuses just end the loading state.
            Result.EMPTY ->
                UiUtils.showDialog(
                    this,
                    getString(R.string.info),
                    status.label ?: getString(R.string.generic_sorry_error),
                    true,
                )
            else -> {

            }
        }
    }

    private fun updateCards(cards: ArrayList<PaymentCard>?) {
        // The adapter gets the list as it is, null included; a null or empty list swaps the list
        // for the no-cards view.
        cardsAdapter.paymentCardsList = cards

        if (cards.isNullOrEmpty()) {
            cardsRecyclerView.visibility = View.GONE
            noPaymentCardsView.visibility = View.VISIBLE
        }
        else {
            cardsRecyclerView.visibility = View.VISIBLE
            noPaymentCardsView.visibility = View.GONE
        }
    }

    /**
     * Unlike updateCards, this shows no placeholder: the whole section view is hidden when the
     * list is null or empty, as updateWallets does for wallets.
     */
    private fun updateCorporateAccounts(accounts: ArrayList<JobType>?) {
        corporateAccountsAdapter.corporateAccountsList = accounts
        corporateAccountsSectionView.visibility = if (accounts.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateWallets(wallets: ArrayList<Account>?) {
        walletsAdapter.setWallets(wallets)
        walletsSectionView.visibility = if (wallets.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The spinner and the main content are exclusive: whenever one is VISIBLE, the other is GONE.
     */
    private fun showProgressBar(shouldShow: Boolean) {
        progressBarView.visibility = if (shouldShow) View.VISIBLE else View.GONE
        mainContentView.visibility = if (shouldShow) View.GONE else View.VISIBLE
    }

    // Fetches cards, corporate accounts and wallets; the status drives the progress and error UI
    private fun loadCards() {
        // A new LiveData per load means each request reports through its own status object and its
        // own observer.
        val loadStatus = MutableLiveData<Result>()
        loadStatus.value = Result.NONE
        val application = viewModel.getApplication<Application>()
        val task = PaymentCardTask(application, "GB")
        task.setIncludeCorporateAccounts(1)
        task.setIncludeWallets(1)
        // The request runs on the io scheduler and delivers on the main thread; the response goes
        // to the view model and any error goes to ThrowableStatusAction6, both with the same
        // status object.
        task.request()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response: PaymentMethodsResponse -> viewModel.onPaymentMethodsLoaded(loadStatus, response) },
                ThrowableStatusAction6(loadStatus)
            )
        // Observed after subscribing, but LiveData hands a newly active observer its latest value,
        // so a status set earlier is not missed.
        loadStatus.observe(this, ::handleStatus)
    }

    /**
     * Called from the add-card dialog once a card is saved; the id is ignored because the whole
     * list is reloaded.
     */
    private fun onCardAdded(@Suppress("UNUSED_PARAMETER") cardId: String) {
        UiUtils.showSnackbar(
            findViewById(R.id.root_layout),
            getString(R.string.message_card_added),
            Snackbar.LENGTH_SHORT,
            findViewById(R.id.add_card_button)
        )

        showProgressBar(true)
        loadCards()
    }

    /**
     * Swipe-refresh handler; handleStatus clears the refreshing indicator once a status other than
     * NONE arrives.
     */
    private fun onRefresh() {
        showProgressBar(true)
        loadCards()
    }

    /**
     * Shows the outcome of editing or deleting a card and remembers the chosen card
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only request code 42 is handled; result 2 counts as an edit only with a ChosenCard
        // extra, so 2 without it, or any code other than 1 or 2, shows nothing.
        if (requestCode == 42) {
            when {
                resultCode == 2 && intent != null && intent.hasExtra("ChosenCard") -> {
                    UiUtils.showSnackbar(findViewById(R.id.root_layout), getString(R.string.message_card_edited), Snackbar.LENGTH_SHORT, findViewById(R.id.add_card_button))
                    // Kept for onOptionsItemSelected, which returns it to the caller on up
                    // navigation.
                    chosenCard = intent.getStringExtra("ChosenCard")
                }
                resultCode == 1 -> {
                    UiUtils.showSnackbar(findViewById(R.id.root_layout), getString(R.string.message_card_deleted), Snackbar.LENGTH_SHORT, findViewById(R.id.add_card_button))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_list)
        //enable the 'up' button
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        CompositeEventTracker.getInstance(this).track("account_payment_methods", null)

        findViewById<TextView>(R.id.progress_status_message)?.setText(R.string.progress_cards)

        progressBarView = findViewById(R.id.progress_status)
        mainContentView = findViewById(R.id.main_content)

        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh)

        noPaymentCardsView = findViewById(R.id.card_list_no_cards)

        cardsRecyclerView = findViewById(R.id.cards_recyclerview)
        cardsRecyclerView.layoutManager = LinearLayoutManager(this)
        cardsRecyclerView.adapter = cardsAdapter
        cardsRecyclerView.isNestedScrollingEnabled = false
        // onCreate only wires views and observers; the first load happens in onResume, which
        // follows onCreate.
        viewModel.cards.observe(this, this::updateCards)

        // A card tapped in the list opens its details.
        cardsAdapter.selectedCard.observe(this, CardSelectedObserver(this))

        corporateAccountsSectionView = findViewById(R.id.corporate_accounts_section)
        findViewById<RecyclerView>(R.id.corporate_accounts_recyclerview).apply {
            layoutManager = LinearLayoutManager(this@CardListActivity)
            adapter = corporateAccountsAdapter
            isNestedScrollingEnabled = false
        }
        viewModel.corporateAccounts.observe(this, ::updateCorporateAccounts)

        walletsSectionView = findViewById(R.id.wallets_section)
        findViewById<RecyclerView>(R.id.wallets_recyclerview).apply {
            layoutManager = LinearLayoutManager(this@CardListActivity)
            adapter = walletsAdapter
            isNestedScrollingEnabled = false
        }
        viewModel.wallets.observe(this, ::updateWallets)

        findViewById<View>(R.id.add_card_button).setOnClickListener(onAddCardClicked)

        // The indicator view is shown only when the remote config flag enable_third_party_payment
        // is true.
        val shouldShowGooglePay = RemoteConfig.getInstance().getBoolean("enable_third_party_payment")
        findViewById<View>(R.id.google_pay_indicator).visibility = if (shouldShowGooglePay) View.VISIBLE else View.GONE
    }

    /**
     * Returns the chosen card to the caller when navigating up
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // TextUtils.isEmpty treats both null and the initial empty string as no choice;
                // then no result is set and the caller receives the default cancelled result.
                if(!TextUtils.isEmpty(chosenCard)) {
                    // The extra is added to the intent that started this activity, and that same
                    // intent is sent back as the result.
                    val intent = this@CardListActivity.intent
                    intent.putExtra("ChosenCard", chosenCard)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return to the screen, so the lists reload each time
        // while online.
        if(ConnectionUtils.isConnected(this)) {
            // The progress view hides the content only when no cards are listed yet; otherwise the
            // current list stays visible during the reload.
            if(cardsAdapter.itemCount == 0) {
                showProgressBar(true)
            }
            loadCards()
        }
        else {
            // When offline, nothing is loaded and only the info dialog appears.
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
