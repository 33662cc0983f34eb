/*
 * Gives a new holder on every call, whose only value is the given saved-state handle.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import parameter.ParametersHolder

class SingleParameterProvider(private val value: SavedStateHandle) :
    () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return ParametersHolder(mutableListOf(value))
    }
}
