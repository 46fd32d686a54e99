/*
 * Tests SessionRepository against a Room database held only in memory. One test checks that
 * insert, update, delete and deleteById reach the table as getSessionById and allSessions read it.
 * The other collects allSessions on a background coroutine and checks that each change emits a new
 * list, ordered by timestamp with the newest first.
 */
package com.example.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRepositoryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty in-memory
     * database, which is closed afterwards.
     */
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val repository = SessionRepository(database.sessionDao())

    @After
    fun close() = database.close()

    @Test
    fun insertUpdateAndDeleteReachTheDatabase() = runBlocking {
        // insert returns the new row id as a Long, and getSessionById takes an Int.
        val older = repository.insert(Session(machineName = "古い台", timestamp = 1_000)).toInt()
        val newer = repository.insert(Session(machineName = "新しい台", timestamp = 2_000)).toInt()
        repository.update(repository.getSessionById(older).first()!!.copy(normalBell = 7, memo = "角"))
        assertEquals(7, repository.getSessionById(older).first()?.normalBell)
        assertEquals("角", repository.getSessionById(older).first()?.memo)

        repository.delete(repository.getSessionById(newer).first()!!)
        assertNull(repository.getSessionById(newer).first())
        repository.deleteById(older)
        assertEquals(emptyList<Session>(), repository.allSessions.first())
    }

    @Test
    fun allSessionsListsNewestFirstAndEmitsAgainOnChange() = runBlocking {
        // An unlimited channel means send never suspends, so the collector never waits on the test
        // body.
        val emissions = Channel<List<String>>(Channel.UNLIMITED)
        // The collector runs on Dispatchers.Default so it can keep emitting while the runBlocking
        // thread is suspended in receive.
        val collector = launch(Dispatchers.Default) {
            repository.allSessions.collect { sessions -> emissions.send(sessions.map { it.machineName }) }
        }
        withTimeout(5_000) {
            assertEquals(emptyList<String>(), emissions.receive())
            repository.insert(Session(machineName = "朝", timestamp = 1_000))
            assertEquals(listOf("朝"), emissions.receive())
            repository.insert(Session(machineName = "夜", timestamp = 3_000))
            repository.insert(Session(machineName = "昼", timestamp = 2_000))
            var latest = emissions.receive()
            // The two inserts may reach the collector as one emission or two, so this reads until
            // all three sessions appear.
            while (latest.size < 3) latest = emissions.receive()
            assertEquals(listOf("夜", "昼", "朝"), latest)
        }
        // collect never finishes on its own, and runBlocking would wait on it forever without this
        // cancel.
        collector.cancel()
    }
}
