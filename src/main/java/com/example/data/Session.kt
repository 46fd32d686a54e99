/*
 * A Room entity that stores one play record per row in the sessions table, with counters for
 * normal and ART play. The default id of 0 lets Room generate the key on insert.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sessions")
data class Session(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val machineName: String = "未設定",
    val timestamp: Long = System.currentTimeMillis(),
    val memo: String = "",
    // 通常時
    val totalGames: Int = 0,
    val normalBell: Int = 0,
    val normalCherry: Int = 0,
    val normalSuika: Int = 0,
    val normalChance: Int = 0,
    val normalBonus: Int = 0,
    val normalReg: Int = 0,
    // ART時
    val artGames: Int = 0,
    val artBell: Int = 0,
    val artCherry: Int = 0,
    val artSuika: Int = 0
)
