/*
 * Starts the app on the map statistics screen and keeps whichever fragment last registered itself
 * through HostCallbacks.
 */
package meteor.test.and.grade.internet.connection.speed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import callbacks.HostCallbacks
import ui.map.MapStatsFragment

/** The launcher Activity: hosts the app's screens. */
class MainActivity : FragmentActivity(), HostCallbacks {

    /** The screen that registered itself last. */
    var screen: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs only on a fresh start. After recreation the fragment manager restores the map
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, MapStatsFragment()).commit()
        }
    }

    override fun register(fragment: Fragment) {
        screen = fragment
    }
}
