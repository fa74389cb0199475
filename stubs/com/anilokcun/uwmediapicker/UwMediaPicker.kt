// Stand-in for UwMediaPicker (not served by the registries here): lists the image files (Pictures
// and DCIM) or video files (Movies and DCIM) of the shared storage by extension, lets the user tick
// up to the maximum in a dialog and hands the ticked files back on OK, or null on cancel.
package com.anilokcun.uwmediapicker

import android.graphics.Bitmap
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaModel
import com.anilokcun.uwmediapicker.model.UwMediaPickerMediaType

class UwMediaPicker private constructor(private val activity: AppCompatActivity) {
    enum class GalleryMode { ImageGallery, VideoGallery }

    private var galleryMode = GalleryMode.ImageGallery
    private var maxSelectableMediaCount = Int.MAX_VALUE

    fun setGalleryMode(galleryMode: GalleryMode): UwMediaPicker {
        this.galleryMode = galleryMode
        return this
    }

    fun setMaxSelectableMediaCount(count: Int): UwMediaPicker {
        maxSelectableMediaCount = count
        return this
    }

    // A plain list dialog has no grid and no status bar of its own.
    fun setGridColumnCount(count: Int) = this

    fun setLightStatusBar(light: Boolean) = this

    // The callers turn compression off, so the files are handed back as they are.
    fun enableImageCompression(enabled: Boolean) = this

    fun setCompressionMaxWidth(maxWidth: Float) = this

    fun setCompressionMaxHeight(maxHeight: Float) = this

    fun setCompressFormat(format: Bitmap.CompressFormat) = this

    fun setCompressionQuality(quality: Int) = this

    fun launch(onMediaSelected: (List<UwMediaPickerMediaModel>?) -> Unit) {
        val (type, folders, extensions) = when (galleryMode) {
            GalleryMode.ImageGallery -> Triple(
                UwMediaPickerMediaType.IMAGE,
                listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM),
                setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            )
            GalleryMode.VideoGallery -> Triple(
                UwMediaPickerMediaType.VIDEO,
                listOf(Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM),
                setOf("mp4", "3gp", "mkv", "webm", "mov"),
            )
        }
        val files = folders.flatMap { folder ->
            Environment.getExternalStoragePublicDirectory(folder).walkTopDown()
                .filter { it.isFile && it.extension.lowercase() in extensions }
                .toList()
        }.sortedByDescending { it.lastModified() }
        val checked = BooleanArray(files.size)
        AlertDialog.Builder(activity)
            .setMultiChoiceItems(files.map { it.name }.toTypedArray(), checked) { dialog, which, isChecked ->
                // The dialog has already ticked the item in `checked`; a tick beyond the maximum is undone.
                if (isChecked && checked.count { it } > maxSelectableMediaCount) {
                    checked[which] = false
                    (dialog as AlertDialog).listView.setItemChecked(which, false)
                }
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onMediaSelected(files.filterIndexed { i, _ -> checked[i] }.map { UwMediaPickerMediaModel(it.path, type) })
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onMediaSelected(null) }
            .setOnCancelListener { onMediaSelected(null) }
            .show()
    }

    companion object {
        @JvmStatic
        fun with(activity: AppCompatActivity) = UwMediaPicker(activity)
    }
}
