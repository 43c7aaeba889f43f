/*
 * Builds the launcher's dynamic app shortcuts from the user's saved favourites and from fixed
 * entries. The stored shortcut order string lists which shortcuts to create and in what order.
 * Each shortcut opens SplashActivity with extras that tell it what to show. Labels come from place
 * names: names with the location prefix are replaced by a "my location" text, and short labels
 * abbreviate multi-word names. Each shortcut stores the language it was built in, so a later call
 * can tell whether the list has to be rebuilt. A single lazily created instance is shared.
 */
package cz.welnorex.jizdnirady.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PersistableBundle;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.SplashActivity;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;

import app.util2.Language;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShortcutHelper {

    /**
     * Read when the helper is created, so the component instance must already exist before
     * getInstance is first called.
     */
    public AppComponent appComponent = AppComponent.getInstance();
    public ShortcutManager shortcutManager;
    public static volatile ShortcutHelper instance;

    /**
     * Double-checked locking on the class; the volatile field keeps a half-built instance from
     * being seen.
     */
    public static ShortcutHelper getInstance() {
        if (instance == null) {
            synchronized (ShortcutHelper.class) {
                if (instance == null) {
                    instance = new ShortcutHelper();
                }
            }
        }
        return instance;
    }

    /**
     * With justDep only the departure name is used and toName is never read, which is why the
     * station shortcuts pass null. Otherwise the result is "from - to", with any name that starts
     * with the location prefix replaced by the localized "my location" text.
     */
    public final String buildLongLabel(Context context, String fromName, String toName, boolean justDep) {
        if (justDep) {
            if (fromName.startsWith(CrwsEnums.hashLocPrefix)) {
                return context.getResources().getString(R.string.fj_param_my_location);
            } else {
                return fromName;
            }
        } else {
            return (fromName.startsWith(CrwsEnums.hashLocPrefix) ? context.getResources().getString(R.string.fj_param_my_location) : fromName)
                    + " - " +
                    (toName.startsWith(CrwsEnums.hashLocPrefix) ? context.getResources().getString(R.string.fj_param_my_location) : toName);
        }
    }

    /**
     * Names without a space are returned whole. Otherwise each run of letters or digits is cut to
     * its first character and every other character is kept. Example: "Praha hl.n." becomes "P
     * h.n.".
     */
    public final String abbreviate(String name) {
        if (name.contains(" ")) {
            StringBuilder sb = new StringBuilder();
            boolean firstChar = true;
            for (int i = 0; i < name.length(); i++) {
                if (Character.isLetter(name.charAt(i)) || Character.isDigit(name.charAt(i))) {
                    if (firstChar) {
                        sb.append(name.charAt(i));
                        // After appending, the next characters are skipped until a
                        // non-alphanumeric character resets the flag. When the next character does
                        // not continue the run, or there is none, the flag stays true.
                        firstChar = i + 1 == name.length() || !(Character.isLetter(name.charAt(i + 1)) || Character.isDigit(name.charAt(i + 1)));
                    }
                } else {
                    sb.append(name.charAt(i));
                    firstChar = true;
                }
            }
            return sb.toString();
        } else {
            return name;
        }
    }

    /**
     * Same rules as buildLongLabel, but real place names are abbreviated; the "my location" text
     * is never abbreviated.
     */
    public final String buildShortLabel(Context context, String fromName, String toName, boolean justDep) {
        if (justDep) {
            if (fromName.startsWith(CrwsEnums.hashLocPrefix)) {
                return context.getResources().getString(R.string.fj_param_my_location);
            } else {
                return abbreviate(fromName);
            }
        } else {
            return (fromName.startsWith(CrwsEnums.hashLocPrefix) ? context.getResources().getString(R.string.fj_param_my_location) : abbreviate(fromName))
                    + " - " +
                    (toName.startsWith(CrwsEnums.hashLocPrefix) ? context.getResources().getString(R.string.fj_param_my_location) : abbreviate(toName));
        }
    }

    public void update(Context context, boolean languageChanged) {
        updateShortcuts(context, languageChanged);
    }

    /**
     * update all shortcuts
     * @param context Context
     * @param languageChanged boolean language changed
     */
    public void updateShortcuts(Context context, boolean languageChanged) {
        // Dynamic shortcuts need API 25 (N_MR1); below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            shortcutManager = context.getSystemService(ShortcutManager.class);

            List<ShortcutInfo> shortcuts = new ArrayList<>();
            // An empty current list means the shortcuts have not been built yet, so they are
            // always created when an order exists.
            boolean onlyHistory = shortcutManager.getDynamicShortcuts().isEmpty();
            // True when the first shortcut has no extras, or its stored language code differs from
            // the current language mode. Only the first shortcut is checked, because all of them
            // are built in one pass with the same language.
            boolean shortcutsLanguage = !shortcutManager.getDynamicShortcuts().isEmpty() && (shortcutManager.getDynamicShortcuts().get(0).getExtras() == null ||
                    !shortcutManager.getDynamicShortcuts().get(0).getExtras().getString("language").equals(Language.languageCode(appComponent.getCommonDb().getLanguageMode())));
            String order = appComponent.getCommonDb().getShortcutOrder();

            // Nothing changes unless a rebuild is needed and the order string is non-empty. An
            // empty or null order leaves the existing shortcuts in place.
            if ((onlyHistory || languageChanged || shortcutsLanguage) && order != null && !order.isEmpty()) {
                // The list is cleared and then replaced as a whole by setDynamicShortcuts at the
                // end.
                shortcutManager.removeAllDynamicShortcuts();

                // Separate counters step through the two favourite lists, so the n-th 's' uses the
                // n-th search favourite and the n-th 'o' uses the n-th station favourite.
                int favoritesNumberCombined = 0;
                int favoritesNumberStation = 0;

                // Order codes: 's' search favourite, 'o' station favourite, 'h' last history item,
                // 'j' tickets; any other character is ignored. Example: order "ssoh" with one
                // search favourite gives that favourite, skips the second 's', then adds the first
                // station favourite, if one exists, and the history item.
                for (int i = 0; i < order.length(); i++) {
                    char item = order.charAt(i);
                    // An 's' past the end of the favourite list is skipped without advancing the
                    // counter.
                    if (item == 's' && favoritesNumberCombined < appComponent.getFjParamsDb().getFavorites().size()) {
                        FjParamsDb.FjParam fjParam = appComponent.getFjParamsDb().getFavorites().get(favoritesNumberCombined);

                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        // NEW_TASK with CLEAR_TASK opens SplashActivity in a fresh task whatever
                        // was open before; the extras tell it which screen to go to.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // If createJSON throws, the stack trace is printed and the shortcut is
                        // still added, carrying only the fromShortcut flag.
                        try {
                            intent.putExtra("fromShortcut", true);
                            intent.putExtra("fjParamShortcut", fjParam.createJSON().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent[] intents = {intent};

                        // The language code stored here is what the check at the top of the method
                        // compares on the next call.
                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("language", Language.languageCode(appComponent.getCommonDb().getLanguageMode()));

                        // The shortcut ID is the two region-free place names joined by " - ". The
                        // short label abbreviates both names and the long label keeps them whole.
                        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fjParam.getFrom3().getItem().getName()) + " - " +  CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fjParam.getTo2().getItem().getName()))
                                .setShortLabel(buildShortLabel(context, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fjParam.getFrom3().getItem().getName()), CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fjParam.getTo2().getItem().getName()), false))
                                .setLongLabel(buildLongLabel(context, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fjParam.getFrom3().getItem().getName()), CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fjParam.getTo2().getItem().getName()), false))
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_search_favorite))
                                .setExtras(bundle)
                                .setIntents(intents)
                                .build();

                        shortcuts.add(shortcut);
                        // Advanced only once a shortcut has been added, so the next 's' takes the
                        // next favourite.
                        favoritesNumberCombined++;
                    } else if (item == 'o' && favoritesNumberStation < appComponent.getFdParamsDb().getFavorites().size()) {
                        FdParamsDb.FdParam fdParam = appComponent.getFdParamsDb().getFavorites().get(favoritesNumberStation);

                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        try {
                            intent.putExtra("fromShortcut", true);
                            intent.putExtra("fdParamShortcut", fdParam.createJSON().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent[] intents = {intent};

                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("language", Language.languageCode(appComponent.getCommonDb().getLanguageMode()));

                        // The ID is the region-free station name. Both labels use the
                        // unabbreviated departure-only form, so a location-prefixed name shows as
                        // "my location".
                        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fdParam.getFrom2().getItem().getName()))
                                .setShortLabel(buildLongLabel(context, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fdParam.getFrom2().getItem().getName()), null, true))
                                .setLongLabel(buildLongLabel(context, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fdParam.getFrom2().getItem().getName()), null, true))
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_departure_favorite))
                                .setExtras(bundle)
                                .setIntents(intents)
                                .build();

                        shortcuts.add(shortcut);
                        favoritesNumberStation++;
                    } else if (item == 'h') {
                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.putExtra("fromShortcut", true);
                        // Only a flag is passed; SplashActivity works out which history item to
                        // open.
                        intent.putExtra("lastHistoryItem", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        Intent[] intents = {intent};

                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("language", Language.languageCode(appComponent.getCommonDb().getLanguageMode()));

                        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "lastHistoryItemShortcut")
                                .setShortLabel(context.getResources().getString(R.string.shortcuts_last_history_item))
                                .setLongLabel(context.getResources().getString(R.string.shortcuts_last_history_item))
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_search_history))
                                .setExtras(bundle)
                                .setIntents(intents)
                                .build();

                        shortcuts.add(shortcut);
                    } else if (item == 'j') {
                        Intent intent = new Intent(context, SplashActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("fromShortcut", true);
                        intent.putExtra("ticketHistory", true);

                        Intent[] intents = {intent};

                        PersistableBundle bundle = new PersistableBundle();
                        bundle.putString("language", Language.languageCode(appComponent.getCommonDb().getLanguageMode()));

                        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "ticketHistoryShortcut")
                                .setShortLabel(context.getResources().getString(R.string.title_tickets))
                                .setLongLabel(context.getResources().getString(R.string.title_tickets))
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_tickets))
                                .setExtras(bundle)
                                .setIntents(intents)
                                .build();

                        shortcuts.add(shortcut);
                    }
                }

                // Replaces any remaining dynamic shortcuts with the new list in the order-string
                // order, including when the list is empty.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }
}
