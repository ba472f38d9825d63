package co.uk.zaltevel.android.utils;

import java.util.Comparator;

import app.account.model.TariffPeriod;

/**
 * Orders tariff periods by their description (the name the API gives them) in case-sensitive
 * String order. Both must be non-null.
 */
public final class ItemNameComparator implements Comparator<TariffPeriod> {
    /**
     * The comparator holds no state, so one shared instance is enough.
     */
    public static final ItemNameComparator INSTANCE = new ItemNameComparator();

    private ItemNameComparator() {}

    @Override
    public final int compare(TariffPeriod periodOne, TariffPeriod periodTwo) {
        return periodOne.getDescription().compareTo(periodTwo.getDescription());
    }
}
