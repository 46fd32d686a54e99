package com.example.ui

/**
 * The mini slot's reels, lines and payouts, as the payout card (`KachiKachiAppContent.payoutTable`) lists them.
 */
object SlotRules {
    val symbols = listOf("7", "BAR", "スイカ", "ベル", "リプレイ", "チェリー")

    // One strip for all three reels, as indices into symbols.
    private val strip = listOf(0, 3, 4, 5, 2, 3, 4, 1, 3, 4, 5, 2, 3, 4)
    val stripSize = strip.size

    // Bonus games pay a bell line-up each.
    const val BONUS_GAME_PAYOUT = 15

    /** The top, centre and bottom symbols a reel shows when it stands at position. */
    fun window(position: Int): List<String> = List(3) { symbols[strip[(position + it) % strip.size]] }

    /** Each active line as the row it crosses on the left, centre and right reel. */
    fun activeLines(bet: Int): List<List<Int>> {
        val lines = mutableListOf(listOf(1, 1, 1))
        if (bet >= 2) lines += listOf(listOf(0, 0, 0), listOf(2, 2, 2))
        if (bet >= 3) lines += listOf(listOf(0, 1, 2), listOf(2, 1, 0))
        return lines
    }

    data class Result(val payout: Int, val bonus: String?)

    /** Pays every active line; a 7 line-up starts "BB", a BAR line-up "REG" (BB first). */
    fun judge(windows: List<List<String>>, bet: Int): Result {
        var payout = 0
        var bonus: String? = null
        for (line in activeLines(bet)) {
            val (left, centre, right) = line.mapIndexed { reel, row -> windows[reel][row] }
            val threeOfAKind = left == centre && centre == right
            payout += when {
                threeOfAKind && left == "7" -> 150.also { bonus = "BB" }
                threeOfAKind && left == "BAR" -> 50.also { bonus = bonus ?: "REG" }
                threeOfAKind && left == "スイカ" -> 15
                threeOfAKind && left == "ベル" -> 8
                threeOfAKind && left == "リプレイ" -> 3
                left == "チェリー" -> 2
                else -> 0
            }
        }
        return Result(payout, bonus)
    }

    /**
     * Ends a game once all reels stand: a bonus game pays its bell line-up and counts down, any
     * other game pays its lines and may start a bonus. Returns the message the tab shows.
     */
    fun settle(viewModel: CounterViewModel, windows: List<List<String>>): String {
        if (viewModel.slotBonusType.value != "NONE") {
            viewModel.addCoins(BONUS_GAME_PAYOUT)
            return if (viewModel.decrementBonusGame()) "ボーナスゲーム ${BONUS_GAME_PAYOUT}枚獲得" else "ボーナス終了"
        }
        val result = judge(windows, viewModel.bet.value)
        if (result.payout > 0) viewModel.addCoins(result.payout)
        result.bonus?.let(viewModel::startBonus)
        return when {
            result.bonus == "BB" -> "BIG BONUS! ${result.payout}枚獲得"
            result.bonus == "REG" -> "REG BONUS! ${result.payout}枚獲得"
            result.payout > 0 -> "${result.payout}枚獲得"
            else -> "ハズレ"
        }
    }
}
