/*
 * Wraps an IconCompat in a CarIcon and sets it on an Action builder, returning the builder so
 * calls can chain.
 */
package util.car;

import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Car icons made from IconCompat images.
 */
public final class CarIcons {

    private CarIcons() {
    }

    public static CarIcon toCarIcon(IconCompat icon) {
        return new CarIcon.Builder(icon).build();
    }

    public static Action.Builder setIcon(Action.Builder builder, IconCompat icon) {
        return builder.setIcon(toCarIcon(icon));
    }
}
