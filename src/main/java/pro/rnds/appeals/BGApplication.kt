/*
 * Prepares the application process. It installs MultiDex, loads server settings from this context,
 * completes Application startup and then sets the map SDK key.
 */
package pro.rnds.appeals

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.yandex.mapkit.MapKitFactory
import pro.rnds.core.api.ServerSettings

class BGApplication : MultiDexApplication() {

    /**
     * attachBaseContext runs before onCreate, so secondary dex classes are available from the
     * first line of onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this);
    }

    override fun onCreate() {
        MultiDex.install(this)
        ServerSettings.loadSettings(this)
        ApplicationNetwork()
        super.onCreate()
        MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
    }

}
