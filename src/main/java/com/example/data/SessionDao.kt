/*
 * Gives Room access to the sessions table. Both queries return Flows that emit again whenever the
 * table changes, while the writes are suspend functions.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    @Query("SELECT * FROM sessions ORDER BY timestamp DESC")
    fun getAllSessions(): Flow<List<Session>>

    /**
     * Emits null while no row has this id.
     */
    @Query("SELECT * FROM sessions WHERE id = :id")
    fun getSessionById(id: Int): Flow<Session?>

    /**
     * REPLACE overwrites any row that has the same id, and the call returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: Session): Long

    @Update
    suspend fun updateSession(session: Session)

    @Delete
    suspend fun deleteSession(session: Session)

    @Query("DELETE FROM sessions WHERE id = :id")
    suspend fun deleteSessionById(id: Int)
}
