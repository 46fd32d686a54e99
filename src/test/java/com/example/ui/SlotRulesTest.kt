/*
 * Tests SlotRules' judging of lines and its settling against a real CounterViewModel backed by an
 * in-memory database. The reels helper turns rows written left to right into the per-reel top,
 * centre and bottom lists that judge expects. Bonus and coin tests drive the view model in the
 * order the slot tab uses: deductBet first, then settle.
 */
package com.example.ui

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.SessionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlotRulesTest {
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    /**
     * Each test starts from the view model's initial state, with 200 coins, as the balances
     * checked below show.
     */
    private val viewModel = CounterViewModel(SessionRepository(database.sessionDao()))

    /** Three reels, each given as its top, centre and bottom symbol. */
    private fun reels(vararg rows: String) = rows.map { it.split(" ") }.let { r -> List(3) { reel -> r.map { it[reel] } } }

    @Test
    fun eachBetPaysItsOwnLines() {
        val topBells = reels("ベル ベル ベル", "7 スイカ BAR", "リプレイ 7 スイカ")
        // The top row is only a line from bet 2 up, so the bells pay 0, 8 and 8.
        assertEquals(listOf(0, 8, 8), (1..3).map { SlotRules.judge(topBells, it).payout })
        val diagonalSuika = reels("スイカ 7 ベル", "BAR スイカ リプレイ", "7 ベル スイカ")
        // The falling diagonal (rows 0, 1, 2) shows three スイカ and only becomes a line at bet 3.
        assertEquals(listOf(0, 0, 15), (1..3).map { SlotRules.judge(diagonalSuika, it).payout })
        val risingReplay = reels("7 BAR リプレイ", "BAR リプレイ 7", "リプレイ 7 BAR")
        assertEquals(3, SlotRules.judge(risingReplay, 3).payout)
    }

    @Test
    fun payoutsFollowThePayoutCard() {
        assertEquals(SlotRules.Result(150, "BB"), SlotRules.judge(reels("ベル スイカ ベル", "7 7 7", "BAR ベル スイカ"), 1))
        assertEquals(SlotRules.Result(50, "REG"), SlotRules.judge(reels("ベル スイカ ベル", "BAR BAR BAR", "7 ベル スイカ"), 1))
        assertEquals(SlotRules.Result(8, null), SlotRules.judge(reels("スイカ 7 ベル", "ベル ベル ベル", "7 BAR スイカ"), 1))
        // A cherry on the left reel pays on every active line through it, whatever the other reels show.
        val cherryTop = reels("チェリー 7 ベル", "ベル スイカ BAR", "7 BAR スイカ")
        // The cherry is the left symbol of the top row and of the falling diagonal, but not of the
        // centre row. Bet 1 pays 0, bet 2 adds the top row for 2, and bet 3 adds the diagonal for
        // 4.
        assertEquals(listOf(0, 2, 4), (1..3).map { SlotRules.judge(cherryTop, it).payout })
        val cherryRight = reels("ベル 7 チェリー", "7 BAR チェリー", "スイカ ベル チェリー")
        // A cherry pays only when it is on the left reel, so cherries on the right reel earn
        // nothing.
        assertEquals(0, SlotRules.judge(cherryRight, 3).payout)
    }

    @Test
    fun bigBonusStartsPaysFifteenAGameAndEndsAfterTenGames() {
        // 200 coins plus the 150 payout gives 350.
        assertEquals("BIG BONUS! 150枚獲得", SlotRules.settle(viewModel, reels("ベル スイカ ベル", "7 7 7", "BAR ベル スイカ")))
        assertEquals(350, viewModel.coins.value)
        assertEquals("BB", viewModel.slotBonusType.value)
        viewModel.setBet(1)
        // The test only relies on the bet reading 3 after these two calls.
        viewModel.changeBet()
        assertEquals(3, viewModel.bet.value)
        val miss = reels("ベル スイカ ベル", "7 BAR スイカ", "BAR ベル 7")
        repeat(10) {
            viewModel.deductBet()
            SlotRules.settle(viewModel, miss)
        }
        // Each bonus game takes the bet of 3 and pays 15, a net gain of 14, so ten games give 350
        // + 140 = 490. The bonus then ends, and the same miss is judged as a normal game.
        assertEquals(350 + 10 * 14, viewModel.coins.value)
        assertEquals(150, viewModel.slotBonusTotalWin.value)
        assertEquals("NONE", viewModel.slotBonusType.value)
        assertEquals(0, viewModel.slotBonusGamesLeft.value)
        assertEquals("ハズレ", SlotRules.settle(viewModel, miss))
    }

    @Test
    fun shortCoinsRefuseTheSpinAndRechargeOnlyAtZero() {
        // 200 = 66 × 3 + 2, so spins at bet 3 are refused once 2 coins are left.
        while (viewModel.deductBet()) Unit
        assertEquals(2, viewModel.coins.value)
        assertFalse(viewModel.deductBet())
        viewModel.rechargeCoins()
        // Recharging at 2 coins changes nothing, while at 0 coins it sets 100. highCoins still
        // reads the starting 200.
        assertEquals(2, viewModel.coins.value)
        viewModel.setBet(1)
        repeat(2) { viewModel.deductBet() }
        viewModel.rechargeCoins()
        assertEquals(100, viewModel.coins.value)
        assertEquals(200, viewModel.highCoins.value)
    }
}
