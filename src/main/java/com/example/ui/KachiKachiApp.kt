/*
 * Draws the app's four-tab screen and sends user actions to the CounterViewModel, whose StateFlows
 * each tab collects as Compose state. KachiKachiApp keeps the selected tab index and composes one
 * tab at a time: a six-button counter with a setting estimate, a three-reel slot game, a
 * searchable session history, and settings. The slot tab runs its reel animation locally and
 * passes the stopped windows to SlotRules.settle, which returns the message to show. The edit,
 * reset and initialise dialogs are driven by local booleans. ConfirmDialog runs the confirm action
 * and then closes.
 */
package com.example.ui

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.example.data.PresetModels
import com.example.ui.theme.polishCherryRed
import com.example.ui.theme.polishPrimary
import com.example.ui.theme.polishSecondary
import com.example.ui.theme.polishSuikaGreen
import com.example.ui.theme.polishSurface
import com.example.ui.theme.polishTextDark
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Order matters here. A tab's position in this list is the value selectedTab holds, and the when
 * in KachiKachiApp maps 0, 1 and 2 to specific tabs, with every other index falling through to
 * settings.
 */
private val tabs = listOf(
    "カウンター" to Icons.Default.Calculate,
    "スロット" to Icons.Default.Casino,
    "履歴" to Icons.Default.History,
    "設定" to Icons.Default.Settings,
)

/**
 * The counter grid and the preset legend both index this list directly, so any index they use must
 * stay below six.
 */
private val markers = listOf("①", "②", "③", "④", "⑤", "⑥")

@Composable
fun KachiKachiApp(viewModel: CounterViewModel) {
    // rememberSaveable keeps the chosen tab across rotation, and the starting value 0 opens the
    // counter tab.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        topBar = KachiKachiAppContent.appBar,
        bottomBar = {
            NavigationBar(containerColor = Color.White) {
                tabs.forEachIndexed { index, (label, icon) ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        icon = { Icon(imageVector = icon, contentDescription = null) },
                        label = { Text(text = label, fontSize = 11.sp) },
                    )
                }
            }
        },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize().background(polishSurface)) {
            // Only the selected tab is composed, so switching tabs disposes the old tab's
            // remembered state and effects. The slot tab's onDispose settle depends on this.
            when (selectedTab) {
                0 -> CounterTab(viewModel)
                1 -> SlotTab(viewModel)
                2 -> HistoryTab(viewModel)
                else -> SettingsTab(viewModel)
            }
        }
    }
}

