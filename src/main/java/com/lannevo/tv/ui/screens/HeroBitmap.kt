package com.lannevo.tv.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.Coil
import coil.request.ImageRequest
import com.lannevo.tv.ui.components.FrostedBackdrop

/**
 * Loads the hero artwork at 320x180 and blurs it for the frosted backdrop.
 * Returns null on any failure or when the image is not a bitmap.
 */
internal suspend fun loadHeroBitmap(context: Context, url: String): Bitmap? {
    return runCatching {
        val loader = Coil.imageLoader(context)
        // Hardware bitmaps cannot be read by the CPU, so blurring needs a software bitmap. The
        // small 320x180 size keeps the blur cheap.
        val req = ImageRequest.Builder(context)
            .data(url)
            .size(320, 180)
            .allowHardware(false)
            .build()
        val res = loader.execute(req)
        // A drawable that is not a bitmap gives null instead of throwing.
        val bmp = (res.drawable as? BitmapDrawable)?.bitmap ?: return@runCatching null
        FrostedBackdrop.blurred(bmp)
    }.getOrNull()
}
