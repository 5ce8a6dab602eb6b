package com.example.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Sube en segundo plano el video de una novedad al panel y reintenta con backoff
 * exponencial mientras falle.
 */
class VideoNovedadWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val id = inputData.getLong(KEY_ID, -1L)
        val fecha = inputData.getString(KEY_FECHA).orEmpty()
        val ruta = inputData.getString(KEY_RUTA).orEmpty()
        val video = File(ruta)

        // Each of these cases fails the same way on a retry, so the run ends here.
        if (id < 0L || fecha.isBlank() || !video.exists() || video.length() == 0L) {
            // No hay nada que subir (datos inválidos o archivo ausente): no reintentar.
            return Result.failure()
        }
        // A replaced or repeated run for an already uploaded video stops here without uploading it
        // again.
        if (estaSubido(applicationContext, id)) return Result.success()

        val ok = PanelSyncService(applicationContext).subirVideoNovedad(fecha, id, video)
        return if (ok) {
            // Marks the upload before reporting success, so later calls to encolar and estaSubido
            // skip this id.
            marcarSubido(applicationContext, id)
            Result.success()
        } else if (runAttemptCount < 8) {
            // Fallo de subida → reintento con backoff exponencial, hasta 8 intentos.
            Result.retry()
        } else {
            Result.failure()
        }
    }

    companion object {
        private const val PREFS = "nad_videos_novedad"
        private const val SUBIDOS = "videos_subidos"
        private const val KEY_ID = "id"
        private const val KEY_FECHA = "fecha"
        private const val KEY_RUTA = "ruta"

        /**
         * One unique work name per novedad id keeps two uploads of the same video from being
         * queued at once.
         */
        fun nombreTrabajo(id: Long) = "video_$id"

        /**
         * Encola (o actualiza) el trabajo de subida del video de [novedad].
         * [conDatos] = true permite cualquier red (CONNECTED) y reemplaza el trabajo existente;
         * si no, se exige red no medida (UNMETERED) y se conserva el trabajo existente.
         */
        fun encolar(context: Context, novedad: NovedadEntity, conDatos: Boolean) {
            // A blank path or an already uploaded video enqueues nothing.
            if (novedad.videoPath.isBlank() || estaSubido(context, novedad.id)) return
            val red = if (conDatos) NetworkType.CONNECTED else NetworkType.UNMETERED
            val request = OneTimeWorkRequestBuilder<VideoNovedadWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(red).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .setInputData(workDataOf(KEY_ID to novedad.id, KEY_FECHA to novedad.fecha, KEY_RUTA to novedad.videoPath))
                .addTag("video_novedad")
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                nombreTrabajo(novedad.id),
                if (conDatos) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
                request
            )
        }

        fun estaSubido(context: Context, id: Long): Boolean {
            val set = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(SUBIDOS, emptySet())!!
            return set.contains(id.toString())
        }

        // Synchronized, so two workers that finish together do not each add to the same old set.
        @Synchronized
        private fun marcarSubido(context: Context, id: Long) {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Works on a copy because the set returned by SharedPreferences must not be modified
            // in place.
            val set = prefs.getStringSet(SUBIDOS, emptySet())!!.toMutableSet()
            set.add(id.toString())
            prefs.edit().putStringSet(SUBIDOS, set).apply()
        }
    }
}
