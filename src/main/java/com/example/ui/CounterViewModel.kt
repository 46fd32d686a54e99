/*
 * Holds the state for a counting screen: the active Session, a list of all sessions from the
 * repository, a few UI switches, and a coin slot game kept only in memory. Each counter edit
 * copies the active Session with one field changed and publishes the copy at once. It then saves
 * the copy to the repository through saveSessionToDb. The init collector selects or creates a
 * session whenever the repository emits and the active session still has id 0. The slot methods
 * share coins, bet and the bonus fields, and a bonus counts as running whenever the bonus type is
 * not "NONE".
 */
package com.example.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.Session
import com.example.data.SessionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Every database write goes through this repository by calling insert, update or deleteById.
 */
class CounterViewModel(private val repository: SessionRepository) : ViewModel() {

    // アクティブな「本日の回転数カウント」セッション
    private val _activeSession = MutableStateFlow(Session())
    /**
     * The default Session() starts with id 0, which the init collector reads as "no session
     * selected yet".
     */
    val activeSession: StateFlow<Session> = _activeSession.asStateFlow()

    // 【レギュラー・子役カウンター】対象の出目ボタンタップ時の増減（-1モード）
    private val _isMinusMode = MutableStateFlow(false)
    val isMinusMode: StateFlow<Boolean> = _isMinusMode.asStateFlow()

    // サウンド・振動設定
    private val _vibrationEnabled = MutableStateFlow(true)
    val vibrationEnabled: StateFlow<Boolean> = _vibrationEnabled.asStateFlow()

    private val _soundEnabled = MutableStateFlow(true)
    val soundEnabled: StateFlow<Boolean> = _soundEnabled.asStateFlow()

    // --- メダルスロット機能（Mock Slot / Bonus）の管理 ---
    private val _coins = MutableStateFlow(200) // 初期クレジット
    val coins: StateFlow<Int> = _coins.asStateFlow()

    /**
     * Only addCoins raises this value and nothing lowers it, so it holds the highest credit count
     * reached while this ViewModel lives.
     */
    private val _highCoins = MutableStateFlow(200) // 最高クレジット記録
    val highCoins: StateFlow<Int> = _highCoins.asStateFlow()

    /**
     * changeBet cycles through 1, 2 and 3, but setBet accepts only 1 or 3, so a bet of 2 is
     * reachable only through changeBet.
     */
    private val _bet = MutableStateFlow(3) // 1〜3
    val bet: StateFlow<Int> = _bet.asStateFlow()

    /**
     * Any value other than "NONE" puts the slot into bonus play, which locks the bet, charges 1
     * per game and adds winnings to the bonus total.
     */
    private val _slotBonusType = MutableStateFlow("NONE") // "BB" などのボーナス種別、または "NONE"
    val slotBonusType: StateFlow<String> = _slotBonusType.asStateFlow()

    private val _slotBonusGamesLeft = MutableStateFlow(0)
    val slotBonusGamesLeft: StateFlow<Int> = _slotBonusGamesLeft.asStateFlow()

    private val _slotBonusTotalWin = MutableStateFlow(0)
    val slotBonusTotalWin: StateFlow<Int> = _slotBonusTotalWin.asStateFlow()
    // --------------------------------------------------------

