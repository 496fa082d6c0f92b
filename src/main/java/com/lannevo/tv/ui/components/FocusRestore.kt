package com.lannevo.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged

/** 保存済みキーを初期値に FocusMemory を記憶し、記憶中のキーを保存状態へ書き戻す */
@Composable
fun rememberFocusMemory(): FocusMemory {
    var saved by rememberSaveable { mutableStateOf<String?>(null) }
    // Created once per composition lifetime. The restored key seeds it, so focus memory survives
    // recreation.
    val mem = remember { FocusMemory(saved) }
    // Runs on every recomposition and copies the current key into saveable state only when it
    // differs.
    if (mem.key != saved) saved = mem.key
    return mem
}

/** 記憶キーと一致するタイルに requester を付け、フォーカス変化で記憶キーを更新する */
fun Modifier.rememberFocus(mem: FocusMemory, key: String): Modifier {
    val isMe = mem.key == key
    val base = this.then(if (isMe) Modifier.focusRequester(mem.requester) else Modifier)
    return base.onFocusChanged { s ->
        if (s.isFocused) { mem.key = key; mem.focusedNow = true }
        else if (mem.key == key) mem.focusedNow = false
    }
}

/**
 * requestFocus を遅延を挟みながら繰り返す。
 * isFocused があれば 30ms 後に実際に当たったかを確認し、無ければ 600ms 以降の遅延後に requestFocus が通った時点で true を返す。
 * 最後までダメなら isFocused の結果（無ければ false）を返す。
 */
suspend fun FocusRequester.requestFocusRetry(isFocused: (() -> Boolean)? = null): Boolean {
    for (d in longArrayOf(0, 120, 200, 300, 400, 600, 800, 1000)) {
        if (d > 0) kotlinx.coroutines.delay(d)
        // A throw, such as a requester not yet attached, counts as a failed attempt.
        val ok = try { requestFocus(); true } catch (_: Throwable) { false }
        if (ok && isFocused != null) {
            kotlinx.coroutines.delay(30)
            if (isFocused()) return true
        } else if (ok && isFocused == null && d >= 600) {
            return true
        }
    }
    // Worst case is about 3.4s of delays, plus 30ms per checked success.
    return isFocused?.invoke() ?: false
}

/** [requestFocusRetry] with the requester passed first, as the screens call it. */
@JvmName("requestFocusRetryOf")
suspend fun requestFocusRetry(requester: FocusRequester, isFocused: (() -> Boolean)? = null): Boolean =
    requester.requestFocusRetry(isFocused)

/** [rememberFocus] with the modifier passed first, as some screens call it. */
@JvmName("rememberFocusOf")
fun rememberFocus(modifier: Modifier, mem: FocusMemory, key: String): Modifier = modifier.rememberFocus(mem, key)
