/*
 * Passes each session read and write straight through to SessionDao without adding any logic of
 * its own.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow

class SessionRepository(private val sessionDao: SessionDao) {
    /**
     * Created once, when the repository is constructed, and lists sessions newest first.
     */
    val allSessions: Flow<List<Session>> = sessionDao.getAllSessions()

    fun getSessionById(id: Int): Flow<Session?> {
        return sessionDao.getSessionById(id)
    }

    suspend fun insert(session: Session): Long {
        return sessionDao.insertSession(session)
    }

    suspend fun update(session: Session) {
        sessionDao.updateSession(session)
    }

    suspend fun delete(session: Session) {
        sessionDao.deleteSession(session)
    }

    suspend fun deleteById(id: Int) {
        sessionDao.deleteSessionById(id)
    }
}
