package com.lannevo.tv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.LiveChannel
import com.lannevo.tv.ui.components.LannevoImage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

private val clockFmt = DateTimeFormatter.ofPattern("HH:mm")

/** Heure locale "HH:mm" d'un instant EPG (secondes unix). */
fun epochToTime(epochSecs: Long): String =
    clockFmt.format(Instant.ofEpochSecond(epochSecs).atZone(ZoneId.systemDefault()))

/** Secondes unix courantes, rafraîchies toutes les 30 s pour faire avancer le direct. */
@Composable
fun rememberNowSeconds(): Long {
    var now by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    LaunchedEffect(Unit) {
        while (true) { delay(30_000); now = System.currentTimeMillis() / 1000 }
    }
    return now
}

/** Logo d'une chaîne (index des logos, sinon l'icône du serveur), ou son initiale. */
@Composable
fun ChannelLogo(channel: LiveChannel, modifier: Modifier = Modifier) {
    LannevoImage(LannevoApp.repo.logoFor(channel), modifier, ContentScale.Fit, channel.name, fallbackLetter = true)
}
