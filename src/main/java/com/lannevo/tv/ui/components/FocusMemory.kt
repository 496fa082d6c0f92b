package com.lannevo.tv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * 포커스 복원용 식별자와 [FocusRequester] 묶음.
 * [key]가 있을 때만 복원을 시도하고, [focusedNow]로 실제 포커스 여부를 추적한다.
 */
class FocusMemory(initial: String?) {
    /**
     * key is Compose state, so changing it recomposes readers. Null disables both restore paths.
     */
    var key by mutableStateOf(initial)
    val requester = FocusRequester()
    var focusedNow by mutableStateOf(false)

    /** 키가 있고 requestFocus가 예외 없이 끝나면 true. */
    fun restore(): Boolean {
        if (key == null) return false
        // runCatching turns an exception from requestFocus into false instead of letting it
        // propagate.
        return runCatching { requester.requestFocus() }.isSuccess
    }

    /** [requestFocusRetry]로 재시도하며, 성공 여부는 [focusedNow]로 판단한다. 키가 없으면 false. */
    suspend fun restoreRetry(): Boolean {
        if (key == null) return false
        // Success is read from focusedNow, which must be updated elsewhere from focus events.
        return requestFocusRetry(requester, { focusedNow })
    }
}
