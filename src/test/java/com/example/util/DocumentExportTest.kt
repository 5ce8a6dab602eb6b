/*
 * Robolectric tests for the export and share helpers: remito form validation, a six-sheet Excel
 * workbook read back as zipped XML, a remito PDF checked by its raw bytes, and an APK fetched from
 * a local JDK HTTP server and handed to the installer. The share tests take the chooser started on
 * the shadow application, unwrap its EXTRA_INTENT and read the shared content URI back through the
 * ContentResolver.
 */
package com.example.util

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.GuardiaTurnoEntity
import com.example.data.NovedadEntity
import com.example.data.PersonalMovementEntity
import com.example.data.RemitoEntity
import com.example.data.RondaEntity
import com.example.data.VisitanteEntity
import com.example.ui.RemitoFormState
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
class DocumentExportTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val remito = RemitoEntity(
        fecha = "2025-03-10 08:30", nombre = "Juan", apellido = "Pérez", patente = "AB123CD",
        numeroRemito = "0001-00045", motivoSalida = "Entrega de mercadería", fotoPath = ""
    )

    // FileProvider keeps its roots in a static cache, but each test here gets new app folders.
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Takes the oldest recorded activity start off the shadow's queue; if none was started, the
     * null fails at once on the non-null return type.
     */
    private fun nextStarted(): Intent = shadowOf(context).nextStartedActivity

    private fun bytesOf(uri: Uri) = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    @Test
    fun formMissingARequiredFieldIsInvalidAndNamesIt() {
        val full = RemitoFormState(nombre = "Juan", apellido = "Pérez", patente = "AB123CD",
            numeroRemito = "0001-00045", fotosPaths = listOf("/fotos/a.jpg"))
        assertTrue(RemitoValidator.validate(full).isValid)

        // A blank patente counts as missing and is the only field named.
        val result = RemitoValidator.validate(full.copy(patente = " "))
        assertFalse(result.isValid)
        assertEquals(listOf("Patente"), result.missingFields)
        assertTrue(result.fieldErrors.patente != null && result.summaryMessage.contains("Patente"))
    }

    @Test
    fun workbookHoldsASheetPerListWithItsRowsAndIsSharedToTheEmail() {
        val file = ExcelExportHelper.exportConsolidatedExcel(
            context, listOf(remito),
            listOf(PersonalMovementEntity(fecha = "10/03/2025", hora = "08:00", tipo = "ENTRADA", nombreCompleto = "Ana Gómez",
                documentoLegajo = "L-77", empresaSector = "Logística")),
            emptyList(),
            listOf(NovedadEntity(fecha = "10/03/2025", hora = "09:00", tipo = "NOVEDAD", titulo = "Portón <norte>", detalle = "Sin luz & sin cámara")),
            listOf(RondaEntity(fecha = "10/03/2025", horaInicio = "22:00", guardia = "Luis", objetivo = "Planta", estado = "FINALIZADA", distanciaMetros = 812.5)),
            listOf(GuardiaTurnoEntity(fecha = "10/03/2025", turno = "NOCHE", objetivo = "Planta", nombre = "Luis", legajo = "G-1", horaEntrada = "22:00"))
        )
        ZipFile(file).use { zip ->
            fun xml(name: String) = zip.getInputStream(zip.getEntry(name)).use {
                DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(it)
            }
            val names = xml("xl/workbook.xml").getElementsByTagName("sheet")
            // Pairs of sheet name and data-row count, in the order the lists are passed above;
            // each sheet holds one more row for the header, so the empty Visitantes sheet still
            // has 1.
            val expected = listOf("Remitos" to 1, "Personal" to 1, "Visitantes" to 0, "Novedades" to 1, "Rondas" to 1, "Guardias" to 1)
            expected.forEachIndexed { i, (name, rows) ->
                assertEquals(name, names.item(i).attributes.getNamedItem("name").nodeValue)
                // Assumes sheet files are numbered from 1 in workbook order, e.g. Novedades at
                // index 3 is sheet4.xml.
                assertEquals(1 + rows, xml("xl/worksheets/sheet${i + 1}.xml").getElementsByTagName("row").length)
            }
            // textContent joins all text under the sheet, so this passes only if cell strings are
            // written in the sheet XML itself rather than in a shared-strings part.
            val remitosText = xml("xl/worksheets/sheet1.xml").documentElement.textContent
            assertTrue(remitosText.contains("Número de Remito") && remitosText.contains("0001-00045"))
            // Parsing succeeds only if the ampersand and the "<norte>" title were escaped; the
            // parser hands the ampersand back unescaped.
            assertTrue(xml("xl/worksheets/sheet4.xml").documentElement.textContent.contains("Sin luz & sin cámara"))
        }

        ExcelExportHelper.shareExcelFile(context, file, "jefe@empresa.com")
        val send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf("jefe@empresa.com"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Equal sizes show the URI resolves through FileProvider to the exported file.
        assertEquals(file.length().toInt(), bytesOf(uri).size)
    }

    @Test
    fun sharedRemitoPdfIsAPdf() = runBlocking {
        RemitoPdfHelper.sharePdf(context, remito, "Operador Turno Noche")
        val send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        // ISO-8859-1 maps every byte to one char, so binary parts of the PDF cannot break the
        // string.
        val pdf = String(bytesOf(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-"))
        // The literal PDF string is found only if that text sits in an uncompressed content
        // stream.
        assertTrue(pdf.contains("(Operador Turno Noche)") && pdf.trimEnd().endsWith("%%EOF"))
    }

    @Test
    fun apkDownloadReportsProgressAndOpensTheInstaller() = runBlocking {
        // 300_000 bytes with period 251, so a chunk dropped, repeated or reordered at any
        // power-of-two buffer size changes the content.
        val apkBytes = ByteArray(300_000) { (it % 251).toByte() }
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, apkBytes.size.toLong())
            exchange.responseBody.use { it.write(apkBytes) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val progress = mutableListOf<Float>()
            var done = false
            // The checks below expect the download finished when this returns; the error callback
            // throws via error() and fails the test.
            OnlineInstallerHelper.downloadAndInstallApk(context, "$base/app.apk", { progress.add(it) }, { error(it) }, { done = true })
            assertTrue(done && progress.size > 2 && progress.last() == 1f)
            // Progress must be non-decreasing: sorting leaves it unchanged.
            assertEquals(progress.sorted(), progress)
            val install = nextStarted()
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertTrue(bytesOf(install.data!!).contentEquals(apkBytes))

            var failure = ""
            // No context serves this path, so the JDK server answers 404; here the success
            // callback is the one that throws.
            OnlineInstallerHelper.downloadAndInstallApk(context, "$base/falta.apk", {}, { failure = it }, { error("done") })
            assertTrue(failure.contains("404"))
        } finally {
            // stop(0) closes at once, even when an assertion failed.
            server.stop(0)
        }
    }
}
