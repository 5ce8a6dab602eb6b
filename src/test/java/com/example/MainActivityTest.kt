package com.example

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.PanelSyncService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import panelserver.PanelServer

/** The start class behind its licence gate, against the panel server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val server = PanelServer.start(0, null)
    private val url = "http://127.0.0.1:${server.port()}"
    private val panel = PanelSyncService(ApplicationProvider.getApplicationContext())

    @After
    fun stop() = server.stop()

    /** The panel answers on OkHttp's threads: idles the UI until [text] shows, for up to 10 s. */
    private fun waitForText(text: String) {
        repeat(100) {
            if (compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) return
            Thread.sleep(100)
            compose.waitForIdle()
        }
        throw AssertionError("not shown: $text")
    }

    @Test
    fun gateRefusesTheActivationCodeAndRetryAsksThePanelAgain() {
        panel.panelBaseUrl = url
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Este celular no está registrado en el panel de su empresa.")

            compose.onNodeWithText("Activar con el código de mi empresa").performClick()
            compose.onNodeWithText("Código de activación (6 números)").performTextInput("123456")
            compose.onNodeWithText("Activar").performClick()
            waitForText("Código de activación inválido o vencido")
            compose.onNodeWithText("Seguir sin activar").performClick()

            // A pasted key is sent on the next check, and the panel refuses it too.
            panel.licenseKey = "CLAVE-PEGADA"
            compose.onNodeWithText("Reintentar").performClick()
            waitForText("Licencia no habilitada por el panel")
            compose.onNodeWithText("Inventario").assertDoesNotExist()
        }
    }

    @Test
    fun newerVersionOffersTheDownload() {
        panel.panelBaseUrl = url
        val version = """{"versionCode":${BuildConfig.VERSION_CODE + 1},"versionName":"9.9","downloadUrl":"/apk/app.apk"}"""
        OkHttpClient().newCall(Request.Builder().url("$url/api/version")
            .post(version.toRequestBody("application/json".toMediaType())).build()).execute().close()

        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Nueva versión 9.9 disponible")
            compose.onNodeWithText("Descargar").performClick()
            // The stand-in serves no APK, so the download reports the panel's answer.
            waitForText("✗ No se pudo descargar la actualización: el servidor respondió HTTP 404")
        }
    }
}
