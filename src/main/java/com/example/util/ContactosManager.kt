package com.example.util

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Emergency contacts kept on the device in a private preferences file, as a JSON list, in the order
 * they were added.
 */
class ContactosManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("contactos_prefs", Context.MODE_PRIVATE)

    private val _contactos = MutableStateFlow(cargar())
    val contactos: StateFlow<List<Contacto>> = _contactos.asStateFlow()

    @Synchronized
    fun addContacto(tipo: String, etiqueta: String, valor: String) {
        val nuevo = Contacto(UUID.randomUUID().toString(), tipo.trim(), etiqueta.trim(), valor.trim())
        guardar(_contactos.value + nuevo)
    }

    @Synchronized
    fun deleteContacto(id: String) {
        guardar(_contactos.value.filterNot { it.id == id })
    }

    private fun guardar(lista: List<Contacto>) {
        val json = JSONArray()
        lista.forEach {
            json.put(JSONObject().put("id", it.id).put("tipo", it.tipo).put("etiqueta", it.etiqueta).put("valor", it.valor))
        }
        prefs.edit().putString(KEY_CONTACTOS, json.toString()).apply()
        _contactos.value = lista
    }

    private fun cargar(): List<Contacto> = try {
        val json = JSONArray(prefs.getString(KEY_CONTACTOS, "[]") ?: "[]")
        (0 until json.length()).map { i ->
            val o = json.getJSONObject(i)
            Contacto(o.getString("id"), o.getString("tipo"), o.getString("etiqueta"), o.getString("valor"))
        }
    } catch (e: Exception) {
        emptyList()
    }

    private companion object {
        const val KEY_CONTACTOS = "contactos_json"
    }
}
