/*
 * Builds view models by resolving viewModelClass from the given scope, passing a parameter
 * provider that includes a SavedStateHandle when the class needs one. The framework must call the
 * CreationExtras overload of create; the other overload always throws.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import binding.BindingToken
import parameter.ParametersHolder
import scope.KoinScope

/**
 * Factory to build a viewModelDefinition instance
 */
class ViewModelFactory(
    private val viewModelClass: KClass<out ViewModel>,
    private val scope: KoinScope,
    private val qualifier: BindingToken?,
    private val parametersProvider: (() -> ParametersHolder)?,
) : ViewModelProvider.Factory {

    /**
     * Checked once at construction using only the first constructor that reflection reports; any
     * SavedStateHandle parameter sets it.
     */
    private val hasSavedStateHandle = viewModelClass.java.constructors[0].parameterTypes.any {
        it == SavedStateHandle::class.java
    }

    override fun <T1 : ViewModel> create(modelClass: Class<T1>, extras: CreationExtras): T1 {
        // When a handle is needed, it is appended after the caller's parameters, or becomes the
        // only parameter; otherwise the caller's provider, possibly null, passes through
        // unchanged.
        val parametersProvider = if (hasSavedStateHandle) {
            val savedStateHandle = extras.createSavedStateHandle()
            parametersProvider?.let {
                ParameterAppender(parametersProvider, savedStateHandle)
            } ?: SingleParameterProvider(savedStateHandle)
        } else {
            parametersProvider
        }

        return scope.get(
            parameters = parametersProvider,
            clazz = viewModelClass,
            qualifier = qualifier
        ) as T1
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    }
}
