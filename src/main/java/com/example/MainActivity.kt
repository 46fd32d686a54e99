/*
 * Builds the counter ViewModel through a factory that opens the Room database and wraps its
 * session DAO in a repository. It then hands that ViewModel to the Compose UI inside the app
 * theme.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import com.example.data.AppDatabase
import com.example.data.SessionRepository
import com.example.ui.CounterViewModel
import com.example.ui.KachiKachiApp
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {

    // The database is built with the ViewModel, so both outlive a rotation.
    val viewModel: CounterViewModel by viewModels {
        viewModelFactory {
            initializer {
                // This runs only when the ViewModel store has no CounterViewModel yet, so a
                // rotation reuses the existing database instead of opening a second one.
                val database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "kachikachi.db").build()
                CounterViewModel(SessionRepository(database.sessionDao()))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                // This is the only read of the lazy viewModel property, so the factory above first
                // runs here during composition.
                KachiKachiApp(viewModel = viewModel)
            }
        }
    }
}
