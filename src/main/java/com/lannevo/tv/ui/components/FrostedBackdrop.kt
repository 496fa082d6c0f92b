/*
 * Holds one process-wide blurred backdrop. A page turns its art into a small blurred bitmap with
 * blurred, publishes it with set along with a key, and registers the backdrop rectangle with
 * setBounds. image and bounds are Compose snapshot state, so composables that read them recompose
 * when a page swaps them. key is a plain field, and changing it triggers nothing.
 */
package com.lannevo.tv.ui.components

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * ページ背面のフロステッドガラス用に、ぼかしたアートを保持する。
 * ページは [set] でブラー済みBitmapを登録する。
 */
object FrostedBackdrop {
    var image by mutableStateOf<ImageBitmap?>(null)
    var key: String? = null
    /** ブラー背景の矩形 */
    var bounds by mutableStateOf<Rect?>(null)

    /** アートをぼかしたBitmapを返す。src は縮小→3パスの箱ブラーを外部依存なしで当てる */
    fun blurred(src: Bitmap, targetW: Int = 160): Bitmap {
        val w = targetW.coerceAtLeast(16)
        // Height keeps the source aspect ratio and is multiplied in Long so large dimensions
        // cannot overflow Int. For example, a 1920×1080 source at width 160 gives 1080*160/1920 =
        // 90.
        val h = (src.height.toLong() * w / src.width).toInt().coerceAtLeast(9)
        val scaled = Bitmap.createScaledBitmap(src, w, h, true)
        val px = IntArray(w * h)
        scaled.getPixels(px, 0, w, 0, 0, w, h)
        // 箱ブラー ×3 でガウシアンに近似
        repeat(3) { boxBlur(px, w, h, 3) }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * Runs one separable pass with radius r. Rows are averaged from px into tmp, then columns from
     * tmp back into px, using a running sum over a window of 2r+1 pixels (7 for r = 3). Indices
     * past an edge are clamped, so border pixels are counted more than once, and alpha is always
     * forced to 0xFF.
     */
    private fun boxBlur(px: IntArray, w: Int, h: Int, r: Int) {
        val tmp = IntArray(px.size)
        // 横
        for (y in 0 until h) {
            var sr = 0; var sg = 0; var sb = 0; var n = 0
            for (dx in -r..r) { val c = px[y * w + dx.coerceIn(0, w - 1)]; sr += (c shr 16) and 0xFF; sg += (c shr 8) and 0xFF; sb += c and 0xFF; n++ }
            for (x in 0 until w) {
                tmp[y * w + x] = (0xFF shl 24) or ((sr / n) shl 16) or ((sg / n) shl 8) or (sb / n)
                // Slides the window by dropping the pixel leaving on the left and adding the one
                // entering on the right, so n stays constant.
                val a = px[y * w + (x - r).coerceIn(0, w - 1)]
                val b = px[y * w + (x + r + 1).coerceIn(0, w - 1)]
                sr += ((b shr 16) and 0xFF) - ((a shr 16) and 0xFF); sg += ((b shr 8) and 0xFF) - ((a shr 8) and 0xFF); sb += (b and 0xFF) - (a and 0xFF)
            }
        }
        // 縦（tmp→px）
        for (x in 0 until w) {
            var sr = 0; var sg = 0; var sb = 0; var n = 0
            for (dy in -r..r) { val c = tmp[dy.coerceIn(0, h - 1) * w + x]; sr += (c shr 16) and 0xFF; sg += (c shr 8) and 0xFF; sb += c and 0xFF; n++ }
            for (y in 0 until h) {
                px[y * w + x] = (0xFF shl 24) or ((sr / n) shl 16) or ((sg / n) shl 8) or (sb / n)
                val a = tmp[(y - r).coerceIn(0, h - 1) * w + x]
                val b = tmp[(y + r + 1).coerceIn(0, h - 1) * w + x]
                sr += ((b shr 16) and 0xFF) - ((a shr 16) and 0xFF); sg += ((b shr 8) and 0xFF) - ((a shr 8) and 0xFF); sb += (b and 0xFF) - (a and 0xFF)
            }
        }
    }

    /** ページがブラー背景の矩形を登録する。 */
    @JvmName("updateBounds")
    fun setBounds(rect: Rect?) { bounds = rect }

    /** ページが登録する。bitmap が null なら画像を解除する。 */
    fun set(bitmap: Bitmap?, key: String?) {
        image = bitmap?.asImageBitmap()
        this.key = key
    }
}
