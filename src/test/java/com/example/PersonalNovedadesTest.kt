/*
 * Robolectric Compose tests that drive MainActivity's screen against a PanelServer on a free
 * loopback port. Each test opens a tab, fills fields by their labels, answers the picker or camera
 * activity with a result, then waits for the list to show the entry and for the server to hold the
 * posted records. Before each test, start sets the network state, resets WorkManager, points
 * PanelSyncService at the server, grants CAMERA and puts MainScreen with the test's own view model
 * on screen. stop shuts the server down after each test.
 */
package com.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.example.data.PanelSyncService
import com.example.data.VideoNovedadWorker
import com.example.ui.RemitoViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import panelserver.PanelServer

/** PERSONAL and NOVEDADES, visitors and the guard's clock-in, from MainActivity behind the gate, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class PersonalNovedadesTest {
    /**
     * The rule launches MainActivity before start runs; start then replaces its content, so the
     * test can read the state of the view model it built.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Port 0 lets the system pick a free port, and null keeps records only in memory; JUnit builds
     * a new instance per test, so each test gets its own empty server.
     */
    private val server = PanelServer.start(0, null)
    private lateinit var viewModel: RemitoViewModel

    @Before
    fun start() {
        val app = compose.activity.application
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Online on an unmetered Wi-Fi, where the video upload may run.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The capabilities mark the active network as having internet, validated and not metered.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // Robolectric keeps WorkManager's instance from an earlier test: forget it, as a new process would.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // The URL uses the port the server actually bound, from port(), since 0 was asked for.
        PanelSyncService(app).panelBaseUrl = "http://127.0.0.1:${server.port()}"
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The view model is built only after the URL and the permission are set.
        viewModel = RemitoViewModel(app)
        // This content is bound to viewModel, so the asserts on its fields see what the screen
        // changed.
        compose.activity.setContent { AppTheme(com.example.data.ThemeMode.LIGHT) { MainScreen(viewModel) } }
    }

    @After
    fun stop() = server.stop()

    /**
     * waitUntil polls the condition and fails the test if it still does not hold after timeout
     * milliseconds, 10 s by default.
     */
    private fun waitFor(timeout: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeout, condition)

    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matching both the label and a text action picks the input field rather than a plain text
     * with the same words.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    /** Waits until the tab's list holds the text, scrolled into view. */
    private fun waitForListed(text: String, substring: Boolean = false) = waitFor {
        // performScrollToNode throws while the first scrollable list has no matching item;
        // runCatching turns that into false, so waitFor keeps retrying until the item appears.
        runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring)) }.isSuccess
    }

    /**
     * For example, waitGone("Registrar ENTRADA") holds once the form with that button has closed.
     */
    private fun waitGone(text: String) = waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * onNodeWithText fails unless exactly one node matches.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** A tab, or a button of a dialog or list, scrolled into view first. */
    private fun tap(text: String) {
        // A lazy list item that is off screen is not composed at all, so the list is scrolled to
        // it first; performScrollTo then brings the node into view inside its scrolling parent.
        if (compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text))
        }
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** The result the picker or camera app started last hands back. */
    private fun answerLastStarted(data: Intent?) {
        val shadow = shadowOf(compose.activity)
        // receiveResult hands RESULT_OK and data to the activity for the request of that start,
        // and waitForIdle lets the screen recompose with it.
        val started = shadow.nextStartedActivityForResult
        shadow.receiveResult(started.intent, Activity.RESULT_OK, data)
        compose.waitForIdle()
    }

    private fun photoFile(): File = File.createTempFile("foto", ".png").apply {
        // A real 40×30 PNG, so the app can decode it; PNG is lossless, so the quality 100 has no
        // effect.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun entryAndExitShowInPersonalAndReachThePanel() {
        tap("Personal")
        tap("Entrada")
        type("Nombre y Apellido *", "Luis Paz")
        type("DNI / Legajo", "30111222")
        tap("Registrar ENTRADA")
        // Waiting for the form to close before going on keeps the next tap from landing on the
        // dialog.
        waitGone("Registrar ENTRADA")
        waitForListed("Luis Paz")
        tap("Salida")
        type("Nombre y Apellido *", "Eva Ríos")
        tap("Registrar SALIDA")
        waitGone("Registrar SALIDA")
        waitForListed("Eva Ríos")

        // Posts arrive asynchronously, so the test waits for both; records keep arrival order, so
        // index 0 is the ENTRADA and index 1 is Eva's SALIDA.
        waitFor { server.records("/api/movimientos").size == 2 }
        assertTrue(server.records("/api/movimientos")[0].contains("\"tipo\":\"ENTRADA\""))
        assertTrue(server.records("/api/movimientos")[1].contains("\"nombreCompleto\":\"Eva Ríos\""))
    }

    @Test
    fun blankNameIsRefused() {
        tap("Personal")
        tap("Entrada")
        // No name is typed, so the form shows its error and stays open.
        tap("Registrar ENTRADA")

        compose.onNodeWithText("Ingrese el nombre").assertExists()
        assertTrue(viewModel.showPersonalFormDialog.value)
    }

    @Test
    fun novedadWithAPhotoShowsItsThumbnailAndReachesThePanel() {
        tap("Novedades")
        click("Nueva Novedad")
        type("Título *", "Portón abierto")
        tap("Galería")
        answerLastStarted(Intent().setData(Uri.fromFile(photoFile())))
        waitFor { compose.onAllNodes(hasContentDescription("Foto adjunta 1")).fetchSemanticsNodes().isNotEmpty() }
        tap("Guardar")

        waitFor { compose.onAllNodes(hasContentDescription("Foto novedad 1")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Portón abierto").assertExists()
        waitFor { server.records("/api/novedades").any { it.contains("Portón abierto") } }
    }

    @Test
    fun videoNovedadQueuesItsUploadAndThePanelGetsTheFile() {
        // The server keeps only the size and content type of a body that is not JSON, so 2048
        // plain bytes are enough for the upload.
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        tap("Novedades")
        click("Nueva Novedad")
        type("Título *", "Intruso en el muelle")
        tap("Elegir video")
        answerLastStarted(Intent().setData(Uri.fromFile(video)))
        waitForText("Video adjunto:", substring = true)
        tap("Guardar")

        waitForText("Video adjunto")
        // single() also checks that exactly one novedad was saved.
        val id = viewModel.allNovedades.value.single().id
        // The unique work name comes from the novedad id; get() blocks until WorkManager returns
        // the work infos.
        val upload = WorkManager.getInstance(compose.activity).getWorkInfosForUniqueWork(VideoNovedadWorker.nombreTrabajo(id)).get()
        assertTrue(upload.single().tags.contains("video_novedad"))
        // The upload runs as queued work, so this wait is longer than the default.
        waitFor(30_000) { VideoNovedadWorker.estaSubido(compose.activity, id) }
        // A multipart body is not JSON, so its record is the server's summary,
        // {"bytes":n,"contentType":...}, and the content type appears in it.
        assertTrue(server.records("/api/novedades/video").single().contains("multipart/form-data"))
    }

    @Test
    fun visitorRegisteredAndLetOutShowsBothTimes() {
        tap("Personal")
        tap("Visitante")
        type("Nombre y Apellido *", "Marta Sosa")
        type("Empresa / Contratista", "Gas Norte")
        tap("Registrar ingreso")
        // The visitor's row shows this button once the entry is registered.
        waitForListed("Registrar salida")
        tap("Registrar salida")

        // The trailing space matches the exit time label and not the button; two posts are
        // expected, one for the entry and one for the exit.
        waitForListed("Salida ", substring = true)
        compose.onNodeWithText("Ingreso ", substring = true).assertExists()
        waitFor { server.records("/api/visitantes").size == 2 }
    }

    @Test
    fun guardClockedInWithAFacePhotoIsActiveUntilClockedOut() {
        tap("Personal")
        tap("Toma de servicio")
        tap("Tomar foto del rostro")
        val shadow = shadowOf(compose.activity)
        val camera = shadow.nextStartedActivityForResult
        // The camera intent names its output Uri; the test writes the photo to the file under
        // cacheDir/capturas with the Uri's last segment, then answers with null data.
        val target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        photoFile().copyTo(File(File(compose.activity.cacheDir, "capturas"), target.lastPathSegment!!), overwrite = true)
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitForText("Repetir foto")
        // performTextReplacement replaces whatever the field already holds instead of appending.
        compose.onNode(hasText("Nombre del guardia *") and hasSetTextAction()).performTextReplacement("Hugo Díaz")
        compose.onNode(hasText("Objetivo") and hasSetTextAction()).performTextReplacement("Planta Norte")
        tap("Tomar servicio")

        waitForText("Guardias en servicio (1)")
        waitFor { compose.onAllNodes(hasContentDescription("Foto de Hugo Díaz")).fetchSemanticsNodes().isNotEmpty() }
        tap("Relevo")
        waitForText("Guardias en servicio (0)")
        waitFor { server.records("/api/guardias").size == 2 }
        // The first record is the clock-in, posted before the clock-out.
        assertTrue(server.records("/api/guardias").first().contains("\"objetivo\":\"Planta Norte\""))
    }
}
