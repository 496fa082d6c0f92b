/*
 * Puts a preview key handler in front of combinedClickable so remote keys and touch reach the same
 * click and long-click callbacks. The handler sees each key event first, and returning true hides
 * that event from the clickable. A select press therefore either passes through to become a normal
 * click or is held back and turned into onLongClick on release. longFired and downTime carry one
 * press's state from its first KeyDown through its repeats to its KeyUp.
 */
package com.lannevo.tv.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.combinedClickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * タイルのクリック＋長押し共通修飾子。
 * - Menu キーの押下は即座に長押し扱いで onLongClick を一度だけ呼ぶ（リピートは消費のみ）。
 * - 中央/Enter のリピート中、長押しフラグ0x80が立つか押下から500ms以上経過したら長押しを確定し、
 *   キーアップ時に onLongClick を発火する。
 * - タッチ／マウスは combinedClickable 経由。
 */
@Composable
fun Modifier.clickAndLongPress(
    onLongClick: () -> Unit,
    onClick: () -> Unit
): Modifier {
    val longFired = remember { mutableStateOf(false) }
    // Holds the wall-clock time of the first down. For example, a down at 1000 and a repeat at
    // 1520 give 520 ≥ 500, so the press counts as long.
    val downTime = remember { mutableLongStateOf(0L) }  // 長押し検知用（経過時間計算）
    return this
        .onPreviewKeyEvent { event ->
            val ne = event.nativeKeyEvent
            val isSelect = event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
            when {
                // Menu ボタンは即時の長押し扱い
                event.type == KeyEventType.KeyDown && event.key == Key.Menu -> { if (ne.repeatCount == 0) onLongClick(); true }
                // 中央/Enter ダウン: 初回は押下時刻を記録して通し、リピートは長押し判定したうえで消費する
                event.type == KeyEventType.KeyDown && isSelect -> {
                    if (ne.repeatCount == 0) {
                        downTime.longValue = System.currentTimeMillis()
                        longFired.value = false
                        false  // click を発火させるため通して消費しない
                    } else {
                        val longPressFlag = (ne.flags and KeyEvent.FLAG_LONG_PRESS) != 0
                        if (!longFired.value && (longPressFlag || System.currentTimeMillis() - downTime.longValue >= 500L)) {
                            longFired.value = true
                        }
                        // Repeats are always consumed, so the clickable never sees them.
                        true
                    }
                }
                // 中央/Enter アップ: 長押し確定済みなら onLongClick を発火して消費、未確定なら combinedClickable に任せる
                event.type == KeyEventType.KeyUp && isSelect -> {
                    // The flag is cleared before the callback so the next press starts fresh.
                    // Consuming the up keeps the clickable from also sending onClick.
                    if (longFired.value) { longFired.value = false; onLongClick(); true } else false
                }
                else -> false
            }
        }
        .combinedClickable(
            onLongClick = onLongClick,
            onClick = onClick
        )
}

/** 長押しを [onLongPress] と呼ぶ画面向けの同じ修飾子。null なら長押しは何もしない。 */
@JvmName("clickAndLongPressNamed")
@Composable
fun Modifier.clickAndLongPress(onLongPress: (() -> Unit)?, onClick: () -> Unit): Modifier =
    clickAndLongPress(onLongClick = onLongPress ?: {}, onClick = onClick)