@Composable
private fun CounterTab(viewModel: CounterViewModel) {
    val session by viewModel.activeSession.collectAsState()
    val isMinusMode by viewModel.isMinusMode.collectAsState()
    val vibrationEnabled by viewModel.vibrationEnabled.collectAsState()
    val soundEnabled by viewModel.soundEnabled.collectAsState()
    // The six counts are fetched again only when the session value changes, because remember is
    // keyed on it. Indexes 0 to 5 match the six counter buttons.
    val counts = remember(session) { List(6) { viewModel.getCountForTarget(it) } }
    var showEdit by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // One ToneGenerator, at volume 80 of 100 on the system stream, lives as long as this tab is
    // composed. The DisposableEffect releases it when the tab leaves composition, for example on a
    // tab switch.
    val clickTone = remember { ToneGenerator(AudioManager.STREAM_SYSTEM, 80) }
    DisposableEffect(clickTone) { onDispose { clickTone.release() } }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(modifier = Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = session.machineName,
                        color = polishTextDark,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(
                        onClick = { showEdit = true },
                        content = KachiKachiAppContent.editIcon,
                    )
                }
                // A blank memo takes no space, because the line is only composed when there is
                // text.
                if (session.memo.isNotEmpty()) {
                    Text(text = session.memo, color = polishSecondary, fontSize = 12.sp)
                }
            }
        }

        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Typing keeps only digits, at most seven of them, so the parsed number stays
                // below 10,000,000 and fits in an Int. An empty field parses to null and becomes
                // 0, and "12a34" becomes 1234. The field always redisplays session.totalGames, so
                // "012" shows as "12".
                OutlinedTextField(
                    value = session.totalGames.toString(),
                    onValueChange = { text ->
                        viewModel.updateTotalGames(text.filter(Char::isDigit).take(7).toIntOrNull() ?: 0)
                    },
                    label = KachiKachiAppContent.totalGamesLabel,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth().testTag("total_games"),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each button passes its fixed delta unchanged to quickAdjustTotalGames.
                    listOf(-100, -10, 10, 100).forEach { delta ->
                        OutlinedButton(
                            onClick = { viewModel.quickAdjustTotalGames(delta) },
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(0.dp),
                        ) {
                            // Positive deltas get an explicit plus sign, and negatives already
                            // carry "-" from the number itself: 10 shows "+10" and -100 shows
                            // "-100".
                            Text(text = if (delta > 0) "+$delta" else "$delta", color = polishPrimary, fontSize = 12.sp)
                        }
                    }
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "-1補正", color = polishTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The switch passes its new checked value straight to setMinusMode. The same flag
            // turns the counter buttons red below.
            Switch(
                checked = isMinusMode,
                onCheckedChange = viewModel::setMinusMode,
                modifier = Modifier.padding(start = 8.dp).testTag("minus_mode"),
            )
            Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                TextButton(
                    onClick = { showReset = true },
                    content = KachiKachiAppContent.resetButtonContent,
                )
            }
        }

        (0 until 6).chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chunked range gives [0, 1, 2] and [3, 4, 5], so there are two rows of three
                // buttons, and each button's index is its counter target.
                row.forEach { index ->
                    Button(
                        onClick = {
                            viewModel.onTargetClicked(index)
                            if (vibrationEnabled) {
                                // The click is recorded first, and feedback follows only for the
                                // settings that are on. getSystemService may return null, hence
                                // the safe call before the 30 ms one-shot vibration. The 40 ms
                                // beep reuses the shared ToneGenerator.
                                context.getSystemService(Vibrator::class.java)
                                    ?.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
                            }
                            if (soundEnabled) clickTone.startTone(ToneGenerator.TONE_PROP_BEEP, 40)
                        },
                        modifier = Modifier.weight(1f).height(84.dp).testTag("counter_$index"),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isMinusMode) polishCherryRed else polishPrimary,
                        ),
                    ) {
                        // The circled marker sits above the live count for that target.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = markers[index], color = Color.White, fontSize = 16.sp)
                            Text(text = "${counts[index]}", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // EstimateCard gets the same counts list as the buttons, so its remember key stays equal
        // while the session is unchanged.
        EstimateCard(totalGames = session.totalGames, counts = counts)
    }

    // name and memo are remembered only while the dialog is composed, so each opening starts from
    // the session's current values. Cancel or dismiss throws the edits away, and Save sends the
    // name and then the memo before closing.
    if (showEdit) {
        var name by remember { mutableStateOf(session.machineName) }
        var memo by remember { mutableStateOf(session.memo) }
        // The dialog sets its own width: under Robolectric a platform-width dialog never settles
        // its layout once a text field in it changes.
        AlertDialog(
            onDismissRequest = { showEdit = false },
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = DialogProperties(usePlatformDefaultWidth = false),
            title = KachiKachiAppContent.editDialogTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The name field is single-line. The memo field below is not, so the memo can
                    // hold line breaks.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        placeholder = KachiKachiAppContent.editNamePlaceholder,
                        singleLine = true,
                        modifier = Modifier.testTag("edit_name"),
                    )
                    OutlinedTextField(
                        value = memo,
                        onValueChange = { memo = it },
                        placeholder = KachiKachiAppContent.editMemoPlaceholder,
                        modifier = Modifier.testTag("edit_memo"),
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.updateMachineNameDirect(name)
                        viewModel.updateMemo(memo)
                        showEdit = false
                    },
                    content = KachiKachiAppContent.editSaveLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { showEdit = false }, content = KachiKachiAppContent.editCancelLabel)
            },
        )
    }

    // Confirming calls resetCurrentCounts and then hides the dialog through onClose.
    if (showReset) {
        ConfirmDialog(
            title = KachiKachiAppContent.resetDialogTitle,
            text = KachiKachiAppContent.resetDialogText,
            confirmLabel = KachiKachiAppContent.resetConfirmLabel,
            dismissLabel = KachiKachiAppContent.resetDismissLabel,
            onConfirm = viewModel::resetCurrentCounts,
            onClose = { showReset = false },
        )
    }
}

