/*
 * Holds a fixed catalog of machine presets, each listing counted events with their odds for
 * settings 1 to 6, and estimates how likely each setting is from observed counts. estimateSettings
 * matches counts to a preset's targets by position. It scores each setting with a binomial
 * log-likelihood built from CountTargetConfig.prob, then turns the six scores into probabilities
 * that sum to 1.
 */
package com.example.data

object PresetModels {
    /**
     * Every target carries exactly six odds because estimateSettings asks prob for settings 1
     * through 6; the order of targets fixes which position in the counts list each one reads.
     */
    val presets = listOf(
        MachinePreset(
            id = "my_juggler_v",
            name = "マイジャグラーV",
            targets = listOf(
                CountTargetConfig("ぶどう", true, listOf(5.94, 5.89, 5.84, 5.79, 5.74, 5.66)),
                CountTargetConfig("チェリー", true, listOf(35.9, 35.9, 34.6, 34.6, 32.9, 32.9)),
                CountTargetConfig("BB (ビッグ)", true, listOf(273.1, 270.8, 266.4, 254.0, 240.9, 229.1)),
                CountTargetConfig("RB (レギュラー)", true, listOf(390.1, 364.1, 327.7, 292.6, 268.6, 229.1))
            )
        ),
        MachinePreset(
            id = "im_juggler_ex",
            name = "アイムジャグラーEX",
            targets = listOf(
                CountTargetConfig("ぶどう", true, listOf(6.02, 6.02, 6.02, 6.02, 5.78, 5.78)),
                CountTargetConfig("チェリー", true, listOf(36.8, 36.5, 36.3, 36.1, 36.0, 35.2)),
                CountTargetConfig("BB (ビッグ)", true, listOf(273.1, 269.7, 269.7, 259.0, 259.0, 255.0)),
                CountTargetConfig("RB (レギュラー)", true, listOf(439.8, 399.6, 341.3, 315.1, 255.0, 255.0))
            )
        ),
        MachinePreset(
            id = "gogo_juggler_3",
            name = "ゴーゴージャグラー3",
            targets = listOf(
                CountTargetConfig("ぶどう", true, listOf(5.82, 5.82, 5.82, 5.73, 5.73, 5.61)),
                CountTargetConfig("チェリー", true, listOf(35.5, 35.5, 35.5, 34.8, 34.3, 33.7)),
                CountTargetConfig("BB (ビッグ)", true, listOf(259.0, 256.0, 251.1, 241.8, 230.8, 221.4)),
                CountTargetConfig("RB (レギュラー)", true, listOf(354.2, 331.0, 303.4, 268.6, 254.0, 230.8))
            )
        ),
        MachinePreset(
            id = "shin_hanabi",
            name = "新ハナビ",
            targets = listOf(
                CountTargetConfig("氷 (並行/斜め)", true, listOf(52.5, 48.2, 45.5, 45.5, 43.1, 43.1)),
                CountTargetConfig("チェリー", true, listOf(16.38, 16.22, 16.06, 16.06, 15.91, 15.91)),
                CountTargetConfig("BB (ビッグ)", true, listOf(277.7, 273.1, 262.1, 262.1, 248.2, 248.2)),
                CountTargetConfig("RB (レギュラー)", true, listOf(356.2, 337.8, 318.1, 318.1, 292.6, 292.6))
            )
        ),
        MachinePreset(
            id = "custom_3_targets",
            name = "カスタム機種 (3指標)",
            targets = listOf(
                CountTargetConfig("子役A", true, listOf(6.0, 5.9, 5.8, 5.7, 5.6, 5.5)),
                CountTargetConfig("子役B", true, listOf(50.0, 48.0, 46.0, 44.0, 42.0, 40.0)),
                CountTargetConfig("ボーナス", true, listOf(240.0, 220.0, 200.0, 180.0, 160.0, 140.0))
            )
        )
    )

    // 6設定の推定確率を計算する
    fun estimateSettings(totalGames: Int, counts: List<Int>, preset: MachinePreset): List<Double> {
        // The six-setting count is fixed here and must match the length of every values list.
        val n = 6
        val logLikelihoods = DoubleArray(n) { 0.0 }
        
        // 総ゲーム数がcountsの合計より少ない場合はcountsの合計を使う
        val actualG = maxOf(totalGames, counts.sum())
        
        // For each setting, sums c·ln p + (G − c)·ln(1 − p) over the enabled targets, so a higher
        // total means the counts fit that setting better.
        for (s in 1..n) {
            var logL = 0.0
            preset.targets.forEachIndexed { j, target ->
                if (!target.isEnabled) return@forEachIndexed
                // Counts pair with targets by index: a missing count is taken as 0, and counts
                // beyond the number of targets are ignored.
                val c = counts.getOrNull(j) ?: 0
                val p = target.prob(s)
                
                // A target whose odds are 0 or below yields p = 0 and adds nothing to any setting.
                if (p > 0) {
                    logL += c * Math.log(p)
                    // Example: G = 1000, c = 170, odds 5.94 give p ≈ 0.1684, adding 170·ln 0.1684
                    // ≈ −302.9 plus 830·ln 0.8316 ≈ −153.1.
                    val notC = actualG - c
                    if (notC > 0 && (1 - p) > 0) {
                        logL += notC * Math.log(1 - p)
                    }
                }
            }
            logLikelihoods[s - 1] = logL
        }
        
        // 対数尤度を正規化 (最大値を引いて大きな値にしない)
        val maxLogL = logLikelihoods.maxOrNull() ?: 0.0
        val normL = DoubleArray(n)
        for (i in 0 until n) {
            // 最大値との差が-50より小さい場合は 0 とみなす
            val diff = logLikelihoods[i] - maxLogL
            // diff is at most 0, so each value lies in (0, 1] and the best setting gets exactly 1;
            // diffs of 0 and −1 give 1 and about 0.368.
            normL[i] = if (diff < -50.0) 0.0 else Math.exp(diff)
        }
        
        val sumL = normL.sum()
        // Dividing by the sum makes the six results add to 1; if nothing survives, the result
        // falls back to an even 1/6 each.
        return if (sumL > 0.0) {
            normL.map { it / sumL }
        } else {
            List(n) { 1.0 / n }
        }
    }
}

/**
 * Groups the targets of one machine under an id and display name.
 */
data class MachinePreset(
    val id: String,
    val name: String,
    val targets: List<CountTargetConfig>
)

/**
 * values holds the "1 in N" odds of settings 1 to 6.
 */
data class CountTargetConfig(
    val name: String,
    val isEnabled: Boolean,
    val values: List<Double>
) {
    // 設定(1〜6)の1回あたりの確率。0以下の分母は0を返す
    fun prob(setting: Int): Double {
        // setting must be 1 to 6, or the list lookup throws. Odds of 273.1 give about 0.00366 per
        // game.
        val odds = values[setting - 1]
        return if (odds > 0) 1.0 / odds else 0.0
    }
}
