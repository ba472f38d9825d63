package extensions.car;

import android.content.Context;
import android.location.Location;

import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.maps.model.LatLng;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Helpers the car screens use to fill the car app library's builders.
 */
public final class CarAppExtensions {

    private CarAppExtensions() {
    }

    /** Builds a row with the block and adds it to the list. */
    public static ItemList.Builder addRow(ItemList.Builder builder, Function1<? super Row.Builder, Unit> block) {
        Row.Builder row = new Row.Builder();
        block.invoke(row);
        return builder.addItem(row.build());
    }

    /** Builds an action with the block and adds it to the strip. */
    public static ActionStrip.Builder addAction(ActionStrip.Builder builder, Function1<? super Action.Builder, Unit> block) {
        Action.Builder action = new Action.Builder();
        block.invoke(action);
        return builder.addAction(action.build());
    }

    public static Action.Builder setIcon(Action.Builder builder, IconCompat icon) {
        return builder.setIcon(new CarIcon.Builder(icon).build());
    }

    public static Action.Builder setIcon(Action.Builder builder, Context context, int iconRes) {
        return setIcon(builder, IconCompat.createWithResource(context, iconRes));
    }

    /** A null point gives a null location. */
    public static Location toLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }
}
