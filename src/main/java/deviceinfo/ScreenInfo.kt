package deviceinfo

typealias ScreenInfo = hardware.ScreenInfo
