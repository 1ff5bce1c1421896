/*
 * Pairs a Picture with an ImageReader of the given size that holds one RGBA image. Each
 * image-available event calls the listener with this holder, giving it access to both the picture
 * and the reader. close releases the reader and ignores any exception it throws.
 */
package io.sentry.android.replay.screenshot

import android.graphics.Picture
import android.graphics.PixelFormat
import android.media.ImageReader
import android.media.ImageReader.OnImageAvailableListener
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

internal class PictureReaderHolder(
    val width: Int,
    val height: Int,
    val listener: (PictureReaderHolder) -> Unit
) : OnImageAvailableListener,
    Closeable {
    val picture = Picture()
    val reader = ImageReader.newInstance(
        width,
        height,
        PixelFormat.RGBA_8888,
        // we need to keep just one screenshot in memory at maximum
        1
    )

    var setup = AtomicBoolean(false)

    /**
     * A null reader skips the listener and returns Unit.
     */
    override fun onImageAvailable(reader: ImageReader?) = reader?.run { listener(this@PictureReaderHolder) } ?: Unit

    override fun close() {
        runCatching { reader.close() }
    }
}
