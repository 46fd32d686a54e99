/*
 * Draws the content of one saved session card: a header with the machine name, an optional active
 * badge, the date and two action buttons, then a stats row, then an optional memo. It keeps no
 * state of its own. The caller passes in the session, the date text already formatted and the
 * active flag, and both buttons simply hand the session or its id back through the callbacks.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Session
import com.example.ui.theme.polishAccentLight
import com.example.ui.theme.polishPrimary
import com.example.ui.theme.polishSecondary
import com.example.ui.theme.polishSurface
import com.example.ui.theme.polishTextDark

/**
 * The date is shown exactly as given and is not formatted here. Load receives the whole Session,
 * while delete receives only its id.
 */
@Composable
fun ColumnScope.HistorySessionCard(
    session: Session,
    dateFormatted: String,
    isActive: Boolean,
    onLoadSession: (Session) -> Unit,
    onDeleteSession: (Int) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(14.dp)
    ) {
        // First row: Model Name, Date, and action icons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1 gives this text column whatever width the icon row leaves over, so a long
            // machine name wraps instead of pushing the buttons off the card.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = session.machineName,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        color = polishTextDark
                    )
                    // The spacer sits inside this branch, so an inactive session has no stray 6dp
                    // gap after its name.
                    if (isActive) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Box(
                            modifier = Modifier
                                .background(polishAccentLight, RoundedCornerShape(6.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = "カウント中",
                                color = polishPrimary,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                Text(
                    text = dateFormatted,
                    color = Color.Gray,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Row {
                // The tag includes session.id, so each card's buttons can be found separately in
                // UI tests. Two sessions with the same id would produce duplicate tags.
                IconButton(
                    onClick = { onLoadSession(session) },
                    modifier = Modifier
                        .size(32.dp)
                        .testTag("load_session_${session.id}")
                ) {
                    Icon(Icons.Default.Star, contentDescription = "ロード", tint = Color(0xFFF59E0B), modifier = Modifier.size(18.dp))
                }
                Spacer(modifier = Modifier.width(4.dp))
                // Only the id is passed on, so the caller must find the session again to remove
                // it.
                IconButton(
                    onClick = { onDeleteSession(session.id) },
                    modifier = Modifier
                        .size(32.dp)
                        .testTag("delete_session_${session.id}")
                ) {
                    Icon(Icons.Default.Delete, contentDescription = "削除", tint = Color(0xFFEF4444), modifier = Modifier.size(18.dp))
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Second row: Total Games and ONLY normal counting outcomes (①〜⑥)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Together with the 1.8 weight below, this splits the width left after the 8dp gap in
            // the ratio 1 to 1.8. For example, 288dp of free width gives about 103dp here and
            // 185dp to the counts column.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "ゲーム数", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                // The raw integer is followed by " G" with no digit grouping, so 1234 is shown as
                // "1234 G".
                Text(text = "${session.totalGames} G", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = polishPrimary)
            }

            Column(modifier = Modifier.weight(1.8f)) {
                Text(text = "子役 ①～⑥ カウント数", color = Color.Gray, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                // The six counters go in this fixed order: normalBell ①, normalCherry ②,
                // normalBonus ③, normalReg ④, normalSuika ⑤ and normalChance ⑥. With every counter
                // at zero this reads "①:0 ②:0 ③:0 ④:0 ⑤:0 ⑥:0".
                val normalText = "①:${session.normalBell} ②:${session.normalCherry} ③:${session.normalBonus} ④:${session.normalReg} ⑤:${session.normalSuika} ⑥:${session.normalChance}"
                // A monospace font keeps each digit the same width, so the line's width changes
                // only with the number of digits. The line can still wrap in a narrow column.
                Text(
                    text = normalText,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp,
                    color = polishTextDark,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // Optional Memo display
        if (session.memo.isNotEmpty()) {
            // This spacer is inside the memo check, so a card without a memo ends right after the
            // stats row. A memo made only of spaces still counts as non-empty and gets a box.
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(polishSurface, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 8.dp)
            ) {
                // The memo is shown as stored, without trimming, and wraps inside the full-width
                // box.
                Text(text = session.memo, color = polishSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
