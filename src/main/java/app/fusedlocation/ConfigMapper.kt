package app.fusedlocation

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R
import viewbinding.ViewBindingLookup

/** Merged class. As the map screen's GPS-off card: bind() gives the card and its message. */
class ConfigMapper {
    lateinit var root: CardView
    lateinit var message: TextView

    constructor(root: CardView, message: TextView) {
        this.root = root
        this.message = message
    }

    companion object {
        @JvmStatic
        fun bind(view: View): ConfigMapper {
            val message = ViewBindingLookup.findChildView<TextView>(view, R.id.message)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.message))
            return ConfigMapper(view as CardView, message)
        }
    }
}
