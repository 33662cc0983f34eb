package app.speedtest

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R
import viewbinding.ViewBindingLookup

/**
 * Merged class. As the map screen's no-permission card: bind() gives the card, its message and
 * button. As a request (RequestFactory): entries bound by key, with a flag per key that was set
 * through a RequestFactory.
 */
class NoPermissionBinding {
    lateinit var root: CardView
    lateinit var message: TextView
    lateinit var button: Button

    val entries = HashMap<String?, BindingEntry?>()

    @JvmField
    val flags: MutableMap<String?, Boolean> = HashMap()

    constructor()

    constructor(root: CardView, message: TextView, button: Button) {
        this.root = root
        this.message = message
        this.button = button
    }

    fun copy(): NoPermissionBinding {
        val copy = NoPermissionBinding()
        copy.entries.putAll(entries)
        copy.flags.putAll(flags)
        return copy
    }

    fun put(key: String?, entry: BindingEntry?) {
        entries[key] = entry
    }

    fun bind(key: String?, entry: BindingEntry?) {
        put(key, entry)
        flags[key] = true
    }

    companion object {
        @JvmStatic
        fun bind(view: View): NoPermissionBinding {
            var id = R.id.message
            val message = ViewBindingLookup.findChildView<TextView>(view, id)
            if (message != null) {
                id = R.id.button
                val button = ViewBindingLookup.findChildView<Button>(view, id)
                if (button != null) {
                    return NoPermissionBinding(view as CardView, message, button)
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
