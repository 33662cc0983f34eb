package tasks

/** A finished location request: its location, or the exception it failed with. */
interface LocationTask {
    val isSuccessful: Boolean
    val result: Any?
    val exception: Exception?
}

fun interface OnLocationTaskCompleteListener {
    fun onLocationComplete(task: LocationTask)
}
