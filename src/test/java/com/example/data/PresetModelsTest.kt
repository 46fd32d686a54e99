/*
 * Unit tests for PresetModels.estimateSettings, which turns a game count and hit counts into six
 * setting probabilities. They check that counts matching one setting's odds make that setting the
 * most likely, and that targets which are disabled or carry no positive odds leave the result
 * flat.
 */
package com.example.data

import org.junit.Assert.assertEquals
import org.junit.Test

class PresetModelsTest {
    private val juggler = PresetModels.presets.first { it.id == "my_juggler_v" }

    /**
     * Gives the 1-based setting with the highest probability. On a tie it gives the first one.
     */
    private fun mostLikely(estimates: List<Double>) = estimates.indexOf(estimates.max()) + 1

    /** Counts that a game of [games] at [setting] would give on average. */
    private fun expectedCounts(preset: MachinePreset, setting: Int, games: Int) =
        preset.targets.map { (games / it.values[setting - 1]).toInt() }

    @Test
    fun countsAtASettingsOddsMakeThatSettingMostLikely() {
        for (setting in listOf(1, 6)) {
            // Each count is the game count divided by that setting's odds, truncated. The
            // estimates must peak at that setting and sum to 1.
            val estimates = PresetModels.estimateSettings(8000, expectedCounts(juggler, setting, 8000), juggler)
            assertEquals(setting, mostLikely(estimates))
            assertEquals(1.0, estimates.sum(), 1e-9)
        }
        // Fewer total games than counted hits: the sum of the counts stands in for them.
        assertEquals(
            PresetModels.estimateSettings(0, listOf(3, 1, 1, 2), juggler),
            PresetModels.estimateSettings(7, listOf(3, 1, 1, 2), juggler),
        )
    }

    @Test
    fun disabledTargetsAndNonPositiveOddsAreLeftOut() {
        val even = CountTargetConfig("共通", true, List(6) { 10.0 })
        val telling = listOf(400.0, 350.0, 300.0, 250.0, 200.0, 150.0)
        val uniform = List(6) { 1.0 / 6 }
        val counts = listOf(100, 60)
        val disabled = MachinePreset("d", "d", listOf(even, CountTargetConfig("無効", false, telling)))
        val nonPositive = MachinePreset("n", "n", listOf(even, CountTargetConfig("不明", true, List(6) { 0.0 })))
        val nothingEnabled = MachinePreset("e", "e", listOf(CountTargetConfig("無効", false, telling)))
        // Each of these presets leaves only the flat target, which has the same odds at every
        // setting, so all three come out uniform at 1/6.
        for (preset in listOf(disabled, nonPositive, nothingEnabled)) {
            PresetModels.estimateSettings(1000, counts, preset).zip(uniform).forEach { (got, want) -> assertEquals(want, got, 1e-9) }
        }
        val enabled = MachinePreset("t", "t", listOf(even, CountTargetConfig("有効", true, telling)))
        // 9000 games / 60 hits = 150, which is exactly setting 6's odds for the telling target.
        assertEquals(6, mostLikely(PresetModels.estimateSettings(9000, counts, enabled)))
    }
}
