/*
 * Turns a JSON object whose "ConnectorType" member is an object of keyed entries into a response
 * listing one ConnectorType per entry. The keys are ignored and only each value is mapped, using a
 * fresh Gson rather than the passed context.
 */
package co.uk.obtelio.deserializers;

import chargepoints.api.model.entities.ConnectorType;
import chargepoints.api.model.responses.ConnectorTypeResponse;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ConnectorTypesDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            return parseConnectorTypes(jsonElement);
    }

    public ConnectorTypeResponse parseConnectorTypes(JsonElement jsonElement) {

        JsonObject jobj = (JsonObject) jsonElement;
        ConnectorTypeResponse connectorTypes = new ConnectorTypeResponse();
        Gson gson = new Gson();

        ArrayList<ConnectorType> devices = new ArrayList<>();
        // A "ConnectorType" given as an array makes getAsJsonObject throw IllegalStateException,
        // and each entry value must itself be an object.
        Set<Map.Entry<String, JsonElement>> connectorTypeSet = jobj.get("ConnectorType").getAsJsonObject().entrySet();

        // List order follows the entry order of the JSON object, which Gson keeps as read.
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : connectorTypeSet)
            devices.add(ConnectorType.class.cast(gson.fromJson(stringJsonElementEntry.getValue().getAsJsonObject(), ConnectorType.class)));

        connectorTypes.setConnectorTypes(devices);

        return connectorTypes;
    }
}
