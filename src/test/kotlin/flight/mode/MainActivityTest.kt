/*
 * Renders a new install's first screen on a fixed 360×640 dp xhdpi device with native graphics. It
 * checks that the email field is shown and saves the screen as a PNG.
 */
package flight.mode

import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.graphics.asAndroidBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest : AppTestSupport() {
    /** The README's start command runs this: a new install opens on sign-in; its picture is kept. */
    @Test
    fun newInstallStartsOnSignInWithEmailField() {
        launch()
        tag("email").assertIsDisplayed()
        // The path is relative to the test's working directory. Parent folders are made so the
        // write does not fail.
        val file = File("target/screens/start.png").apply { parentFile.mkdirs() }
        file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
