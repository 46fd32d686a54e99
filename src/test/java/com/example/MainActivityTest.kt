/*
 * Robolectric UI tests that drive MainActivity through its tabs, dialogs and tagged nodes, then
 * check the results both on screen and in the activity's view model. Most tests first wait in
 * started() until a saved session is active. They then tap by test tag or visible text and wait on
 * the history tab for the summary line that proves the change was saved. The helpers only poll
 * with a five-second timeout and never sleep. The slot test drives the composition clock by hand
 * so that the reels can be stopped.
 */
package com.example

import android.content.Context
import android.media.ToneGenerator
import android.os.Vibrator
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.ui.SlotRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToneGenerator
import java.util.concurrent.TimeUnit

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the view model of the current activity each time, so after a relaunch the value still
     * points at the live instance.
     */
    private val viewModel get() = compose.activity.viewModel

    /**
     * An active session id of 0 means no stored session is loaded yet, so waiting for a non-zero
     * id waits for the default session to reach the view model.
     */
    private fun started() = compose.waitUntil(5000) { viewModel.activeSession.value.id != 0 }

    private fun tag(tag: String) = compose.onNodeWithTag(tag)

    private fun text(text: String) = compose.onNodeWithText(text)

    /**
     * Counters can sit outside the visible part of the scrolling layout, so each tap scrolls the
     * node into view first.
     */
    private fun tapCounter(index: Int, times: Int = 1) = repeat(times) { tag("counter_$index").performScrollTo().performClick() }

    /**
     * Joins every Text value of the node with Compose's ", " separator, so a counter tile reads as
     * its label and its count together.
     */
    private fun SemanticsNodeInteraction.text() =
        fetchSemanticsNode().config[SemanticsProperties.Text].joinToString { it.text }

    /**
     * Retries assertTextEquals until it passes, which covers text that is still loading from the
     * database after a relaunch.
     */
    private fun SemanticsNodeInteraction.awaitText(vararg texts: String) =
        compose.waitUntil(5000) { runCatching { assertTextEquals(*texts) }.isSuccess }

    private fun awaitShown(text: String) = compose.waitUntilAtLeastOneExists(hasText(text), 5000)

    /**
     * Opens the history tab first, then starts the session straight through the view model and
     * waits until the active id differs from the old one.
     */
    private fun newSession(name: String) {
        text("履歴").performClick()
        val before = viewModel.activeSession.value.id
        viewModel.startNewSession(name)
        compose.waitUntil(5000) { viewModel.activeSession.value.id != before }
    }

    /**
     * Closing the scenario and launching a new activity proves that the counts and the session
     * name come back from storage and not from memory.
     */
    @Test
    fun startShowsDefaultSessionAndKeepsDataAcrossRestart() {
        started()
        text("子役数える君").assertIsDisplayed()
        listOf("カウンター", "スロット", "履歴", "設定").forEach { text(it).assertIsDisplayed() }
        text("子役カウントセッション #1").assertIsDisplayed()
        tapCounter(0, times = 2)
        text("履歴").performClick()
        awaitShown("①:2 ②:0 ③:0 ④:0 ⑤:0 ⑥:0")

        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            tag("counter_0").awaitText("①", "2")
            text("子役カウントセッション #1").assertIsDisplayed()
        }
    }

    @Test
    fun countersAddAndMinusModeSubtractsDownToZeroAndSaves() {
        started()
        tapCounter(0)
        tapCounter(5, times = 2)
        tag("minus_mode").performClick()
        tapCounter(5)
        tapCounter(1)
        tag("counter_0").assertTextEquals("①", "1")
        tag("counter_1").assertTextEquals("②", "0")
        tag("counter_5").assertTextEquals("⑥", "1")
        text("履歴").performClick()
        awaitShown("①:1 ②:0 ③:0 ④:0 ⑤:0 ⑥:1")
    }

    @Test
    fun totalGamesFieldAndQuickButtonsNeverGoBelowZero() {
        started()
        tag("total_games").performTextReplacement("150")
        text("+10").performClick()
        assertEquals(160, viewModel.activeSession.value.totalGames)
        repeat(2) { text("-100").performClick() }
        assertEquals(0, viewModel.activeSession.value.totalGames)
        text("+100").performClick()
        text("履歴").performClick()
        awaitShown("100 G")
    }

    @Test
    fun resetDialogZeroesCountsAndCancelKeepsThem() {
        started()
        tapCounter(2, times = 3)
        text("+10").performClick()
        text("リセット").performClick()
        text("キャンセル").performClick()
        tag("counter_2").assertTextEquals("③", "3")
        text("リセット").performClick()
        text("カウンターのリセット").assertIsDisplayed()
        text("リセット実行").performClick()
        tag("counter_2").assertTextEquals("③", "0")
        assertEquals(0, viewModel.activeSession.value.totalGames)
    }

    @Test
    fun editDialogSavesNameAndMemoAndCancelChangesNothing() {
        started()
        compose.onNodeWithContentDescription("Edit Details").performClick()
        tag("edit_name").performTextReplacement("マイジャグ 123番台")
        tag("edit_memo").performTextReplacement("駅前店")
        text("保存").performClick()
        text("マイジャグ 123番台").assertIsDisplayed()
        text("駅前店").assertIsDisplayed()

        compose.onNodeWithContentDescription("Edit Details").performClick()
        tag("edit_name").performTextReplacement("別の名前")
        text("キャンセル").performClick()
        text("マイジャグ 123番台").assertIsDisplayed()
        text("履歴").performClick()
        awaitShown("駅前店")
    }

    @Test
    fun settingEstimateFollowsCountsAndPreset() {
        started()
        val setting6 = tag("estimate_6").performScrollTo()
        setting6.assertTextEquals("16.7%")
        tapCounter(3)
        val afterCounts = setting6.text()
        assertNotEquals("16.7%", afterCounts)
        text("ゴーゴージャグラー3").performScrollTo().performClick()
        assertNotEquals(afterCounts, setting6.text())
    }

    @Test
    fun historyStartsSearchesAndLoadsSessions() {
        started()
        tapCounter(0, times = 4)
        text("履歴").performClick()
        text("新規カウント").performClick()
        compose.waitUntil(5000) { viewModel.activeSession.value.machineName == "子役カウントセッション #2" }
        viewModel.updateMemo("角台")
        awaitShown("子役カウントセッション #2")
        compose.onAllNodesWithText("カウント中").assertCountEquals(1)

        tag("search").performTextReplacement("角台")
        compose.onAllNodesWithText("子役カウントセッション #1").assertCountEquals(0)
        text("子役カウントセッション #2").assertIsDisplayed()
        tag("search").performTextReplacement("#1")
        compose.onAllNodesWithText("子役カウントセッション #2").assertCountEquals(0)
        text("子役カウントセッション #1").assertIsDisplayed()

        val first = viewModel.allSessions.value.first { it.machineName.endsWith("#1") }
        tag("load_session_${first.id}").performClick()
        text("カウンター").performClick()
        tag("counter_0").assertTextEquals("①", "4")
    }

    @Test
    fun deletingTheActiveSessionMakesAnotherActive() {
        started()
        val first = viewModel.activeSession.value.id
        newSession("二台目")
        val second = viewModel.activeSession.value.id
        tag("delete_session_$second").performClick()
        compose.waitUntil(5000) { viewModel.activeSession.value.id == first }
        compose.onAllNodesWithText("二台目").assertCountEquals(0)
        compose.onAllNodesWithText("カウント中").assertCountEquals(1)

        tag("delete_session_$first").performClick()
        compose.waitUntil(5000) { viewModel.allSessions.value.map { it.machineName } == listOf("子役カウントセッション") }
        compose.waitForIdle()
        assertEquals(listOf(viewModel.activeSession.value), viewModel.allSessions.value)
    }

    @Test
    fun slotSpinTakesTheBetAndPaysWhatStopped() {
        started()
        text("スロット").performClick()
        text("スタート").performClick()
        tag("slot_コイン").assertTextEquals("197")
        compose.mainClock.advanceTimeBy(500)
        (0 until 3).forEach { tag("stop_$it").performClick() }
        val windows = (0 until 3).map { reel ->
            (0 until 3).map { row -> tag("reel_${reel}_$row").text() }
        }
        assertEquals(197 + SlotRules.judge(windows, 3).payout, viewModel.coins.value)
        tag("slot_コイン").assertTextEquals("${viewModel.coins.value}")
    }

    @Test
    fun vibrationAndSoundSwitchesDecideTapFeedback() {
        started()
        val vibrator = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(Vibrator::class.java))
        tapCounter(0)
        assertTrue(vibrator.isVibrating)
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(vibrator.isVibrating)

        text("設定").performClick()
        tag("switch_振動").performClick()
        tag("switch_サウンド").performClick()
        text("カウンター").performClick()
        tapCounter(0)
        assertFalse(vibrator.isVibrating)
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().single().type())
    }

    @Test
    fun dataInitialisationZeroesTheActiveSessionAndKeepsSavedOnes() {
        started()
        tapCounter(1, times = 2)
        newSession("二台目")
        text("カウンター").performClick()
        tapCounter(4, times = 3)
        text("設定").performClick()
        text("現在の稼働データを完全初期化").performClick()
        text("閉じる").performClick()
        assertEquals(3, viewModel.activeSession.value.normalSuika)
        text("現在の稼働データを完全初期化").performClick()
        text("データの初期化").assertIsDisplayed()
        text("実行する").performClick()
        assertEquals(0, viewModel.activeSession.value.normalSuika)
        text("履歴").performClick()
        awaitShown("①:0 ②:2 ③:0 ④:0 ⑤:0 ⑥:0")
        compose.onAllNodesWithText("①:0 ②:0 ③:0 ④:0 ⑤:0 ⑥:0").assertCountEquals(1)
    }
}
