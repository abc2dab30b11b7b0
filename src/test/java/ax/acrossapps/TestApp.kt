package ax.acrossapps

import android.app.Application
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric

/**
 * The host's part: Robolectric creates no content provider from the manifest, so this creates
 * Picasso's provider as Android would before the app's activities run.
 */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }
}