    // DB上の全セッションリスト
    val allSessions: StateFlow<List<Session>> = repository.allSessions
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // 起動時に初期化処理を走らせる
        viewModelScope.launch {
            // collect handles one emission at a time, so a new row inserted here reaches the
            // active state before the next list is checked; from then on the nonzero id stops any
            // further auto-selection.
            repository.allSessions.collect { sessions ->
                if (sessions.isNotEmpty()) {
                    // 有効なセッションが選択されていなければ自動選択
                    if (_activeSession.value.id == 0) {
                        _activeSession.value = sessions.first()
                    }
                } else if (_activeSession.value.id == 0) {
                    // DBが空の場合、デフォルトの新規セッションを開始（削除後の補充はdeleteSessionが行う）
                    val defaultSession = Session(machineName = "子役カウントセッション #1")
                    val newId = repository.insert(defaultSession)
                    // The id returned by insert is narrowed with toInt, so later updates target
                    // the stored row.
                    _activeSession.value = defaultSession.copy(id = newId.toInt())
                }
            }
        }
    }

    /**
     * 【レギュラー・子役カウンター】出目ボタンのタップイベント
     */
    fun onTargetClicked(index: Int) {
        val currentVal = getCountForTarget(index)
        val delta = if (_isMinusMode.value) -1 else 1
        // The count is clamped at zero: in minus mode, a count of 0 gives 0 - 1 = -1, which
        // becomes 0.
        val newVal = (currentVal + delta).coerceAtLeast(0)
        
        updateCountForTarget(index, newVal)
    }

    /**
     * 【レギュラー・子役カウンター】「-1補正」ボタンの切り替え
     */
    fun toggleMinusMode() {
        _isMinusMode.value = !_isMinusMode.value
    }

    /**
     * 【レギュラー・子役カウンター】「-1補正」ボタンの直接設定
     */
    fun setMinusMode(enabled: Boolean) {
        _isMinusMode.value = enabled
    }

    /**
     * 振動設定の切り替え
     */
    fun toggleVibration() {
        _vibrationEnabled.value = !_vibrationEnabled.value
    }

    /**
     * サウンド設定の切り替え
     */
    fun toggleSound() {
        _soundEnabled.value = !_soundEnabled.value
    }

    /**
     * 各ターゲットのカウント値取得ヘルパー
     */
    fun getCountForTarget(index: Int): Int {
        // Indices 0 to 5 map to the six counters, and any other index reads as 0.
        return when (index) {
            0 -> _activeSession.value.normalBell
            1 -> _activeSession.value.normalCherry
            2 -> _activeSession.value.normalBonus
            3 -> _activeSession.value.normalReg
            4 -> _activeSession.value.normalSuika
            5 -> _activeSession.value.normalChance
            else -> 0
        }
    }

    /**
     * 各ターゲットの値を更新し、DBへ自動保存
     */
    private fun updateCountForTarget(index: Int, newValue: Int) {
        // An unknown index leaves the session unchanged, but it is still saved.
        val updatedSession = when (index) {
            0 -> _activeSession.value.copy(normalBell = newValue)
            1 -> _activeSession.value.copy(normalCherry = newValue)
            2 -> _activeSession.value.copy(normalBonus = newValue)
            3 -> _activeSession.value.copy(normalReg = newValue)
            4 -> _activeSession.value.copy(normalSuika = newValue)
            5 -> _activeSession.value.copy(normalChance = newValue)
            else -> _activeSession.value
        }
        // The state is set before the save is launched, so observers see the new count without
        // waiting for the database.
        _activeSession.value = updatedSession
        saveSessionToDb(updatedSession)
    }

    /**
     * 総回転数の編集時に呼び出すメソッド
     */
    fun updateTotalGames(games: Int) {
        val updatedSession = _activeSession.value.copy(totalGames = games.coerceAtLeast(0))
        _activeSession.value = updatedSession
        saveSessionToDb(updatedSession)
    }

    /**
     * 総回転数をボタンで増減補正する
     */
    fun quickAdjustTotalGames(delta: Int) {
        val currentTotal = _activeSession.value.totalGames
        // For example, a total of 3 with a delta of -5 gives -2, which is clamped to 0.
        val newTotal = (currentTotal + delta).coerceAtLeast(0)
        val updatedSession = _activeSession.value.copy(totalGames = newTotal)
        _activeSession.value = updatedSession
        saveSessionToDb(updatedSession)
    }

    /**
     * メモの更新
     */
    fun updateMemo(memo: String) {
        val updatedSession = _activeSession.value.copy(memo = memo)
        _activeSession.value = updatedSession
        saveSessionToDb(updatedSession)
    }

    /**
     * 機種名の更新（直タイピング編集用）
     */
    fun updateMachineNameDirect(name: String) {
        val updatedSession = _activeSession.value.copy(machineName = name)
        _activeSession.value = updatedSession
        saveSessionToDb(updatedSession)
    }

    /**
     * 新規セッションの作成スタート
     */
    fun startNewSession(name: String) {
        viewModelScope.launch {
            val newSession = Session(
                machineName = name,
                timestamp = System.currentTimeMillis()
            )
            // The insert is awaited so the active copy carries the database id before any edit
            // saves it.
            val newId = repository.insert(newSession)
            _activeSession.value = newSession.copy(id = newId.toInt())
            _isMinusMode.value = false // 新規作成時はマイナスモードを解除
        }
    }

    /**
     * セッションの削除
     */
    fun deleteSession(sessionId: Int) {
        viewModelScope.launch {
            // The delete is awaited first, so the list read below is taken after the row has been
            // removed.
            repository.deleteById(sessionId)
            
            // 現在アクティブなセッションを削除した場合、残りのセッションか新規作成に切り替え
            if (_activeSession.value.id == sessionId) {
                // stateIn with only a scope suspends until the repository emits, then gives the
                // latest list.
                val remaining = repository.allSessions.stateIn(viewModelScope).value
                if (remaining.isNotEmpty()) {
                    // The deleted id is excluded again in case the list still contains it.
                    val nextActive = remaining.firstOrNull { it.id != sessionId }
                    if (nextActive != null) {
                        _activeSession.value = nextActive
                    } else {
                        val defaultSession = Session(machineName = "子役カウントセッション")
                        val newId = repository.insert(defaultSession)
                        _activeSession.value = defaultSession.copy(id = newId.toInt())
                    }
                } else {
                    val defaultSession = Session(machineName = "子役カウントセッション")
                    val newId = repository.insert(defaultSession)
                    _activeSession.value = defaultSession.copy(id = newId.toInt())
                }
            }
        }
    }

    /**
     * 選択したセッションを読み込む
     */
    fun loadSession(session: Session) {
        // Switches the active session only, with no database write; edits made afterwards update
        // the loaded row.
        _activeSession.value = session
    }

    /**
     * 現在のカウントを全てゼロにする（リセット）
     */
    fun resetCurrentCounts() {
        val session = _activeSession.value
        // id・名前・日時・メモ以外（総回転数以降の全カウント）をゼロにする
        val resetSession = session.copy(
            session.id, session.machineName, session.timestamp, session.memo,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        )
        _activeSession.value = resetSession
        saveSessionToDb(resetSession)
    }

    private fun saveSessionToDb(session: Session) {
        // Each save runs in its own coroutine, so rapid taps start separate update calls.
        viewModelScope.launch {
            repository.update(session)
        }
    }

    /**
     * --- メダルスロット機能のメソッド ---
     */

    fun setBet(amount: Int) {
        // The bet cannot change while a bonus is running.
        if (_slotBonusType.value != "NONE") return
        if (amount == 1 || amount == 3) {
            _bet.value = amount
        }
    }

    fun changeBet() {
        if (_slotBonusType.value != "NONE") return
        // For example, 3 wraps to 1 and 1 steps to 2.
        _bet.value = if (_bet.value >= 3) 1 else _bet.value + 1
    }

    fun deductBet(): Boolean {
        // During a bonus, each game costs 1 and the balance check is skipped; the clamp keeps
        // coins at 0 or above, so a game still returns true when no coins are left.
        val currentBet = if (_slotBonusType.value != "NONE") 1 else _bet.value
        if (_slotBonusType.value == "NONE" && _coins.value < currentBet) {
            return false
        }
        _coins.value = (_coins.value - currentBet).coerceAtLeast(0)
        return true
    }

    fun addCoins(amount: Int) {
        _coins.value += amount
        if (_coins.value > _highCoins.value) {
            _highCoins.value = _coins.value
        }
        // Winnings are added to the bonus total only while a bonus is running.
        if (_slotBonusType.value != "NONE") {
            _slotBonusTotalWin.value += amount
        }
    }

    fun startBonus(type: String) {
        _slotBonusType.value = type
        _slotBonusTotalWin.value = 0
        // "BB" gets 10 games and any other type gets 5.
        _slotBonusGamesLeft.value = if (type == "BB") 10 else 5
    }

    fun decrementBonusGame(): Boolean {
        val games = _slotBonusGamesLeft.value
        // For example, 2 games left becomes 1 and returns true; with 1 or fewer left, the bonus
        // ends and the call returns false.
        if (games > 1) {
            _slotBonusGamesLeft.value = games - 1
            return true
        } else {
            _slotBonusType.value = "NONE"
            _slotBonusGamesLeft.value = 0
            return false
        }
    }

    fun rechargeCoins() {
        // Coins are refilled to 100 only when the balance is exactly 0; the high score is left
        // unchanged.
        if (_coins.value == 0) {
            _coins.value = 100
        }
    }
}
