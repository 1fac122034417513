// Stands in for the VPN core's profile database: profiles kept as JSON in the application's SharedPreferences.
package com.github.shadowsocks.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.shadowsocks.Core;
import com.google.gson.Gson;

public final class PrivateDatabase {

    public static final ProfileDao profileDao = new ProfileDao();

    private PrivateDatabase() {
    }

    public static final class ProfileDao {

        private static final String PREFIX = "profile_";

        private SharedPreferences prefs() {
            return Core.app.getSharedPreferences("shadowsocks_profiles", Context.MODE_PRIVATE);
        }

        /** One past the highest stored userOrder, or null when no profile is stored. */
        public Long nextOrder() {
            Long max = null;
            for (String key : prefs().getAll().keySet()) {
                if (key.startsWith(PREFIX)) {
                    long order = new Gson().fromJson(prefs().getString(key, null), Profile.class).userOrder;
                    max = max == null ? order : Math.max(max, order);
                }
            }
            return max == null ? null : max + 1;
        }

        /** Stores profile under a new id, sets its id and returns it. */
        public long create(Profile profile) {
            SharedPreferences prefs = prefs();
            profile.id = prefs.getLong("last_id", 0L) + 1;
            prefs.edit()
                    .putLong("last_id", profile.id)
                    .putString(PREFIX + profile.id, new Gson().toJson(profile))
                    .apply();
            return profile.id;
        }
    }
}