/**
 * A dialog whose filled red button runs onConfirm; either button then closes it.
 */
@Composable
private fun ConfirmDialog(
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirmLabel: @Composable RowScope.() -> Unit,
    dismissLabel: @Composable RowScope.() -> Unit,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    // A back press or a tap outside only calls onClose, never onConfirm. The confirm button runs
    // onConfirm before onClose, so the action is done before the caller's flag hides the dialog.
    AlertDialog(
        onDismissRequest = onClose,
        title = title,
        text = text,
        confirmButton = {
            Button(
                onClick = {
                    onConfirm()
                    onClose()
                },
                colors = ButtonDefaults.buttonColors(containerColor = polishCherryRed),
                content = confirmLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onClose, content = dismissLabel)
        },
    )
}

@Composable
private fun EstimateCard(totalGames: Int, counts: List<Int>) {
    // The preset id is saved rather than the preset object, so the choice survives recreation. The
    // first preset is the default, which needs the preset list to be non-empty.
    var presetId by rememberSaveable { mutableStateOf(PresetModels.presets.first().id) }
    // first with a predicate throws when no preset has the saved id, so preset ids must stay
    // stable.
    val preset = PresetModels.presets.first { it.id == presetId }
    // The estimates are recomputed only when the game count, the counts or the preset change. The
    // keys are compared by equality, so an equal new counts list does not trigger a recompute.
    val estimates = remember(totalGames, counts, preset) { PresetModels.estimateSettings(totalGames, counts, preset) }
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = "設定推測", color = polishSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // There is one chip per preset, and tapping a chip stores its id. That id change
                // picks a new preset and recomputes the estimates.
                PresetModels.presets.forEach { option ->
                    FilterChip(
                        selected = option.id == presetId,
                        onClick = { presetId = option.id },
                        label = { Text(text = option.name, fontSize = 11.sp) },
                    )
                }
            }
            // The legend pairs each target with its marker, joined by two spaces, so targets A and
            // B read "①A  ②B".
            Text(
                text = preset.targets.mapIndexed { index, target -> "${markers[index]}${target.name}" }.joinToString("  "),
                color = Color.Gray,
                fontSize = 10.sp,
            )
            Row {
                // Each estimate is labelled 設定1, 設定2 and so on by its position and shown as a
                // percentage with one decimal, so 0.1234 reads "12.3%". Locale.US keeps the
                // decimal separator a dot.
                estimates.forEachIndexed { index, estimate ->
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "設定${index + 1}", color = Color.Gray, fontSize = 10.sp)
                        Text(
                            text = String.format(Locale.US, "%.1f%%", estimate * 100),
                            color = polishTextDark,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.testTag("estimate_${index + 1}"),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SlotTab(viewModel: CounterViewModel) {
    val coins by viewModel.coins.collectAsState()
    val highCoins by viewModel.highCoins.collectAsState()
    val bet by viewModel.bet.collectAsState()
    val bonusType by viewModel.slotBonusType.collectAsState()
    val bonusGamesLeft by viewModel.slotBonusGamesLeft.collectAsState()
    val bonusTotalWin by viewModel.slotBonusTotalWin.collectAsState()
    // Reel positions start at 0, 4 and 8. They use plain remember rather than rememberSaveable, so
    // a rotation returns the reels to these positions.
    val positions = remember { mutableStateListOf(0, 4, 8) }
    // Each reel's spinning flag is its own entry. anySpinning is recomputed on every recomposition
    // from these entries.
    val spinning = remember { mutableStateListOf(false, false, false) }
    var message by remember { mutableStateOf("") }
    val anySpinning = spinning.any { it }

    // The reels move one symbol a step while any of them spins.
    LaunchedEffect(anySpinning) {
        // The effect restarts each time anySpinning changes, and the captured value never changes
        // inside one run. The loop therefore ends only by cancellation, when the last reel stops.
        // Each 70 ms step moves every still-spinning reel forward by one and wraps it at
        // stripSize: with a strip of 20, position 19 goes to 0.
        while (anySpinning) {
            delay(70)
            for (reel in 0 until 3) {
                if (spinning[reel]) positions[reel] = (positions[reel] + 1) % SlotRules.stripSize
            }
        }
    }
    // Leaving the tab mid-game stops the reels where they stand, so the bet is not lost.
    DisposableEffect(Unit) {
        // settle reads each reel's current window at disposal time. Its returned message is
        // dropped because the tab is going away.
        onDispose { if (spinning.any { it }) SlotRules.settle(viewModel, positions.map(SlotRules::window)) }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Row(modifier = Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Each label also builds a test tag, such as "slot_コイン".
                listOf("コイン" to "$coins", "最高記録" to "$highCoins", "BET" to "$bet").forEach { (label, value) ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = label, color = Color.Gray, fontSize = 11.sp)
                        Text(
                            text = value,
                            color = polishTextDark,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.testTag("slot_$label"),
                        )
                    }
                }
            }
        }

        // The bonus type is a string, where "NONE" means no bonus. Any other value except "BB" is
        // shown as REG BONUS.
        if (bonusType != "NONE") {
            Text(
                text = "${if (bonusType == "BB") "BIG BONUS" else "REG BONUS"} 残り${bonusGamesLeft}G / 獲得${bonusTotalWin}枚",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth()
                    .background(polishCherryRed, RoundedCornerShape(8.dp))
                    .padding(10.dp),
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (reel in 0 until 3) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Column(
                        modifier = Modifier.fillMaxWidth()
                            .background(polishTextDark, RoundedCornerShape(8.dp))
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The row at index 1 of each window is drawn larger and in white. Tags
                        // like "reel_0_1" address a single cell.
                        SlotRules.window(positions[reel]).forEachIndexed { row, symbol ->
                            Text(
                                text = symbol,
                                color = if (row == 1) Color.White else Color.LightGray,
                                fontSize = if (row == 1) 18.sp else 14.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.testTag("reel_${reel}_$row"),
                            )
                        }
                    }
                    // Stopping a reel clears only its own flag. Only the stop that leaves no reel
                    // spinning calls settle, and its result becomes the message. Because enabled
                    // follows the flag, each stop button works once per spin.
                    Button(
                        onClick = {
                            spinning[reel] = false
                            if (spinning.none { it }) message = SlotRules.settle(viewModel, positions.map(SlotRules::window))
                        },
                        enabled = spinning[reel],
                        modifier = Modifier.fillMaxWidth().testTag("stop_$reel"),
                        colors = ButtonDefaults.buttonColors(containerColor = polishCherryRed),
                        content = KachiKachiAppContent.slotStopLabel,
                    )
                }
            }
        }

        Text(text = message, color = polishSecondary, fontWeight = FontWeight.Bold)

        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // All three bet buttons are disabled during a bonus or while any reel spins, so the
            // bet cannot change mid-game. MAX BET sets 3.
            listOf<Pair<String, () -> Unit>>(
                "1BET" to { viewModel.setBet(1) },
                "BET変更" to viewModel::changeBet,
                "MAX BET" to { viewModel.setBet(3) },
            ).forEach { (label, onClick) ->
                OutlinedButton(
                    onClick = onClick,
                    enabled = bonusType == "NONE" && !anySpinning,
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text(text = label, fontSize = 12.sp)
                }
            }
        }

        // deductBet is asked before any reel moves. If it returns true, the message clears and all
        // three reels start. If it returns false, nothing spins and the not-enough-coins message
        // appears. The button is disabled while any reel spins, so no second bet is taken during a
        // spin.
        Button(
            onClick = {
                if (viewModel.deductBet()) {
                    message = ""
                    for (reel in 0 until 3) spinning[reel] = true
                } else {
                    message = "コインが足りません"
                }
            },
            enabled = !anySpinning,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            content = KachiKachiAppContent.slotStartLabel,
        )

        // Recharge is enabled only when the coin count is exactly zero.
        Button(
            onClick = viewModel::rechargeCoins,
            enabled = coins == 0,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = polishSuikaGreen),
            content = KachiKachiAppContent.rechargeButtonLabel,
        )

        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = KachiKachiAppContent.payoutTable,
        )
    }
}

