package viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindingLookup {
    /** The first view with this id below root (root itself left out), or null. */
    fun <T : View> findChildView(root: View, id: Int): T? {
        if (root !is ViewGroup) {
            return null
        }
        for (i in 0 until root.childCount) {
            val view = root.getChildAt(i).findViewById<T>(id)
            if (view != null) {
                return view
            }
        }
        return null
    }
}
