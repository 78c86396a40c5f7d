/*
 * Stand-in for the MoPub ad server's ad-unit settings; not the real service. An ad unit is known
 * when a setting names it; its setting says which custom event class serves it (null = a plain
 * MoPub ad) and the server extras handed to that class. For a plain rewarded unit the extras
 * "reward_label" and "reward_amount" give the reward.
 *
 * The app's default units (the string resources interstitial_ad_unit_id and
 * rewarded_video_ad_unit_id) are known from the start as plain units; clear() brings back
 * exactly these defaults. Any other unit (e.g. the secondary rewarded unit) must be put first.
 */
package com.mopub.mobileads;

import java.util.HashMap;
import java.util.Map;

public class AdUnitSettings {

    static final class Setting {
        final String customEventClassName;
        final Map<String, String> serverExtras;

        Setting(String customEventClassName, Map<String, String> serverExtras) {
            this.customEventClassName = customEventClassName;
            this.serverExtras = serverExtras;
        }
    }

    private static final Map<String, Setting> settings = new HashMap<>();

    static {
        clear();
    }

    public static synchronized void put(String adUnitId, String customEventClassName,
                                        Map<String, String> serverExtras) {
        settings.put(adUnitId, new Setting(customEventClassName,
                serverExtras == null ? new HashMap<String, String>() : new HashMap<>(serverExtras)));
    }

    public static synchronized void clear() {
        settings.clear();
        put("interstitial-ad-unit", null, null);
        Map<String, String> reward = new HashMap<>();
        reward.put("reward_label", "coins");
        reward.put("reward_amount", "10");
        put("rewarded-video-ad-unit", null, reward);
    }

    /**
     * Null for a missing or unknown ad unit.
     */
    static synchronized Setting get(String adUnitId) {
        return adUnitId == null ? null : settings.get(adUnitId);
    }

    /**
     * Creates the custom event the setting names; null when the class is missing or of the
     * wrong type.
     */
    static <T> T create(Setting setting, Class<T> type) {
        try {
            Class<?> c = Class.forName(setting.customEventClassName);
            java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object o = constructor.newInstance();
            return type.isInstance(o) ? type.cast(o) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