@Composable
private fun HistoryTab(viewModel: CounterViewModel) {
    val sessions by viewModel.allSessions.collectAsState()
    val activeSession by viewModel.activeSession.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    // Formats each session's millisecond timestamp as year/month/day with 24-hour time. The
    // formatter is remembered so it is not rebuilt on every recomposition.
    val dateFormat = remember { SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN) }
    // Matching ignores case and checks the name or the memo. An empty query keeps every session.
    val shown = sessions.filter { it.machineName.contains(query, ignoreCase = true) || it.memo.contains(query, ignoreCase = true) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The default name numbers the new session one past the count of all stored sessions, not
        // the filtered ones, so with 3 saved sessions it ends in "#4".
        Button(
            onClick = { viewModel.startNewSession("子役カウントセッション #${sessions.size + 1}") },
            colors = ButtonDefaults.buttonColors(containerColor = polishPrimary),
            content = KachiKachiAppContent.newSessionButtonContent,
        )
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = KachiKachiAppContent.searchPlaceholder,
            leadingIcon = KachiKachiAppContent.searchIcon,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("search"),
        )
        // Rows are keyed by session id, so a row keeps its identity when the filter or the list
        // changes.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(shown, key = { it.id }) { session ->
                Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    // Only the session whose id equals the active session's id is marked active.
                    // Loading and deleting go straight to the ViewModel by method reference.
                    HistorySessionCard(
                        session = session,
                        dateFormatted = dateFormat.format(Date(session.timestamp)),
                        isActive = session.id == activeSession.id,
                        onLoadSession = viewModel::loadSession,
                        onDeleteSession = viewModel::deleteSession,
                    )
                }
            }
        }
    }
}

