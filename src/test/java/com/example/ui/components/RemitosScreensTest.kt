package com.example.ui.components

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.AppTheme
import com.example.MainActivity
import com.example.MainScreen
import com.example.data.AppDatabase
import com.example.data.RemitoEntity
import com.example.data.ThemeMode
import com.example.ui.AppTab
import com.example.ui.RemitoViewModel
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The REMITOS tab and its dialogs, started from MainActivity behind the licence gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class RemitosScreensTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var viewModel: RemitoViewModel
    private val dao get() = AppDatabase.getDatabase(compose.activity).remitoDao()
    private val stamp = System.nanoTime().toString().takeLast(6)

    @Before
    fun showRemitosTab() {
        viewModel = RemitoViewModel(compose.activity.application)
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { MainScreen(viewModel) } }
        viewModel.setTab(AppTab.REMITOS)
        compose.waitForIdle()
    }

    /** Runs the main looper, where viewModelScope lives, until [check] holds. */
    private fun await(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
            if (check()) return
            Thread.sleep(10)
        }
        error("timed out")
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun jpeg(name: String, width: Int, height: Int): File {
        val file = File(compose.activity.filesDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun insert(numero: String, synced: Boolean = false) = runBlocking {
        val id = dao.insertRemito(RemitoEntity(fecha = "2025-05-02 10:00", nombre = "Ana", apellido = "Ruiz", patente = "AA 111 BB",
            numeroRemito = numero, motivoSalida = "Entrega de mercadería", fotoPath = jpeg("$numero.jpg", 40, 20).absolutePath))
        if (synced) dao.markAsSynced(id, System.currentTimeMillis())
    }

    private fun fillForm(numero: String, nombre: String, patente: String) {
        compose.onNodeWithTag("field_nombre").performTextInput(nombre)
        compose.onNodeWithTag("field_apellido").performTextInput("Gómez")
        compose.onNodeWithTag("field_patente").performTextInput(patente)
        compose.onNodeWithTag("field_numero_remito").performTextInput(numero)
    }

    private fun pickFromGallery(file: File) {
        compose.onNodeWithText("Galería").performScrollTo().performClick()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await { shown("Fotos (1/") }
    }

    @Test
    fun remitosMadeThroughTheFormShowInTheList() {
        listOf("A" to "Juan", "B" to "Pedro").forEach { (suffix, nombre) ->
            compose.onNodeWithText("Nuevo Remito").performClick()
            fillForm("F$suffix-$stamp", nombre, "ab 12$suffix cd")
            pickFromGallery(jpeg("galeria$suffix.jpg", 64, 48))
            compose.onNodeWithTag("btn_save_remito").performScrollTo().performClick()
            await { shown("Remito N° F$suffix-$stamp") && viewModel.formState.value == null }
        }
        assertTrue(shown("Juan Gómez • AB 12A CD"))
        assertTrue(shown("Pedro Gómez • AB 12B CD"))
        val saved = runBlocking { dao.getAllRemitosDirect() }.single { it.numeroRemito == "FA-$stamp" }
        assertTrue(File(saved.fotoPath).exists())
    }

    @Test
    fun anEmptyRequiredFieldShowsItsMessageAndSavesNothing() {
        compose.onNodeWithText("Nuevo Remito").performClick()
        compose.onNodeWithTag("field_nombre").performTextInput("Juan")
        compose.onNodeWithTag("field_apellido").performTextInput("Gómez")
        compose.onNodeWithTag("field_numero_remito").performTextInput("V-$stamp")
        compose.onNodeWithTag("btn_save_remito").performScrollTo().performClick()

        await { shown("Patente es obligatorio") }
        assertTrue(runBlocking { dao.getAllRemitosDirect() }.none { it.numeroRemito == "V-$stamp" })
    }

    @Test
    fun searchAndThePendingFilterNarrowTheList() {
        insert("S1-$stamp")
        insert("S2-$stamp", synced = true)
        await { shown("Remito N° S1-$stamp") && shown("Remito N° S2-$stamp") }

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
        compose.onNodeWithText("Compartir PDF").performScrollTo().performClick()

        var chooser: Intent? = null
        await { chooser = shadowOf(compose.activity.application).nextStartedActivity; chooser != null }
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION")
        val pdf = compose.activity.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
        assertEquals("%PDF", String(pdf, 0, 4))
    }

    @Test
    fun aQrTextBecomesASavedRemito() {
        viewModel.openQrRemitoDetails(QrParsedRemito.parse("Q-$stamp|Acme SA|30-11111111-1|2025-05-02|Cajas|3"))
        compose.onNodeWithText("Acme SA").assertExists()
        compose.onNodeWithText("Asentar Ingreso de Mercadería").performClick()

        await { shown("Remito N° Q-$stamp") }
        val saved = runBlocking { dao.getAllRemitosDirect() }.single { it.numeroRemito == "Q-$stamp" }
        assertEquals("QR Carga Bultos: 3", saved.itemInventario)
    }

    @Test
    fun thePhotoViewerRotatesAPhotoAndSavesIt() {
        insert("Z-$stamp")
        await { shown("Remito N° Z-$stamp") }
        compose.onNodeWithContentDescription("Foto del remito Z-$stamp").performClick()
        await { viewModel.photoZoomState.value != null }

        compose.onNodeWithTag("btn_rotate_photo").performClick()

        val path = viewModel.photoZoomState.value!!.first.single()
        await { BitmapFactory.decodeFile(path)?.let { it.width == 20 && it.height == 40 } == true }
    }
}
