package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.PaymentMethodsResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the user's payment methods, for a zone and vehicle when given
public class PaymentCardTask extends ApiSessionServiceBase<PaymentMethodsResponse> {

    private String zoneId;
    private String vehicleId;
    private String countryCode;
    private Integer permitId;
    private Integer optIn;
    private Integer includeAutopay;
    private Integer includeCorporateAccounts;
    private Integer includeWallets;

    public PaymentCardTask(Context context, String countryCode) {
        super(context);
        this.countryCode = countryCode;
    }

    public PaymentCardTask(Context context, String zoneId, String vehicleId, String countryCode) {
        super(context);
        this.zoneId = zoneId;
        this.vehicleId = vehicleId;
        this.countryCode = countryCode;
    }

    public void setPermitId(Integer permitId) {
        this.permitId = permitId;
    }

    /**
     * Opting in to later charges asks which cards allow merchant-initiated payments.
     */
    public void setOptIn(int optIn) {
        this.optIn = optIn;
    }

    /**
     * Asks which cards can be used for AutoPay.
     */
    public void setEnabled(boolean enabled) {
        this.includeAutopay = enabled ? 1 : null;
    }

    /**
     * The payment methods call takes no filter for corporate accounts or wallets: its reply always
     * lists both, so these two values are kept but not sent.
     */
    public void setIncludeCorporateAccounts(int includeCorporateAccounts) {
        this.includeCorporateAccounts = includeCorporateAccounts;
    }

    public void setIncludeWallets(int includeWallets) {
        this.includeWallets = includeWallets;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getPaymentMethods(SessionManager.getInstance(context).getAccessToken(), zoneId, vehicleId, permitId,
                countryCode, null, null, optIn, includeAutopay);
    }
}