@Composable
private fun SettingsTab(viewModel: CounterViewModel) {
    val vibrationEnabled by viewModel.vibrationEnabled.collectAsState()
    val soundEnabled by viewModel.soundEnabled.collectAsState()
    var showInit by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            // Each triple holds a label, the current value and a toggle. The Switch ignores its
            // new checked value and calls the toggle, so the ViewModel flips the setting itself.
            // The label also builds the test tag, such as "switch_振動".
            listOf(
                Triple("振動", vibrationEnabled, viewModel::toggleVibration),
                Triple("サウンド", soundEnabled, viewModel::toggleSound),
            ).forEach { (label, checked, toggle) ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = label, color = polishTextDark, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Switch(checked = checked, onCheckedChange = { toggle() }, modifier = Modifier.testTag("switch_$label"))
                }
            }
        }
        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = KachiKachiAppContent.aboutCardContent,
        )
        // The button only opens the confirmation. Nothing is reset until the dialog below is
        // confirmed.
        OutlinedButton(
            onClick = { showInit = true },
            modifier = Modifier.fillMaxWidth(),
            content = KachiKachiAppContent.initializeButtonContent,
        )
    }

    // Confirming calls the same resetCurrentCounts as the counter tab's reset dialog and then
    // closes this dialog.
    if (showInit) {
        ConfirmDialog(
            title = KachiKachiAppContent.initializeDialogTitle,
            text = KachiKachiAppContent.initializeDialogText,
            confirmLabel = KachiKachiAppContent.initializeConfirmLabel,
            dismissLabel = KachiKachiAppContent.initializeDismissLabel,
            onConfirm = viewModel::resetCurrentCounts,
            onClose = { showInit = false },
        )
    }
}
