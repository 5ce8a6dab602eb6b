/*
 * Drives MainScreen inside MainActivity through the Compose test rule. It checks the supervisor
 * PIN flow, the maintenance lock, and the cloud settings for webhook, Firestore and panel URL. It
 * also checks that theme and user persist, and the top bar's online and pending indicators. Each
 * test instance starts a local PanelServer on a free port, stops it afterwards, and reads what the
 * server recorded. Each test builds its own RemitoViewModel, sets it as content, and mixes UI
 * clicks with direct ViewModel calls, waiting on the main looper where the outcome arrives
 * asynchronously.
 */
package com.example.ui.components

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.MainActivity
import com.example.MainScreen
import com.example.data.CloudSyncManager
import com.example.data.RemitoEntity
import com.example.data.ThemeMode
import com.example.ui.RemitoViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import panelserver.PanelServer
import java.time.Duration

/** The top bar, the supervisor PIN and panel, and the cloud settings, from behind the licence gate. */
@RunWith(RobolectricTestRunner::class)
class AdminAndSettingsTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Port 0 asks for any free port; url is built from the port the server actually got.
     */
    private val server = PanelServer.start(0, null)
    private val url = "http://127.0.0.1:${server.port()}"

    @After
    fun stop() = server.stop()

    /**
     * Builds a fresh RemitoViewModel rather than taking one from a provider. Calling it a second
     * time in a test therefore acts as a restart: the new instance has only persisted state to go
     * on.
     */
    private fun behindTheGate(): RemitoViewModel {
        val viewModel = RemitoViewModel(compose.activity.application)
        compose.activity.setContent { MainScreen(viewModel) }
        return viewModel
    }

    /** Lets the main looper's clock run (the ViewModel's coroutines wait on it) until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Checks first, then advances the looper 100 ms and sleeps 20 ms, for at most 100 rounds
        // before failing.
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    private fun waitForText(text: String) =
        waitFor { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun enterPin(pin: String) {
        compose.onNodeWithTag("input_admin_pin").performTextInput(pin)
        compose.onNodeWithText("Ingresar").performClick()
    }

    @Test
    fun firstPinUnlocksAndAWrongOneDoesNot() {
        behindTheGate()
        compose.onNodeWithContentDescription("Panel de supervisor").performClick()
        // No PIN is stored yet, so the dialog offers to create one, and the first PIN entered
        // becomes the supervisor PIN.
        compose.onNodeWithText("Crear PIN de supervisor").assertExists()
        enterPin("1234")
        compose.onNodeWithText("Panel de Control").assertExists()

        compose.onNodeWithText("Cerrar Sesión Administrador").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Panel de supervisor").performClick()
        // After logging out, any PIN other than the stored 1234 is rejected and the control panel
        // stays closed.
        enterPin("9999")
        compose.onNodeWithText("PIN incorrecto").assertExists()
        compose.onNodeWithText("Panel de Control").assertDoesNotExist()
    }

    @Test
    fun maintenanceLockStopsANonAdminFromStartingARemito() {
        val viewModel = behindTheGate()
        compose.onNodeWithContentDescription("Panel de supervisor").performClick()
        enterPin("1234")
        compose.onNodeWithTag("switch_maintenance_lock").performClick()
        compose.onNodeWithText("Cerrar Sesión Administrador").performScrollTo().performClick()
        compose.waitForIdle()

        // The lock is read back from the ViewModel after the admin session ends. With the lock on,
        // openNewRemitoForm leaves formState null.
        assertTrue(viewModel.isMaintenanceLocked.value)
        viewModel.openNewRemitoForm()
        assertNull(viewModel.formState.value)
    }

    @Test
    fun webhookSettingsSendANewRemitoToTheServer() {
        val viewModel = behindTheGate()
        compose.onNodeWithContentDescription("Ajustes Nube").performClick()
        // The cloud settings are also behind the PIN. Here 1234 is the first PIN, so it is created
        // and accepted.
        enterPin("1234")
        compose.onNodeWithText("Webhook").performClick()
        compose.onNodeWithTag("input_cloud_url").performTextInput("$url/webhook")
        compose.onNodeWithTag("btn_test_connection").performClick()
        // The connection test reaches the local server, which answers 200.
        waitForText("✓ Conexión exitosa (Código 200)")
        compose.onNodeWithTag("btn_save_settings").performClick()

        viewModel.openNewRemitoForm()
        viewModel.updateForm {
            it.copy(nombre = "Ana", apellido = "Gil", patente = "AB123CD", numeroRemito = "R-0042", fotosPaths = listOf("foto.jpg"))
        }
        viewModel.saveRemito()
        // With a webhook URL saved, saving a remito sends it out. The test waits until a body
        // recorded under /webhook contains R-0042.
        waitFor { server.records("/webhook").any { "R-0042" in it } }
    }

    @Test
    fun firestoreSyncNowPullsARemitoAnotherDeviceSent() {
        behindTheGate()
        compose.onNodeWithContentDescription("Ajustes Nube").performClick()
        enterPin("1234")
        compose.onNodeWithTag("input_firestore_project_id").performTextInput("planta-norte")
        // Another device's remito, already in Firestore, is pulled by "sync now".
        val otherDevice = CloudSyncManager(compose.activity).firestoreService
        runBlocking { otherDevice.uploadRemito(RemitoEntity(fecha = "12/03/2025", nombre = "Ana", apellido = "Gil",
            patente = "AB123CD", numeroRemito = "R-REMOTO", motivoSalida = "Reparación", fotoPath = ""), "Otro") }
        compose.onNodeWithTag("btn_sync_firestore_now").performScrollTo().performClick()
        // The outcome is read from the latest toast, which must mention 1 descargados.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("1 descargados") == true }
    }

    @Test
    fun changedThemeAndUserOutliveARestart() {
        behindTheGate()
        compose.onNodeWithContentDescription("Tema").performClick()
        compose.onNodeWithText("Oscuro").performClick()
        // The current user's label opens the user menu, where another user is chosen. Both the
        // dark theme and this user must survive the new ViewModel.
        compose.onNodeWithText("Administrador · Turno Central").performClick()
        compose.onNodeWithText("Guardia Turno 12 hs (Nocturno)").performScrollTo().performClick()

        val restarted = behindTheGate()
        // The restarted screen shows the chosen user together with its shift, and its themeMode is
        // DARK.
        waitForText("Guardia Turno 12 hs (Nocturno) · Turno 12 hs: Nocturno (18:00 - 06:00)")
        assertEquals(ThemeMode.DARK, restarted.themeMode.value)
    }

    @Test
    fun installNoticeOpensTheInstallationDialog() {
        behindTheGate()
        compose.onNodeWithContentDescription("Ajustes Nube").performClick()
        enterPin("1234")
        // After a panel base URL is saved, the QR and guide entry opens the installation dialog,
        // which must show that same URL.
        compose.onNodeWithTag("input_panel_base_url").performScrollTo().performTextInput(url)
        compose.onNodeWithTag("btn_save_settings").performScrollTo().performClick()
        compose.onNodeWithText("Código QR / Guía").performClick()
        compose.onNodeWithText("Instalar en otro celular").assertExists()
        compose.onNodeWithText(url).assertExists()
    }

    @Test
    fun topBarShowsTheOnlineStateAndThePendingCount() {
        // The shadow ConnectivityManager reports INTERNET and VALIDATED on the active network
        // before the screen is built, so the top bar starts online.
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val viewModel = behindTheGate()
        compose.onNodeWithContentDescription("En línea").assertExists()

        // No cloud is set up, so the new remito stays pending.
        viewModel.openNewRemitoForm()
        viewModel.updateForm {
            it.copy(nombre = "Ana", apellido = "Gil", patente = "AB123CD", numeroRemito = "R-0043", fotosPaths = listOf("foto.jpg"))
        }
        viewModel.saveRemito()
        // The pending badge must read 1 for the single unsynced remito.
        waitFor {
            compose.onAllNodes(hasContentDescription("Sincronizar pendientes") and hasText("1")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
