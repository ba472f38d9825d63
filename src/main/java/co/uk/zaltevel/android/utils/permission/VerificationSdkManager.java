/*
 * Wraps the Cardinal SDK singleton. init fetches it and configures it for the production
 * environment with fixed timeouts, every listed challenge render type, both UI types and the
 * default UI customisation. getSdk returns null until init has run, so init must be called first.
 */
package co.uk.zaltevel.android.utils.permission;

import android.content.Context;

import com.cardinalcommerce.cardinalmobilesdk.Cardinal;
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment;
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalRenderType;
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.shared.userinterfaces.UiCustomization;

import org.json.JSONArray;

public class VerificationSdkManager {

    private Cardinal sdk;

    /**
     * Calling init again fetches the singleton again and reapplies the same configuration.
     */
    public void init(Context context) {
        sdk = Cardinal.getInstance();

        CardinalConfigurationParameters builder = new CardinalConfigurationParameters();

        builder.setEnvironment(CardinalEnvironment.PRODUCTION);
        builder.setRequestTimeout(8000);
        // Both timeouts are passed as raw numbers, and their units are whatever the SDK defines
        // for each setter.
        builder.setChallengeTimeout(5);
        // UI types the SDK may present
        JSONArray typeArray = new JSONArray();
        typeArray.put(CardinalRenderType.OTP);
        typeArray.put(CardinalRenderType.SINGLE_SELECT);
        typeArray.put(CardinalRenderType.MULTI_SELECT);
        typeArray.put(CardinalRenderType.OOB);
        typeArray.put(CardinalRenderType.HTML);

        builder.setRenderType(typeArray);
        builder.setUiType(CardinalUiType.BOTH);
        builder.setUICustomization(new UiCustomization());

        sdk.configure(context, builder);
    }

    public Cardinal getSdk() {
        return sdk;
    }
}
