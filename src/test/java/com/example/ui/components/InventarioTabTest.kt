/*
 * Tests the INVENTARIO tab of MainScreen and its barcode scanner through the Compose test rule. It
 * covers adding, editing, deleting and adjusting the stock of items, the stock chart, scanning a
 * QR code from a gallery image, and starting a remito from an item. Before each test the inventory
 * table is emptied, the activity's RemitoViewModel is fetched and the tab is selected. Helpers
 * wait on viewModel.allInventoryItems or on semantics nodes, because Room writes land off the main
 * thread. The gallery is faked by writing a generated QR PNG to the cache directory and answering
 * the activity's ACTION_GET_CONTENT request with that file's URI.
 */
package com.example.ui.components

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.AppTheme
import com.example.MainActivity
import com.example.MainScreen
import com.example.data.AppDatabase
import com.example.data.ThemeMode
import com.example.ui.AppTab
import com.example.ui.RemitoViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The INVENTARIO tab and the barcode scanner, driven from MainActivity behind the licence gate.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InventarioTabTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var viewModel: RemitoViewModel

    @Before
    fun showInventario() {
        // The database outlives a test in this sandbox: each test starts from an empty inventory.
        val inventory = AppDatabase.getDatabase(compose.activity).inventoryItemDao()
        // Takes the first emission of getAllItems and deletes each item in it, one call per item.
        runBlocking { inventory.getAllItems().first().forEach { inventory.deleteItem(it) } }
        // Fetched from the activity's ViewModelProvider, so repeated lookups for this activity
        // return this same instance.
        viewModel = ViewModelProvider(compose.activity)[RemitoViewModel::class.java]
        compose.activity.setContent { AppTheme(ThemeMode.LIGHT) { MainScreen(viewModel) } }
        viewModel.setAppTab(AppTab.INVENTARIO)
    }

    /** Room answers on its own threads and the ViewModel on the main looper: idle it between checks. */
    private fun await(condition: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); condition() }

    private fun waitForTag(tag: String) = await { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the article to be stored, then scrolls the tab to its card. */
    private fun showCard(codigo: String) {
        await { viewModel.allInventoryItems.value.any { it.codigo == codigo } }
        // The card may be off screen in the scrolling tab, so the tab is scrolled until the node
        // with that card's tag is in view.
        compose.onNodeWithTag("inventario_tab").performScrollToNode(hasTestTag("inventory_item_card_$codigo"))
    }

    private fun addItem(nombre: String, codigo: String, stock: String) {
        compose.onNodeWithTag("btn_inventory_new").performClick()
        compose.onNodeWithTag("field_inventory_nombre").performTextInput(nombre)
        compose.onNodeWithTag("field_inventory_codigo").performTextInput(codigo)
        compose.onNodeWithTag("field_inventory_stock").performTextReplacement(stock)
        compose.onNodeWithTag("btn_inventory_save").performScrollTo().performClick()
        showCard(codigo)
        // Scrolls the tab back to its first entry, so the next call starts from the top.
        compose.onNodeWithTag("inventario_tab").performScrollToIndex(0)
    }

    private fun waitForStock(codigo: String, text: String) = await {
        compose.onAllNodes(hasTestTag("inventory_stock_$codigo") and hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun itemsAddedThroughTheFormShowInTheListAndTheChart() {
        addItem("Casco", "CAS-1", "2")
        addItem("Guantes", "GUA-2", "9")
        // Matches only nodes that sit inside the stock chart card.
        val inChart = hasAnyAncestor(hasTestTag("recharts_inventory_stock_chart_card"))
        compose.onNode(hasText("GUA-2") and inChart).assertExists()
        // The chart's total is 2 + 9 = 11 units across the two items.
        compose.onNode(hasText("11") and inChart).assertExists() // units in stock
        showCard("CAS-1")
    }

    @Test
    fun plusAndMinusChangeTheStockShown() {
        addItem("Casco", "CAS-1", "5")
        showCard("CAS-1")
        compose.onNodeWithTag("btn_inventory_add_CAS-1").performClick()
        // Plus takes stock 5 to 6 and minus takes it back to 5. Each time the card's stock label
        // is polled for the exact text.
        waitForStock("CAS-1", "6 Unidades")
        compose.onNodeWithTag("btn_inventory_subtract_CAS-1").performClick()
        waitForStock("CAS-1", "5 Unidades")
    }

    @Test
    fun anEditAndADeleteTakeEffect() {
        addItem("Casco", "CAS-1", "5")
        addItem("Guantes", "GUA-2", "9")
        showCard("CAS-1")
        compose.onNodeWithTag("btn_inventory_edit_CAS-1").performClick()
        compose.onNodeWithTag("field_inventory_nombre").performTextReplacement("Casco Azul")
        compose.onNodeWithTag("btn_inventory_save").performScrollTo().performClick()
        // The edit is confirmed by the new name appearing anywhere on screen.
        await { compose.onAllNodesWithText("Casco Azul").fetchSemanticsNodes().isNotEmpty() }
        showCard("GUA-2")
        compose.onNodeWithTag("btn_inventory_delete_GUA-2").performClick()
        // Deleting needs a second, confirming click. The card must be gone once the item has left
        // allInventoryItems.
        compose.onNodeWithTag("btn_inventory_confirm_delete").performClick()
        await { viewModel.allInventoryItems.value.none { it.codigo == "GUA-2" } }
        compose.onNodeWithTag("inventory_item_card_GUA-2").assertDoesNotExist()
    }

    @Test
    fun aGalleryImageOpensItsItemAndAnUnknownCodeIsNotFound() {
        addItem("Casco", "7790001", "5")
        compose.onNodeWithContentDescription("Escanear Barcode").performClick()
        // A QR code holding a stored code opens the found-item view with that item's name.
        pickGalleryImage(qrImage("7790001"))
        waitForTag("scanner_found_item")
        compose.onNode(hasText("Casco") and hasAnyAncestor(hasTestTag("scanner_found_item"))).assertExists()
        compose.onNodeWithText("Escanear otro").performClick()
        // After Escanear otro, a code that matches no item leads to the not-found view.
        pickGalleryImage(qrImage("NO-EXISTE-9"))
        waitForTag("scanner_not_found")
        compose.onNodeWithText("Código no encontrado en inventario").assertExists()
    }

    @Test
    fun aRemitoStartedFromAnItemCarriesItsCode() {
        addItem("Casco", "CAS-1", "5")
        showCard("CAS-1")
        compose.onNodeWithTag("btn_inventory_remito_CAS-1").performClick()
        // Starting a remito from the card fills codigoBarras with the item's code and
        // itemInventario with its name.
        await { viewModel.formState.value?.codigoBarras == "CAS-1" }
        assertEquals("Casco", viewModel.formState.value?.itemInventario)
    }

    private fun pickGalleryImage(uri: Uri) {
        compose.onNodeWithTag("btn_scanner_gallery").performClick()
        val activity = shadowOf(compose.activity)
        // Pulls started-for-result requests until the ACTION_GET_CONTENT one, skipping any queued
        // before it. If the queue runs dry first, first throws.
        val request = generateSequence { activity.nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // Answers the request with RESULT_OK and the image URI, as a picker app would.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun qrImage(text: String): Uri {
        // ZXing encodes the text as a 300x300 matrix. Each true cell becomes a black pixel and
        // every other cell a white one.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val file = File.createTempFile("gallery", ".png", compose.activity.cacheDir)
        // Saved as lossless PNG, so the modules stay sharp enough to decode.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
