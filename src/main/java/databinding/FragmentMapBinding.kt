package databinding

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.fusedlocation.ConfigMapper
import app.speedtest.NoPermissionBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The views of layout fragment_map that the map screen uses. */
class FragmentMapBinding(
    val root: RelativeLayout,
    val fabLocation: FloatingActionButton,
    val layoutGpsSwitchedOn: ConfigMapper,
    val layoutNoPermission: NoPermissionBinding,
    val layoutTopStats: TopStatsBinding,
    val mapContainerLayout: LinearLayoutCompat,
    val tvAllResults: TextView,
    val tvBestResult: TextView,
    val tvWorstResult: TextView,
)

/** The value views of the top stats. */
class TopStatsBinding(
    val percentCellValue: TextView,
    val percentWifiValue: TextView,
    val placesValue: TextView,
    val testsValue: TextView,
)
