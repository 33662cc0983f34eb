// Stand-in for Google Maps' MapView (the Play services app is absent): keeps one GoogleMap, answers
// getMapAsync on the main thread, and draws the map's markers as dots around the camera target.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

class MapView(context: Context) : View(context) {
    private val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(211, 47, 47) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(232, 240, 224))
        val camera = map.cameraPosition
        // pixels per degree at this zoom (256 px show the world at zoom 0)
        val scale = 256.0 * Math.pow(2.0, camera.zoom.toDouble()) / 360.0 * resources.displayMetrics.density
        for (marker in map.markers) {
            val x = width / 2 + (marker.position.longitude - camera.target.longitude) * scale
            val y = height / 2 - (marker.position.latitude - camera.target.latitude) * scale
            canvas.drawCircle(x.toFloat(), y.toFloat(), 8 * resources.displayMetrics.density, paint)
        }
    }
}
