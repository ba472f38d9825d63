package co.uk.zaltevel.android.utils.permission;

import android.content.Context;

import org.json.JSONArray;

public class VerificationSdkManager {

    /**
     * Stays null until init runs. getSdk hands it back unchanged, so callers must call init first.
     */
    private j.c.a.a sdk;

    public void init(Context context) {
        // Each init call replaces the instance and configures it again.
        sdk = j.c.a.a.c();

        j.c.a.e.b builder = new j.c.a.e.b();

        builder.k(j.c.a.d.a.PRODUCTION);
        builder.m(8000);
        builder.j(5);
        // UI types the SDK may present
        JSONArray typeArray = new JSONArray();
        typeArray.put(j.c.a.d.b.OTP);
        typeArray.put(j.c.a.d.b.SINGLE_SELECT);
        typeArray.put(j.c.a.d.b.MULTI_SELECT);
        typeArray.put(j.c.a.d.b.OOB);
        typeArray.put(j.c.a.d.b.HTML);

        builder.l(typeArray);
        builder.o(j.c.a.d.c.BOTH);
        builder.n(new j.c.d.c.c());

        sdk.b(context, builder);
    }

    public j.c.a.a getSdk() {
        return sdk;
    }
}
