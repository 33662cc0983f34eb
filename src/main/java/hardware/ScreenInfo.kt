package hardware

import android.view.WindowManager

/** The device's screen, read through its window manager. */
class ScreenInfo(val windowManager: WindowManager)
