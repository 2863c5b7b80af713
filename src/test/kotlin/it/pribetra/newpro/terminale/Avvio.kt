package it.pribetra.newpro.terminale

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does (MainActivity, launched by Robolectric), leaves a picture of the
 * first screen in target/avvio.png and prints the texts it shows. Not a test: the README's start
 * command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Avvio {
    @get:Rule
    val regola = createAndroidComposeRule<MainActivity>()

    @Test
    fun avvia() {
        regola.waitForIdle()
        val vista = regola.activity.window.decorView
        val immagine = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(immagine))
        File("target/avvio.png").outputStream().use { immagine.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val conTesto = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        regola.onAllNodes(conTesto, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
        println("Immagine della prima schermata: target/avvio.png")
    }
}
