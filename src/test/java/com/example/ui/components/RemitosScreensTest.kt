/*
 * Tests the REMITOS tab of MainScreen end to end under Robolectric. It covers the form and its
 * validation, search and the pending filter, PDF and CSV sharing, and syncing to a local
 * PanelServer. It also covers PIN-guarded edit and delete, a remito built from QR text, and the
 * photo viewer's zoom, rotate and crop. A first rule clears static state left by an earlier test's
 * application and makes the first native graphics call on the main thread, before the compose rule
 * starts MainActivity. Each test shows the tab with the activity's RemitoViewModel, then inserts
 * rows through the Room DAO or fills the form. Results are read by await, which advances the main
 * looper and Compose together; stamp keeps remito numbers apart between tests.
 */
package com.example.ui.components

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.height
import androidx.compose.ui.unit.width
import androidx.compose.ui.test.onNodeWithTag
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import com.example.AppTheme
import com.example.MainActivity
import com.example.MainScreen
import com.example.data.AppDatabase
import com.example.data.PanelSyncService
import com.example.data.RemitoEntity
import com.example.data.ThemeMode
import com.example.ui.AppTab
import com.example.ui.RemitoViewModel
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import panelserver.PanelServer

/** The REMITOS tab and its dialogs, started from MainActivity behind the licence gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall, so the list shows a few cards. At 360dp wide and more an AlertDialog holding an OutlinedTextField (the
// supervisor PIN) never lets Compose idle under Robolectric.
@Config(qualifiers = "w320dp-h891dp")
class RemitosScreensTest {
    /**
     * Robolectric keeps static state between tests: forget what an earlier test's application left in WorkManager, the
     * ViewModel factory and the FileProvider roots, as a new process would. Then make the first call that needs the
     * native graphics runtime's JNI class references here, on the main thread, as a phone's runtime does at start: that
     * runtime looks them up at the first such call through one shared JNIEnv slot, so two threads that come to it
     * together (the app's decodeFile of a photo it rotates on Dispatchers.IO and the test's own) abort the process.
     */
    @get:Rule(order = 0) val freshProcess = object : ExternalResource() {
        // Runs before the compose rule because of order 0 against 1, so MainActivity starts with
        // these fields already cleared.
        override fun before() {
            // WorkManager's delegate and default instance, the AndroidViewModelFactory singleton
            // and FileProvider's sCache map are cleared by reflection. Each is then built again
            // for this test's application on first use.
            WorkManagerImpl.setDelegate(null)
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            // Copying one pixel out of a 1x1 bitmap is that first native call, made here on the
            // main thread.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var viewModel: RemitoViewModel
    /**
     * A getter, so each use looks the database up for the current activity.
     */
    private val dao get() = AppDatabase.getDatabase(compose.activity).remitoDao()
    /**
     * The last six digits of the nanosecond clock, appended to every remito number a test creates.
     */
    private val stamp = System.nanoTime().toString().takeLast(6)

    @Before
    fun showRemitosTab() {
        viewModel = ViewModelProvider(compose.activity)[RemitoViewModel::class.java]
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { MainScreen(viewModel) } }
        viewModel.setTab(AppTab.REMITOS)
        compose.waitForIdle()
    }

    /** Runs the main looper, where viewModelScope lives, until [check] holds. */
    private fun await(check: () -> Boolean) {
        // At most 300 rounds. Each round gives the looper 100 ms of clock time, lets Compose go
        // idle, checks, then sleeps 30 ms so background threads can run.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
            if (check()) return
            Thread.sleep(30)
        }
        error("timed out")
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun jpeg(name: String, width: Int, height: Int): File {
        val file = File(compose.activity.filesDir, name)
        // A solid red bitmap of the requested size, written to filesDir as a JPEG at quality 90.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun insert(numero: String, synced: Boolean = false) = runBlocking {
        // Inserted straight through the DAO, bypassing the form. The photo is a 40x20 JPEG named
        // after the number.
        val id = dao.insertRemito(RemitoEntity(fecha = "2025-05-02 10:00", nombre = "Ana", apellido = "Ruiz", patente = "AA 111 BB",
            numeroRemito = numero, motivoSalida = "Entrega de mercadería", fotoPath = jpeg("$numero.jpg", 40, 20).absolutePath))
        // markAsSynced with the current time makes the list show the row as Sincronizado.
        if (synced) dao.markAsSynced(id, System.currentTimeMillis())
    }

    /** Saves a remito with a 40x20 photo and opens that photo in the viewer from its card. */
    private fun openPhotoOf(numero: String) {
        insert(numero)
        await { shown("Remito N° $numero") }
        compose.onNodeWithContentDescription("Foto del remito $numero").performClick()
        await { viewModel.photoZoomState.value != null }
    }

    /** The next activity that the app starts, once it has started one. */
    private fun nextStarted(): Intent {
        var started: Intent? = null
        // The Intent is captured inside the check, so the value await saw is the one returned.
        await { started = shadowOf(compose.activity.application).nextStartedActivity; started != null }
        return started!!
    }

    /** The text of the file that the next share chooser sends, checked to be of [type]. */
    @Suppress("DEPRECATION")
    private fun shared(type: String): String {
        // The chooser carries the real send intent in EXTRA_INTENT. That intent's EXTRA_STREAM URI
        // is then opened through the content resolver.
        val send = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(type, send.type)
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes survive for the prefix check.
        return compose.activity.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { String(it.readBytes(), Charsets.ISO_8859_1) }
    }

    private fun fillForm(numero: String, nombre: String, patente: String) {
        compose.onNodeWithTag("field_nombre").performTextInput(nombre)
        compose.onNodeWithTag("field_apellido").performTextInput("Gómez")
        compose.onNodeWithTag("field_patente").performTextInput(patente)
        compose.onNodeWithTag("field_numero_remito").performTextInput(numero)
    }

    /** The supervisor PIN dialog asks (under [title]) and takes the PIN. */
    private fun enterPin(title: String, pin: String) {
        await { shown(title) }
        compose.onNodeWithTag("input_admin_pin").performTextInput(pin)
        compose.onNodeWithText("Ingresar").performClick()
    }

    private fun pickFromGallery(file: File) {
        compose.onNodeWithText("Galería").performScrollTo().performClick()
        val activity = shadowOf(compose.activity)
        // Answers the next started-for-result request with the file's URI.
        val request = activity.nextStartedActivityForResult
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The photo counter reading Fotos (1/ confirms the picked file was added.
        await { shown("Fotos (1/") }
    }

    @Test
    fun remitosMadeThroughTheFormShowInTheList() {
        listOf("A" to "Juan", "B" to "Pedro").forEach { (suffix, nombre) ->
            compose.onNodeWithText("Nuevo Remito").performClick()
            // Patentes typed in lower case, such as ab 12A cd, are expected in the list
            // upper-cased as AB 12A CD.
            fillForm("F$suffix-$stamp", nombre, "ab 12$suffix cd")
            pickFromGallery(jpeg("galeria$suffix.jpg", 64, 48))
            compose.onNodeWithTag("btn_save_remito").performScrollTo().performClick()
            await { shown("Remito N° F$suffix-$stamp") && viewModel.formState.value == null }
        }
        assertTrue(shown("Juan Gómez • AB 12A CD"))
        assertTrue(shown("Pedro Gómez • AB 12B CD"))
        // single also proves the number was stored only once.
        val saved = runBlocking { dao.getAllRemitosDirect() }.single { it.numeroRemito == "FA-$stamp" }
        assertTrue(File(saved.fotoPath).exists())
    }

    @Test
    fun anEmptyRequiredFieldShowsItsMessageAndSavesNothing() {
        compose.onNodeWithText("Nuevo Remito").performClick()
        compose.onNodeWithTag("field_nombre").performTextInput("Juan")
        compose.onNodeWithTag("field_apellido").performTextInput("Gómez")
        compose.onNodeWithTag("field_numero_remito").performTextInput("V-$stamp")
        // Patente is left empty, so its message must show and no row with this number may be
        // stored.
        compose.onNodeWithTag("btn_save_remito").performScrollTo().performClick()

        await { shown("Patente es obligatorio") }
        assertTrue(runBlocking { dao.getAllRemitosDirect() }.none { it.numeroRemito == "V-$stamp" })
    }

    @Test
    fun searchAndThePendingFilterNarrowTheList() {
        insert("S1-$stamp")
        // S2 is marked synced, so the pending filter keeps only S1.
        insert("S2-$stamp", synced = true)
        await { shown("Remito N° S1-$stamp") && compose.onAllNodes(hasText("Remito N° S2-$stamp") and hasText("Sincronizado")).fetchSemanticsNodes().isNotEmpty() }

        // Searching for S2's number must hide S1.
        compose.onNodeWithTag("field_search_remitos").performTextInput("S2-$stamp")
        await { !shown("Remito N° S1-$stamp") }
        assertTrue(shown("Remito N° S2-$stamp"))

        compose.onNodeWithTag("field_search_remitos").performTextClearance()
        compose.onNodeWithText("Pendientes").performClick()
        await { shown("Remito N° S1-$stamp") && !shown("Remito N° S2-$stamp") }
    }

    @Test
    fun theDetailPaneSharesThePdf() {
        insert("P-$stamp")
        await { shown("Remito N° P-$stamp") }
        compose.onNodeWithText("Remito N° P-$stamp").performClick()
        // Compartir PDF must start a chooser whose stream begins with %PDF.
        compose.onNodeWithText("Compartir PDF").performScrollTo().performClick()

        assertTrue(shared("application/pdf").startsWith("%PDF"))

        // No print service here: the PDF opens in a viewer instead.
        compose.onNodeWithText("Imprimir PDF").performScrollTo().performClick()
        // The next started activity must be an ACTION_VIEW of application/pdf.
        val viewer = nextStarted()
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf"), listOf(viewer.action, viewer.type))
    }

    @Test
    fun syncPendingSendsTheRemitoToThePanel() {
        val server = PanelServer.start(0, null)
        try {
            // The panel sync is pointed at the local server before the remito exists.
            PanelSyncService(compose.activity).panelBaseUrl = "http://127.0.0.1:${server.port()}"
            insert("Y-$stamp")
            await { shown("Remito N° Y-$stamp") }
            compose.onNodeWithText("Sincronizar pendientes", substring = true).performScrollTo().performClick()

            // Robolectric's network never changes by itself: report one with internet until the work ends.
            val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)!!
            val internet = ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
            await {
                // Each poll reports internet capabilities to every registered network callback, so
                // queued work that waits for a network can run. The loop ends when the card shows
                // Sincronizado.
                shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, internet) }
                compose.onAllNodes(hasText("Remito N° Y-$stamp") and hasText("Sincronizado")).fetchSemanticsNodes().isNotEmpty()
            }
            // The server must also hold a body recorded under /api/remitos that contains the
            // number.
            assertTrue(server.records("/api/remitos").any { "Y-$stamp" in it })
        } finally {
            server.stop()
        }
    }

    @Test
    fun theCsvExportIsShared() {
        insert("C-$stamp")
        await { shown("Remito N° C-$stamp") }
        compose.onNodeWithText("Exportar CSV").performScrollTo().performClick()

        // The shared file must be text/csv and contain the inserted number.
        assertTrue(shared("text/csv").contains("C-$stamp"))
    }

    @Test
    fun editAndDeleteAskForThePinThenAct() {
        insert("E-$stamp")
        await { shown("Remito N° E-$stamp") }
        compose.onNodeWithText("Remito N° E-$stamp").performClick()

        compose.onNodeWithText("Editar").performScrollTo().performClick()
        // No PIN exists yet, so the dialog creates 4321, and editing then opens a form with
        // isEditing set.
        enterPin("Crear PIN de supervisor", "4321")
        await { viewModel.formState.value?.isEditing == true }
        compose.onNodeWithTag("field_patente").performTextClearance()
        compose.onNodeWithTag("field_patente").performTextInput("zz 999 zz")
        compose.onNodeWithTag("btn_save_remito").performScrollTo().performClick()
        // The new patente shows upper-cased as ZZ 999 ZZ.
        await { shown("ZZ 999 ZZ") }

        // Ending the admin session makes delete ask again, this time under Acceso de supervisor,
        // for the 4321 just created.
        viewModel.logoutAdmin()
        compose.onNodeWithTag("btn_delete_remito").performScrollTo().performClick()
        compose.onNodeWithText("Eliminar").performClick()
        enterPin("Acceso de supervisor", "4321")
        await { runBlocking { dao.getAllRemitosDirect() }.none { it.numeroRemito == "E-$stamp" } }
    }

    @Test
    fun aQrTextBecomesASavedRemito() {
        compose.onNodeWithText("Remito por QR").performClick()
        // The manual code field takes pipe-separated text. The saved remito's itemInventario must
        // read QR Carga Bultos: 3, carrying the 3 from this text.
        compose.onNodeWithTag("field_scanner_manual_code").performTextInput("Q-$stamp|Acme SA|30-11111111-1|2025-05-02|Cajas|3")
        compose.onNodeWithText("Buscar").performClick()
        await { shown("Ver remito") }
        compose.onNodeWithText("Ver remito").performClick()
        await { shown("Acme SA") }
        compose.onNodeWithText("Asentar Ingreso de Mercadería").performClick()

        await { shown("Remito N° Q-$stamp") }
        val saved = runBlocking { dao.getAllRemitosDirect() }.single { it.numeroRemito == "Q-$stamp" }
        assertEquals("QR Carga Bultos: 3", saved.itemInventario)
    }

    @Test
    fun thePhotoViewerRotatesAPhotoAndSavesIt() {
        openPhotoOf("Z-$stamp")

        // A double tap zooms in 3.5x: the photo's drawn width is 3.5 times its laid-out width.
        compose.onNodeWithTag("zoomable_image_target").performTouchInput { doubleClick() }
        await {
            val image = compose.onNodeWithTag("zoomable_image_target").fetchSemanticsNode()
            // Drawn width is the root-space distance between the node's left edge and the point at
            // local x = width, so it includes the zoom's scale.
            val shown = image.layoutInfo.coordinates.let { it.localToRoot(Offset(image.size.width.toFloat(), 0f)).x - it.localToRoot(Offset.Zero).x }
            // Must be within 1 px of 3.5 times the laid-out width; for example, 200 laid out means
            // about 700 drawn.
            abs(shown - 3.5f * image.size.width) < 1f
        }

        compose.onNodeWithTag("btn_rotate_photo").performClick()

        // The first component of the viewer state is the list of shown paths; here it holds the
        // one photo.
        val path = viewModel.photoZoomState.value!!.first.single()
        // Rotating the 40x20 photo a quarter turn must leave a 20x40 image on disk.
        await { BitmapFactory.decodeFile(path)?.let { it.width == 20 && it.height == 40 } == true }
    }

    @Test
    fun theCropFrameCoversThePhotoAsDrawn() {
        openPhotoOf("C-$stamp")
        compose.onNodeWithTag("btn_edit_photo").performClick()
        compose.waitForIdle()

        // Fit draws the 40x20 photo across the editor's width and half as high, centred: the frame is that area.
        val box = compose.onNodeWithTag("crop_image_target").getBoundsInRoot()
        val frame = compose.onNodeWithTag("crop_frame").getBoundsInRoot()
        // For example, a box 300 wide gives a frame about 300 wide and 150 high, each within 1.
        assertEquals(box.width.value, frame.width.value, 1f)
        assertEquals(box.width.value / 2, frame.height.value, 1f)
    }

    @Test
    fun aPhotoThatCannotBeRotatedOrCroppedSaysSoAndStaysAsItWas() {
        openPhotoOf("X-$stamp")
        // The photo file is overwritten with plain text, so decoding it fails.
        val photo = File(compose.activity.filesDir, "X-$stamp.jpg").apply { writeText("no es una imagen") }

        compose.onNodeWithTag("btn_rotate_photo").performClick()
        // Rotate must fail with this toast. reset clears it, so the crop check waits for a new
        // toast.
        await { ShadowToast.getTextOfLatestToast() == "No se pudo guardar la foto" }
        ShadowToast.reset()
        compose.onNodeWithTag("btn_edit_photo").performClick()
        compose.onNodeWithTag("btn_crop_save").performClick()
        await { ShadowToast.getTextOfLatestToast() == "No se pudo guardar la foto" }
        // The crop editor stays open and the file still holds its text.
        compose.onNodeWithTag("btn_crop_save").assertExists()
        assertEquals("no es una imagen", photo.readText())
    }
}
