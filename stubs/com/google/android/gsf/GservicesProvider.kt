/*
 * Stand-in for the Google Services Framework's gservices provider, which only a device with
 * Google's services has. The host registers it under com.google.android.gsf.gservices, as a device
 * would. A query names its keys in the selection arguments and gets a key and a value column, one
 * row a key; android_id is made at random once and kept.
 */
package com.google.android.gsf

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.security.SecureRandom

class GservicesProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val cursor = MatrixCursor(arrayOf("key", "value"))
        selectionArgs?.forEach { key -> cursor.addRow(arrayOf(key, values[key])) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        private val values by lazy {
            mapOf("android_id" to (SecureRandom().nextLong() and Long.MAX_VALUE).toString())
        }
    }
}
