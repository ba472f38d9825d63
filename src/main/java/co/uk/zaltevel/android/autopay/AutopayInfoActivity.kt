/*
 * Each part of the page is a LiveData field with its own observer object, and all four observers
 * are registered in onCreate before any value is set. The FAQs are always filled from four pairs
 * of string resources. The operator's name, logo and locations come only from the extra.
 */
package co.uk.zaltevel.android.autopay

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import app.account.model.OperatorDetails
import app.account.model.ParkingZone
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity

/**
 * Explains AutoPay for the operator in the "tag_operator_details" extra: its name and logo, the
 * locations where AutoPay works (each with its prices) and the questions people ask.
 */
class AutopayInfoActivity : BaseActivity() {

    /**
     * Name, logo URL, locations and FAQs: each is written only in onCreate and read only by the
     * observer registered for it.
     */
    private val operatorName = MutableLiveData<String>()
    private val logoUrl = MutableLiveData<String>()
    private val locations = MutableLiveData<ArrayList<ParkingZone>>()
    private val faqs = MutableLiveData<ArrayList<Pair<String, String>>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autopay_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        operatorName.observe(this, OperatorTitleObserver(supportActionBar, this))
        logoUrl.observe(this, ImageObserver(findViewById<ImageView>(R.id.autopay_provider_image)))
        locations.observe(this, LocationsObserver(this))
        faqs.observe(this, FaqsObserver(this))

        // Four fixed pairs, each a question resource followed by its answer.
        faqs.value = arrayListOf(
            Pair(getString(R.string.autopay_info_faq_title_one), getString(R.string.autopay_info_faq_body_one)),
            Pair(getString(R.string.autopay_info_faq_title_two), getString(R.string.autopay_info_faq_body_two)),
            Pair(getString(R.string.autopay_info_faq_title_three), getString(R.string.autopay_info_faq_body_three)),
            Pair(getString(R.string.autopay_info_faq_title_four), getString(R.string.autopay_info_faq_body_four))
        )
        // Callers pass the details they hold, which are null until their own lookup has answered.
        val operatorDetails = intent.getParcelableExtra<OperatorDetails>("tag_operator_details")
        // With no extra, the name, logo and locations LiveData never get a value, so their
        // observers are never called and those views keep their layout defaults.
        if (operatorDetails != null) {
            operatorName.value = operatorDetails.name
            logoUrl.value = operatorDetails.logoUrl
            // A null zone list becomes an empty one, so the locations observer always receives a
            // list.
            locations.value = operatorDetails.zones ?: ArrayList()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }
}
