/*
 * Stores, in a local SQLite database, whether the privacy policy was accepted and a saved app
 * version, both kept in a single row with id 1. onCreate builds the table and seeds that row, and
 * every read and update afterwards targets only that row. If the row is missing, the readers
 * return false and -1.
 */
package cn.veldera.ctrl.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class PPDbKit(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
	companion object {
		private const val DATABASE_NAME = "privacy_policy.db"
		private const val DATABASE_VERSION = 1
		private const val TABLE_NAME = "PrivacyPolicy"
		private const val COLUMN_ID = "id"
		private const val COLUMN_AGREED = "is_agreed"
		private const val COLUMN_APP_VERSION = "app_version"
	}
	
	/**
	 * Runs only when the database file is first created; the seeded row lets the later UPDATE
	 * statements match something.
	 */
	override fun onCreate(db: SQLiteDatabase) {
		val createTableQuery = """
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
                $COLUMN_ID INTEGER PRIMARY KEY, 
                $COLUMN_AGREED INTEGER DEFAULT 0, 
                $COLUMN_APP_VERSION INTEGER DEFAULT -1
            )
        """.trimIndent()
		db.execSQL(createTableQuery)

		val insertInitialDataQuery = "INSERT INTO $TABLE_NAME ($COLUMN_ID, $COLUMN_AGREED, $COLUMN_APP_VERSION) VALUES (1, 0, -1)"
		db.execSQL(insertInitialDataQuery)
	}
	
	
	fun isPrivacyPolicyAgreed(): Boolean {
		val db = readableDatabase
		val cursor = db.rawQuery("SELECT $COLUMN_AGREED FROM $TABLE_NAME WHERE $COLUMN_ID = 1", null)
		var isAgreed = false
		
		if (cursor.moveToFirst()) {
			// Only a stored 1 counts as agreed, so 0 or any other value reads as false.
			isAgreed = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_AGREED)) == 1
		}
		cursor.close()
		return isAgreed
	}
	
	
	fun setPrivacyPolicyAgreed(agreed: Boolean) {
		val db = writableDatabase
		// The boolean is written inline as 1 or 0, so this statement needs no bind arguments.
		val updateQuery = "UPDATE $TABLE_NAME SET $COLUMN_AGREED = ${if (agreed) 1 else 0} WHERE $COLUMN_ID = 1"
		db.execSQL(updateQuery)
	}
	
	
	fun getSavedAppVersion(): Int {
		val db = readableDatabase
		val cursor = db.rawQuery("SELECT $COLUMN_APP_VERSION FROM $TABLE_NAME WHERE $COLUMN_ID = 1", null)
		// -1 is also the column default, so a version that was never saved reads the same as a
		// missing row.
		var version = -1
		if (cursor.moveToFirst()) {
			version = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APP_VERSION))
		}
		cursor.close()
		return version
	}
	
	
	fun saveAppVersion(version: Int) {
		val db = writableDatabase
		// The version is passed as a bind argument for the ? placeholder instead of being built
		// into the SQL string.
		db.execSQL("UPDATE $TABLE_NAME SET $COLUMN_APP_VERSION = ? WHERE $COLUMN_ID = 1", arrayOf(version))
	}
	
	
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
	}
}
