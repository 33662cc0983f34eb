package app.callbacks

/** A callback that can say which object it acts for. */
interface TargetAware {
    fun getTarget(owner: TargetProvider?): Any
}

/** The owner that asks a callback for its target. */
interface TargetProvider
