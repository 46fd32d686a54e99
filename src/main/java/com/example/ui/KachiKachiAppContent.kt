/*
 * Holds fixed pieces of screen content (app bar, dialog texts, button contents, icons, the payout
 * table and the about card) as composable lambdas stored in vals of one object. Each lambda is
 * created once when the object is initialized, so every caller passes the same instance on each
 * recomposition. None of them takes parameters: they read only theme colors from
 * com.example.ui.theme and MaterialTheme. Lambdas with a RowScope receiver fit row-based slots
 * such as button content, and those with a ColumnScope receiver fit column-based slots such as
 * card content. The plain () -> Unit ones fit title, text, icon and placeholder slots.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.polishCherryRed
import com.example.ui.theme.polishPrimary
import com.example.ui.theme.polishSecondary
import com.example.ui.theme.polishSpacerLine
import com.example.ui.theme.polishSuikaGreen
import com.example.ui.theme.polishTextDark

// Shared, capture-free composable content used by the KachiKachiApp screens.
internal object KachiKachiAppContent {

    /**
     * Draws a round badge beside a two-line title: 18dp corners on a 36dp box give exactly half
     * the side, so the clip is a full circle. The icon has no contentDescription because the title
     * text next to it already names the screen. The main title uses
     * MaterialTheme.colorScheme.onBackground, the same color appBar passes as titleContentColor.
     */
    internal val appBarTitle: @Composable () -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = {
                Box(
                    modifier = Modifier.size(36.dp)
                        .clip(shape = RoundedCornerShape(18.dp))
                        .background(color = polishPrimary),
                    contentAlignment = Alignment.Center,
                    propagateMinConstraints = false,
                    content = {
                        Icon(
                            imageVector = Icons.Default.Calculate,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    },
                )
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        Text(
                            text = "子役数える君",
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.SansSerif,
                        )
                        Text(
                            text = "数えることに特化した万能カウンター",
                            color = Color.Gray,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                )
            },
        )
    }

    /**
     * The opt-in is needed because TopAppBar is marked experimental in Material3. appBarTitle is
     * read inside the lambda body, so it is looked up only when the bar is composed, after the
     * object is fully initialized; the order of the two vals does not matter. drawBehind paints
     * before the bar's content, and y = size.height puts the 1dp line on the bottom edge at
     * whatever height the bar measures. With scrollBehavior null the bar never enters its scrolled
     * state.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val appBar: @Composable () -> Unit = {
        TopAppBar(
            title = appBarTitle,
            modifier = Modifier.drawBehind(
                onDraw = {
                    // Thin divider along the bottom edge of the app bar
                    val y = size.height
                    drawLine(
                        color = polishSpacerLine,
                        start = Offset(x = 0f, y = y),
                        end = Offset(x = size.width, y = y),
                        strokeWidth = 1.dp.toPx(),
                        alpha = 1.0f,
                        colorFilter = null,
                        blendMode = DrawScope.DefaultBlendMode,
                    )
                },
            ),
            windowInsets = TopAppBarDefaults.windowInsets,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                scrolledContainerColor = Color.Unspecified,
                navigationIconContentColor = Color.Unspecified,
                titleContentColor = MaterialTheme.colorScheme.onBackground,
                actionIconContentColor = Color.Unspecified,
            ),
            scrollBehavior = null,
        )
    }

    /**
     * Title for the dialog that confirms a counter reset.
     */
    internal val resetDialogTitle: @Composable () -> Unit = {
        Text(
            text = "カウンターのリセット",
            color = polishSecondary,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Body of the reset dialog; it warns that both the current count values and the total game
     * count go back to zero.
     */
    internal val resetDialogText: @Composable () -> Unit = {
        Text(
            text = "現在のカウント値および総ゲーム数をすべてゼロに戻します。よろしいですか？",
            color = polishTextDark,
            fontWeight = FontWeight.Medium,
        )
    }

    /**
     * Confirm label of the reset dialog; the RowScope receiver matches the content slot of a
     * Material button.
     */
    internal val resetConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "リセット実行",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Dismiss label of the reset dialog; gray text marks it as the secondary choice.
     */
    internal val resetDismissLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "キャンセル",
            color = Color.Gray,
        )
    }

    /**
     * Icon, 6dp gap and label laid out in the button's row, both tinted cherry red. The icon keeps
     * a contentDescription even though a text label follows, so accessibility services announce it
     * as well.
     */
    internal val resetButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Reset counts",
            modifier = Modifier,
            tint = polishCherryRed,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "リセット",
            color = polishCherryRed,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Edit icon at 18dp, tinted with the primary color.
     */
    internal val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit Details",
            modifier = Modifier.size(18.dp),
            tint = polishPrimary,
        )
    }

    /**
     * Small gray caption for the total spin (game) count.
     */
    internal val totalGamesLabel: @Composable () -> Unit = {
        Text(
            text = "総回転数(G)",
            color = Color.Gray,
            fontSize = 11.sp,
        )
    }

    /**
     * The +100 coin amount appears only as literal text in this label; nothing here reads the
     * value that is actually added.
     */
    internal val rechargeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "コイン無料補充チャージ (+100枚)",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The extra Column adds 14dp padding inside whatever column-based container calls it, with a
     * heading, an 8dp gap and one row per payout entry.
     */
    internal val payoutTable: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(
                text = "払い出し・成立配当一覧",
                color = polishSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = null,
            )
            // The symbol and payout pairs are rebuilt by listOf on every composition of this
            // lambda; each Pair is destructured into symbol and desc and becomes one Row. For
            // example, the first entry shows three sevens on the left and the BIG BONUS text on
            // the right.
            Spacer(modifier = Modifier.height(8.dp))
            // Symbol combination to payout description
            listOf(
                "7️⃣ - 7️⃣ - 7️⃣" to "BIG BONUS: 150枚 + 10Gボーナスゲーム (1G毎のベル揃い15枚獲得)",
                "⬛ - ⬛ - ⬛" to "REG BONUS: 50枚 + 5Gボーナスゲーム (1G毎のベル揃い15枚獲得)",
                "🍉 - 🍉 - 🍉" to "スイカ揃い: 払い出し 15枚",
                "🔔 - 🔔 - 🔔" to "ベル揃い: 払い出し 8枚",
                "🔄 - 🔄 - 🔄" to "再プレイ (リプレイ): 実質 3枚返還",
                "🍒 (左リール枠内)" to "チェリー: いずれかの有効ラインで 2枚払い出し",
            ).forEach { (symbol, desc) ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top) {
                    // Monospace keeps the symbol column at a steady width across rows. Top
                    // alignment in the Row keeps it level with the first line of a description
                    // that wraps.
                    Text(
                        text = symbol,
                        color = polishTextDark,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    )
                    // SpaceBetween pushes this description to the right edge. It has no weight
                    // modifier, so it is measured after the symbol and gets only the width that
                    // remains.
                    Text(
                        text = desc,
                        color = Color.Gray,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = null,
                    )
                }
            }
        }
    }

    /**
     * Content for the new-count button: a 16dp plus icon, a 4dp gap and a white bold label. The
     * icon has no description because the label carries the meaning.
     */
    internal val newSessionButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "新規カウント",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Gray placeholder for the search field; its text says the search covers session names and
     * memos.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "セッション名やメモで検索...",
            color = Color.Gray,
            fontSize = 13.sp,
        )
    }

    /**
     * Gray magnifier icon for the search field, with a "Search" description for accessibility.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Search",
            tint = Color.Gray,
        )
    }

    /**
     * Icon that loads a saved session, tinted green to set it apart from the red delete action.
     */
    internal val loadSessionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "Load Session",
            tint = polishSuikaGreen,
        )
    }

    /**
     * Delete icon for a saved session, tinted cherry red.
     */
    internal val deleteSessionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete Session",
            tint = polishCherryRed,
        )
    }

    /**
     * Body of the about card: a 16dp padded column with a heading, a description and a version
     * line, separated by 8dp and 12dp spacers.
     */
    internal val aboutCardContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "子役数える君について",
                color = polishSecondary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The embedded \n forces a paragraph break. An 18sp line height on 12sp text gives
            // 1.5x spacing for this multi-line block.
            Text(
                text = "本アプリは、スロット実戦における『子役計数器』を極限までシンプルに再設計した、超スピード計数アプリです。\n①\u301c⑥の汎用6スロットを搭載。さらにスロット実戦時に適度な息抜き、目押しビタ押し訓練ができる本格みにすろシミュレータを内蔵しています。",
                color = polishTextDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "Version: 2.0.0 (SPECIAL IN-GAME EDITION)",
                color = Color.Gray,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    /**
     * Content for the full-initialize button. It reuses the Delete icon, but without a description
     * this time because the red label beside it states the action.
     */
    internal val initializeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            tint = polishCherryRed,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "現在の稼働データを完全初期化",
            color = polishCherryRed,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Title for the dialog that confirms initializing the current data.
     */
    internal val initializeDialogTitle: @Composable () -> Unit = {
        Text(
            text = "データの初期化",
            color = polishSecondary,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Body of the initialize dialog; it tells the user that the current session's counters and
     * game values are cleared, while data already saved to the database is kept.
     */
    internal val initializeDialogText: @Composable () -> Unit = {
        Text(
            text = "現在のセッションにおけるすべてのカウンターおよび、ゲーム値を完全にリセットします。過去のデータベース保存分は削除されません。",
            color = polishTextDark,
            fontWeight = FontWeight.Medium,
        )
    }

    /**
     * Confirm label of the initialize dialog, in white bold text.
     */
    internal val initializeConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "実行する",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Dismiss label of the initialize dialog, gray like the other cancel labels.
     */
    internal val initializeDismissLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "閉じる",
            color = Color.Gray,
        )
    }

    /**
     * Placeholder for the session name field in the edit dialog, hinting at a session or machine
     * name.
     */
    internal val editNamePlaceholder: @Composable () -> Unit = {
        Text(
            text = "セッション名 / 機種名など",
            color = Color.Gray,
            fontSize = 12.sp,
        )
    }

    /**
     * Placeholder for the memo field in the edit dialog, hinting at notes or store information.
     */
    internal val editMemoPlaceholder: @Composable () -> Unit = {
        Text(
            text = "メモ・店舗情報など",
            color = Color.Gray,
            fontSize = 12.sp,
        )
    }

    /**
     * Cancel label of the edit dialog, matching the gray dismiss style used by the other dialogs.
     */
    internal val editCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "キャンセル",
            color = Color.Gray,
        )
    }

    /**
     * Save label of the edit dialog, in white bold text like the other confirm labels.
     */
    internal val editSaveLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "保存",
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Title of the session edit dialog.
     */
    internal val editDialogTitle: @Composable () -> Unit = {
        Text(
            text = "セッション情報の編集",
            color = polishSecondary,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Label of each reel's stop button on the slot tab.
     */
    internal val slotStopLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "STOP",
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Label of the slot tab's spin button.
     */
    internal val slotStartLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "スタート",
            fontWeight = FontWeight.Bold,
        )
    }
}
