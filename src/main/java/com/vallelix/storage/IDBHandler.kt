/*
 * Stores each network's apps in one SQLite table, keyed by network eid, with a position column
 * that keeps the server's order. Saving replaces a network's rows inside one transaction; reading
 * returns them sorted by that position.
 */
package com.vallelix.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.vallelix.module.data.model.api.response.NetworkResponse
import javax.inject.Inject
import javax.inject.Singleton

/** The app's database: the apps of each network, kept when the network is stored. */
interface IDBHandler {
    fun saveNetworkApps(networkEid: String, apps: List<NetworkResponse.AppModel>)

    fun getNetworkApps(networkEid: String): List<NetworkResponse.AppModel>
}

@Singleton
class DBHandler @Inject constructor(context: Context) : SQLiteOpenHelper(context, "vallelix.db", null, 1), IDBHandler {
    override fun onCreate(db: SQLiteDatabase) {
        // Position is the app's index in the saved list and is the sort key of getNetworkApps.
        db.execSQL("CREATE TABLE apps (network_eid TEXT, position INTEGER, eid TEXT, name TEXT, icon TEXT, url TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    override fun saveNetworkApps(networkEid: String, apps: List<NetworkResponse.AppModel>) {
        writableDatabase.run {
            // The delete and the inserts commit together: if anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
            beginTransaction()
            try {
                // Clearing first makes each save a full replacement; an empty list leaves the
                // network with no apps.
                delete("apps", "network_eid = ?", arrayOf(networkEid))
                apps.forEachIndexed { position, app ->
                    insert("apps", null, ContentValues().apply {
                        put("network_eid", networkEid)
                        put("position", position)
                        put("eid", app.eid)
                        put("name", app.name)
                        put("icon", app.icon)
                        put("url", app.url)
                    })
                }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    override fun getNetworkApps(networkEid: String): List<NetworkResponse.AppModel> =
        readableDatabase.query("apps", arrayOf("eid", "name", "icon", "url"), "network_eid = ?", arrayOf(networkEid), null, null, "position")
            .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor else null }
                .map { NetworkResponse.AppModel(it.getString(0), it.getString(1), it.getString(2), it.getString(3)) }.toList() }
}
