package com.lannevo.tv.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

/** 현재 화면이 TV 모드인지 여부. */
val LocalIsTv: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** Le même local, sous le nom que HomeTab lit. */
@get:JvmName("localIsTvAlias") val localIsTv: ProvidableCompositionLocal<Boolean> get() = LocalIsTv

/**
 * 실제 TV 하드웨어 판정 — "이 기기가 TV인가".
 *  - UiModeManager의 현재 모드가 TV이거나,
 *  - 리넌백 시스템 피처를 갖고 있거나,
 *  - 터치스크린이 없으면 TV로 본다.
 */
fun isTelevision(context: Context): Boolean {
    // as? yields null when the service is unavailable, so detection falls through to the
    // package-manager checks instead of throwing.
    val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (uiMode != null && uiMode.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
    val pm = context.packageManager
    if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return true
    // Any device reporting no touchscreen feature is counted as TV, whatever its UI mode.
    if (!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) return true
    return false
}

/**
 * 명시 모드 + 자동 판정으로 TV 여부를 결정한다.
 *  - mode가 "tv"/"mobile"이면 거기 고정.
 *  - 그 외(자동): 실제 TV 하드웨어면 TV, 아니면 폭 900dp 이상의 가로 화면이면서
 *    터치스크린이 없을 때만 TV.
 */
@Composable
fun rememberIsTv(mode: String?): Boolean {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // "tv" forces true and "mobile" forces false; null or any other string uses automatic
    // detection.
    return mode == "tv" || (mode != "mobile" &&
        (isTelevision(context) ||
            (config.screenWidthDp >= 900 && config.screenWidthDp > config.screenHeightDp &&
                !context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))))
}
