/*
 * Provides ULEZ zone geometry as a JSONObject, caching it in memory and in the EmissionsZones
 * preferences under a version number. fetchUlezZones emits TRUE at once when the stored version
 * equals the remote config ulez_geometry_version and the JSON loads. Otherwise it runs a
 * ProfileRequest, and parseZones picks out the ULEZ record, parses its note, stores it and emits
 * TRUE, or else emits an error. getUlezJson holds the geometry only after such a TRUE.
 */
package co.uk.zaltevel.android.managers;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.model.ItemRecord;
import api.model.response.VersionedData;
import app.api.manager.request.ProfileRequest;
import co.uk.zaltevel.android.model.EmissionZone;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class UlezManager {
    private JSONObject ulezJson;
    private RemoteConfig remoteConfig;

    public UlezManager(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public Observable<Boolean> fetchUlezZones(Context context) {
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences("EmissionsZones", Context.MODE_PRIVATE);
        // Use the cached geometry when it matches the remotely configured version
        if (sp.getInt("Version", 0) == remoteConfig.getLong("ulez_geometry_version")) {
            if (ulezJson == null) {
                String londonUlezJson = sp.getString("LondonUlezJson",
                        null);
                if (londonUlezJson != null) {
                    JSONObject ulexJsonObj;

                    try {
                        ulexJsonObj = new JSONObject(londonUlezJson);
                    } catch (JSONException e) {
                        ulexJsonObj = null;
                    }
                    ulezJson = ulexJsonObj;
                }
            }
            if (ulezJson != null) {
                return Observable.just(Boolean.TRUE);
            }
        }

        return new ProfileRequest(context).execute().flatMap(response -> parseZones(sp, (VersionedData) response));
    }

    public JSONObject getUlezJson() {
        return ulezJson;
    }

    public boolean hasUlezVersion() {
        return remoteConfig.getLong("ulez_geometry_version") > 0;
    }

    /**
     * The saved version is the response's own version, so later calls reuse this cache only while
     * it equals the remote config value.
     */
    public Observable parseZones(SharedPreferences sp, VersionedData response) {
        ArrayList<ItemRecord> data = response.getData();
        ItemRecord ulexItemRecord = null;
        if (data != null && !data.isEmpty()) {
            // The loop does not stop at a match, so when several records carry the ULEZ id, the
            // last one is used.
            for (ItemRecord itemRecord : data) {
                if (itemRecord.getId() == EmissionZone.ULEZ.getValue()) {
                    ulexItemRecord = itemRecord;
                }
            }
        }

        if (ulexItemRecord != null) {
            String ulezJsonStr = ulexItemRecord.getNote();
            JSONObject ulezJsonObj;
            try {
                ulezJsonObj = new JSONObject(ulezJsonStr);
            } catch (JSONException e) {
                ulezJsonObj = null;
            }
            // An unparseable note clears any geometry held in memory before the error is emitted.
            ulezJson = ulezJsonObj;

            if (ulezJson != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("Version", response.getVersion());
                editor.putString("LondonUlezJson", ulezJsonStr);
                editor.commit();

                return Observable.just(Boolean.TRUE);
            }
        }
        return Observable.error(new IllegalStateException("ULEZ zone record missing or unparseable"));
    }
}
