/*
 * Stores two strings, the network eid and the account id, in a private SharedPreferences file.
 * Each getter returns null until its setter has run, and each setter writes its one key with
 * apply, so the new value can be read at once while the disk write happens later.
 */
package com.vallelix.util;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Keeps the signed-in account and the current network across starts. */
@Singleton
public class SharedStorageUtils {
    private static final String PREFS_NAME = "session_prefs";
    private static final String KEY_NETWORK_EID = "network_eid";
    private static final String KEY_ACCOUNT_ID = "account_id";

    private final SharedPreferences prefs;

    @Inject
    public SharedStorageUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getNetworkEid() {
        return prefs.getString(KEY_NETWORK_EID, null);
    }

    /**
     * Passing null removes the key, so later reads return null.
     */
    public void setNetworkEid(String networkEid) {
        prefs.edit().putString(KEY_NETWORK_EID, networkEid).apply();
    }

    public String getAccountId() {
        return prefs.getString(KEY_ACCOUNT_ID, null);
    }

    public void setAccountId(String accountId) {
        prefs.edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }
}
