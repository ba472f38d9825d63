/*
 * Turns a JSON object holding a "ChargeDevice" array into a response with one device per array
 * element, in array order. Each element is mapped with a fresh Gson instance, not the passed
 * context, after an array-valued "DeviceAccess" is dropped.
 */
package co.uk.obtelio.deserializers;

import chargepoints.api.model.entities.ChargeDevice;
import chargepoints.api.model.responses.ChargeDeviceResponse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class ChargeDeviceDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            return parseChargeDevices(jsonElement);
    }

    public ChargeDeviceResponse parseChargeDevices(JsonElement jsonElement) {

        // A root that is not an object throws ClassCastException, and a missing "ChargeDevice" key
        // throws NullPointerException at getAsJsonArray.
        JsonObject jobj = (JsonObject) jsonElement;
        ChargeDeviceResponse chargeDevices = new ChargeDeviceResponse();
        Gson gson = new Gson();

        ArrayList<ChargeDevice> devices = new ArrayList<>();
        JsonArray devicearray = jobj.get("ChargeDevice").getAsJsonArray();

        for (int i = 0; i < devicearray.size(); i++) {
            JsonObject device = devicearray.get(i).getAsJsonObject();
            JsonElement deviceAccess = device.get("DeviceAccess");
            // Each device must have a DeviceAccess key; a missing one throws here and aborts the
            // whole parse.
            Objects.requireNonNull(deviceAccess);
            // A DeviceAccess given as an array is dropped before mapping.
            if (deviceAccess instanceof JsonArray)
                device.remove("DeviceAccess");
            devices.add(ChargeDevice.class.cast(gson.fromJson(device, ChargeDevice.class)));
        }

        chargeDevices.setChargeDevices(devices);

        return chargeDevices;
    }
}
