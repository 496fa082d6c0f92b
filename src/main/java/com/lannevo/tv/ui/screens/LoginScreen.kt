/*
 * Shows the login form for an Xtream server and signs in through LannevoApp.repo. Three saveable
 * fields feed connect(), which checks them, sets busy and launches the login in the composition's
 * coroutine scope. On success it calls onConnected, and an XtreamException puts its message in
 * error. busy is reset once the attempt ends, and busy and error drive the button label and the
 * message under the fields.
 */
package com.lannevo.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lannevo.tv.LannevoApp
import com.lannevo.tv.data.XtreamException
import com.lannevo.tv.ui.components.AmbientBackground
import com.lannevo.tv.ui.components.BrandMark
import com.lannevo.tv.ui.components.GlassBox
import com.lannevo.tv.ui.components.GlassButton
import com.lannevo.tv.ui.theme.LannevoColors
import kotlinx.coroutines.launch

/** Connexion à un serveur Xtream : serveur, identifiant, mot de passe. */
@Composable
fun LoginScreen(onConnected: () -> Unit) {
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the entered values, the error and the busy flag when the activity is
    // recreated.
    var server by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    var busy by rememberSaveable { mutableStateOf(false) }

    fun connect() {
        // Ignores further presses while a login request is still running.
        if (busy) return
        // An empty field is refused before any request reaches the server.
        if (server.isBlank() || username.isBlank() || password.isEmpty()) {
            // A server or username made only of whitespace ends here. A password made of spaces
            // passes, because the password is only checked with isEmpty.
            error = "Renseigne le serveur, l'identifiant et le mot de passe"
            return
        }
        // Clearing error first removes the previous failure message while the new attempt runs.
        busy = true; error = null
        // The scope belongs to this composition, so leaving the screen cancels a login that is
        // still pending.
        scope.launch {
            try {
                LannevoApp.repo.login(server, username, password)
                // Reached only when login returns without throwing.
                onConnected()
            } catch (e: XtreamException) {
                // Only XtreamException becomes a message, and a null message leaves no error
                // shown. Other exceptions are not caught here.
                error = e.message
            } finally {
                // Runs on success, failure and cancellation, so the button returns from its busy
                // label whenever the attempt ends.
                busy = false
            }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AmbientBackground()
        GlassBox(RoundedCornerShape(24.dp), Modifier.widthIn(max = 460.dp).padding(24.dp)) {
            // Scrolls so the fields and the button stay reachable on short screens or with the
            // keyboard open.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(28.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                BrandMark(full = true, size = 56.dp)
                Text("Connexion à ton serveur", color = LannevoColors.text, style = MaterialTheme.typography.titleLarge)
                LoginField("Serveur (http://hôte:port)", server, KeyboardType.Uri) { server = it }
                LoginField("Identifiant", username, KeyboardType.Text) { username = it }
                LoginField("Mot de passe", password, KeyboardType.Password, secret = true) { password = it }
                error?.let { Text(it, color = LannevoColors.danger, style = MaterialTheme.typography.bodyMedium) }
                GlassButton(label = if (busy) "Connexion…" else "Se connecter", modifier = Modifier.fillMaxWidth(), primary = true) { connect() }
            }
        }
    }
}

/**
 * secret masks the typed characters; the keyboard type is only a hint to the input method.
 */
@Composable
private fun LoginField(label: String, value: String, type: KeyboardType, secret: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = type),
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
    )
}
