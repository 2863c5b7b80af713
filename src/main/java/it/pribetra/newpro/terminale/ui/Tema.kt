/*
 * Defines the terminal's colors, touch height and text sizes; TemaTerminale wraps content in a
 * MaterialTheme that picks the light or dark scheme and applies the shared type scale. The color
 * constants are public, so screens can use them directly outside the scheme.
 */
package it.pribetra.newpro.terminale.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Brand red is both primary and error in the light scheme, and its darker shade fills
 * primaryContainer.
 */
val rossoNewPro = Color(0xFFC71831)
val RossoScuro = Color(0xFF9E1226)

val Fondo = Color(0xFFF5F6F8)
val Testo = Color(0xFF1F2430)
val TestoTenue = Color(0xFF667085)
val verde = Color(0xFF1BAF7A)
val ambra = Color(0xFFEDA100)

/** Altezza dei controlli da toccare. */
val altezzaTocco = 56.dp

private val Chiaro = lightColorScheme(
    primary = rossoNewPro,
    onPrimary = Color.White,
    primaryContainer = RossoScuro,
    onPrimaryContainer = Color.White,
    secondary = Color(0xFF2A78D6),
    background = Fondo,
    onBackground = Testo,
    surface = Color.White,
    onSurface = Testo,
    surfaceVariant = Color(0xFFE9ECF1),
    onSurfaceVariant = TestoTenue,
    error = rossoNewPro
)

/**
 * Roles not set here, such as secondary and surfaceVariant, take the darkColorScheme defaults
 * rather than the light scheme's values.
 */
private val Scuro = darkColorScheme(
    primary = Color(0xFFFF6B80),
    onPrimary = Color(0xFF2A0009),
    background = Color(0xFF14161A),
    onBackground = biancoSporco,
    surface = Color(0xFF1D2026),
    onSurface = biancoSporco,
    error = Color(0xFFFF6B80)
)

/**
 * Only these seven styles are overridden; every other style keeps its Material 3 default.
 */
private val Caratteri = Typography(
    displaySmall = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold),
    titleLarge = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 18.sp),
    bodyMedium = TextStyle(fontSize = 16.sp),
    labelLarge = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
)

/**
 * scuro defaults to the system dark setting, read during composition; passing it explicitly forces
 * one scheme whatever the device setting.
 */
@Composable
fun TemaTerminale(
    scuro: Boolean = isSystemInDarkTheme(),
    contenuto: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (scuro) Scuro else Chiaro,
        typography = Caratteri,
        content = contenuto
    )
}
