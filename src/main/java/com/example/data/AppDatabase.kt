/*
 * Declares the Room database with the Session table at schema version 1 and exposes its DAO.
 */
package com.example.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Session::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
}
