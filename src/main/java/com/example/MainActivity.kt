/*
 * Builds the app's whole Compose UI around one RemitoViewModel, which every composable here reads
 * from. onCreate obtains the ViewModel, then sets content in three layers: AppTheme picks colours
 * from the ViewModel's themeMode, LicenseGate receives the panelSyncService of the ViewModel's
 * cloudSyncManager, and MainScreen holds the rest. MainScreen reads activeTab to choose which tab
 * to highlight and which tab composable to show, and tab clicks go back through setTab. The dialog
 * composables are added after the tab content on every recomposition, whatever tab is selected.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.data.ThemeMode
import com.example.ui.AppTab
import com.example.ui.RemitoViewModel
import com.example.ui.components.RemitoDialogs
import com.example.ui.components.RemitosTab
import androidx.lifecycle.ViewModelProvider
import com.example.ui.components.AppTopBar
import com.example.ui.components.AppTopBarDialogs
import com.example.ui.components.LicenseGate

/**
 * The start: the theme chosen in the user session, then the licence gate, then the app's tabs.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A factory of this activity's own application (the shared default one keeps the first).
        val viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[RemitoViewModel::class.java]
        setContent {
            // collectAsState recomposes this block whenever themeMode emits, so a theme change
            // made in the ViewModel is applied at once without restarting the activity.
            val themeMode by viewModel.themeMode.collectAsState()
            AppTheme(themeMode) {
                LicenseGate(viewModel.cloudSyncManager.panelSyncService) { MainScreen(viewModel) }
            }
        }
    }
}

@Composable
fun AppTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // Only SYSTEM follows the device's dark setting; LIGHT and DARK ignore it.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme(), content = content)
}

/**
 * Lowercases the whole enum name, then uppercases its first letter, so RESUMEN becomes "Resumen";
 * a name with underscores would keep them in the title.
 */
fun AppTab.title(): String = name.lowercase().replaceFirstChar { it.uppercase() }

/**
 * The app behind the licence gate: a top bar, a tab for each AppTab and the selected tab's content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: RemitoViewModel) {
    // This state is the only source of the selected tab: a click calls setTab, and the new tab
    // shows only after activeTab emits it back here.
    val selectedTab by viewModel.activeTab.collectAsState()
    Scaffold(topBar = { AppTopBar(viewModel) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // selectedTabIndex uses the enum ordinal, and the tabs are emitted in AppTab.entries
            // order, so both follow the enum's declaration order and stay consistent if the enum
            // is reordered.
            ScrollableTabRow(selectedTabIndex = selectedTab.ordinal) {
                AppTab.entries.forEach { tab ->
                    Tab(selected = tab == selectedTab, onClick = { viewModel.setTab(tab) }, text = { Text(tab.title()) })
                }
            }
            Box(Modifier.fillMaxSize()) {
                // Because the when covers an enum subject, adding an AppTab value requires a new
                // branch here.
                when (selectedTab) {
                    AppTab.RESUMEN -> com.example.ui.components.ResumenTab(viewModel)
                    AppTab.REMITOS -> RemitosTab(viewModel)
                    AppTab.PERSONAL -> com.example.ui.components.PersonalTab(viewModel)
                    AppTab.NOVEDADES -> com.example.ui.components.NovedadesTab(viewModel)
                    AppTab.RONDAS -> com.example.ui.components.RondasTab(viewModel)
                    AppTab.INVENTARIO -> com.example.ui.components.InventarioTab(viewModel)
                    AppTab.REPORTE -> com.example.ui.components.ReporteTab(viewModel)
                }
            }
        }
        // Dialogs whose flags the ViewModel holds, a line each.
        RemitoDialogs(viewModel)
        com.example.ui.components.InventoryDialogs(viewModel)
        com.example.ui.components.PersonalDialogs(viewModel)
        AppTopBarDialogs(viewModel)
        com.example.ui.components.SafetyDialogs(viewModel)
    }
}
