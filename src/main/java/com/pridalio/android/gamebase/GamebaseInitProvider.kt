/*
 * A content provider used only for its onCreate, which Android runs as the app process starts. It
 * initializes the toast logger and activates GamebaseCore with the provider's context. Every data
 * method is a no-op that returns null or 0.
 */
package com.pridalio.android.gamebase

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.annotation.Keep
import gamebase.toastlogger.bridge.CynoVioToastLogger
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Activates the Gamebase SDK when the application process starts.
 */
@Keep
class GamebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // The log level is set to 2 for the activation and restored afterward only if it is still
        // 2, so a level changed during activation is kept.
        val originalLogLevel = Logger.getLogLevel()
        Logger.setLogLevel(2)
        TaskHelper.initLogPrefix()
        Logger.d("GamebaseInitProvider", "Try to active Gamebase SDK.")
        val context = context
        // Without a context, the logger and the SDK are left uninitialized and only a message is
        // logged.
        if (context != null) {
            CynoVioToastLogger.initialize(context) { }
            GamebaseCore.getInstance().activeApp2(context)
        } else {
            Logger.v("GamebaseInitProvider", "Context should not be null.")
        }

        if (Logger.getLogLevel() == 2) {
            Logger.setLogLevel(originalLogLevel)
        }
        return false
    }

    /**
     * The query and the other data methods below never return data or change rows.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
