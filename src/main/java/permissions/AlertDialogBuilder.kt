package permissions

import permissionhost.FragmentHost

/** A permission request: what to ask for, and the rationale dialog's texts and theme. */
class AlertDialogBuilder(
    val host: FragmentHost,
    val permissions: Array<String>,
    val requestCode: Int,
    val rationale: String,
    val positiveButton: String,
    val negativeButton: String,
    val theme: Int,
)
