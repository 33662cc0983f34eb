/*
 * Wraps a parameter provider so that each call returns its holder with the saved-state handle
 * added to the end of the values.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import parameter.ParametersHolder

class ParameterAppender(
    private val parametersProvider: () -> ParametersHolder,
    private val valueToAdd: SavedStateHandle
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        val params = parametersProvider()
        params.values.add(valueToAdd)
        return params
    }
}
