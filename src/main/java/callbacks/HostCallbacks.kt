package callbacks

import androidx.fragment.app.Fragment

/** The Activity that hosts the screens: a screen registers itself once its view is set up. */
interface HostCallbacks {
    fun register(fragment: Fragment)
}
