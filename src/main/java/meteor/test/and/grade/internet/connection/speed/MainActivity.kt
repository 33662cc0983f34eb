package meteor.test.and.grade.internet.connection.speed

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** The launcher Activity: hosts the app's screens. */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
