package pro.rnds.appeals

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import pro.rnds.appeal.fragments.auth.FR_AuthScreen
import java.io.File

/**
 * The app's start on this host: the stub server, then BGApplication and MainActivity as a device
 * would start them. Prints the texts on the screen and writes target/start-screen.png. Left out of
 * the plain test run; README gives the command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val a = launch()
        idleUntil("start screen") { a.shown<FR_AuthScreen>()?.view != null }
        println("Screen texts: " + a.texts())
        val root = a.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}
