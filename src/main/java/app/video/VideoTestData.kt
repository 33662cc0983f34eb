package app.video

import android.os.Parcel
import android.os.Parcelable

/** A video test's playback as it crosses to the video test service: source, start-up delay and elapsed ms, events. */
class VideoTestData(val sourceId: String?, val startupDelayMs: Long, val elapsedMs: Long, val events: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sourceId)
        dest.writeLong(startupDelayMs)
        dest.writeLong(elapsedMs)
        dest.writeString(events)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoTestData> {
            override fun createFromParcel(source: Parcel) =
                VideoTestData(source.readString(), source.readLong(), source.readLong(), source.readString() ?: "")

            override fun newArray(size: Int): Array<VideoTestData?> = arrayOfNulls(size)
        }
    }
}
