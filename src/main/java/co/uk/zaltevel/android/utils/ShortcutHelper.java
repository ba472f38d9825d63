/*
 * Keeps a most-recent-first list of up to three parked zone numbers in shared preferences, stored
 * as one comma-joined string. It publishes the list as launcher shortcuts that open MainActivity
 * with the zone in the showZoneActivity extra. saveRecentZone updates and commits the string,
 * reads it back, splits it with splitZoneNumbers, and builds one dynamic shortcut per entry. Below
 * Android 7.1 (N_MR1), where ShortcutManager first appears, the method does nothing.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutHelper {


    public void saveRecentZone(Context context, String zoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // This is the file name that default shared preferences use, so code reading the
            // defaults sees the same list.
            SharedPreferences preferences= context.getSharedPreferences(context.getPackageName()+"_preferences",Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = preferences.edit();
            String recentNumbers=preferences.getString("recentParkedZoneNumbers","");
            List<String>numbers;
            if (!TextUtils.isEmpty(recentNumbers)){
                numbers = splitZoneNumbers(recentNumbers);
                // remove(Object) drops the first matching entry, so saving a zone that is already
                // listed moves it to the front instead of duplicating it.
                numbers.remove(zoneNumber);
                List<String> updated=new ArrayList<>();
                updated.add(zoneNumber);
                updated.addAll(numbers);
                // Example: stored "34,12,56" plus zone 78 gives [78, 34, 12, 56], and removing
                // index 3 drops 56 so three remain.
                if (updated.size()>3) {
                    updated.remove(3);
                }
                numbers=updated;
                recentNumbers=TextUtils.join(",",numbers);
            } else {
                recentNumbers=zoneNumber;
            }
            // commit() writes synchronously, and the list is read back from preferences just
            // below.
            spe.putString("recentParkedZoneNumbers",recentNumbers).commit();

            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            numbers=splitZoneNumbers(sp.getString("recentParkedZoneNumbers",""));

            for (int count = 0; count < numbers.size(); count++) {
                String zoneNum = numbers.get(count);
                ShortcutInfo shortcut=null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    Intent shortcutIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    shortcutIntent.putExtra("showZoneActivity", zoneNum);
                    shortcutIntent.setAction(Intent.ACTION_VIEW);

                    String id = "";

                    // Ids are tied to position, so the newest zone always takes the first id, and
                    // adding a shortcut again updates the one at that slot; the list holds three
                    // entries or fewer, so every index has a case.
                    switch(count) {
                        case 0:
                            id="shortcut_zone_number_one"; break;
                        case 1:
                            id="shortcut_zone_number_two"; break;
                        case 2:
                            id="shortcut_zone_number_three"; break;

                    }
                    shortcut = new ShortcutInfo.Builder(context, id)
                            .setIntent(shortcutIntent)
                            .setShortLabel(context.getString(R.string.shortcut_zonenum_title, zoneNum))
                            .setLongLabel(context.getString(R.string.shortcut_zonenum_long_title, zoneNum))
                            .setDisabledMessage(context.getString(R.string.shortcut_zonenum_disabled))
                            .setIcon(Icon.createWithResource(context, R.drawable.navigation_park))
                            .build();

                }
                shortcutInfos.add(shortcut);
            }

            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            manager.addDynamicShortcuts(shortcutInfos);
        }
    }

    /**
     * A string without a comma becomes a one-item list, so "" gives [""]; with commas,
     * String.split drops trailing empty strings, e.g. "1,2," gives [1, 2]. The result is a new
     * ArrayList that callers may modify.
     */
    List<String> splitZoneNumbers(String numbers){
        List<String> numberList=new ArrayList<>();
        if (!numbers.contains(",")) {
            numberList.add(numbers);
        } else {
            numberList.addAll(new ArrayList<String>(Arrays.asList(numbers.split(","))));
        }
        return numberList;
    }

}
