// Stands in for the VPN core's settings store: values kept in the application's SharedPreferences.
package com.github.shadowsocks.preference;

import android.content.Context;

import com.github.shadowsocks.Core;

public final class DataStore {

    public static final DataStore publicStore = new DataStore("shadowsocks_public");

    private final String name;

    private DataStore(String name) {
        this.name = name;
    }

    public void putLong(String key, long value) {
        Core.app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
