package injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import scope.KoinScope
import viewmodel.ViewModelFactory
import kotlin.reflect.KClass

/** The view model of a store, built from the scope's definitions the first time it is asked for. */
object ViewModelResolver {
    fun <T : ViewModel> resolve(clazz: KClass<T>, store: ViewModelStore, extras: CreationExtras, scope: KoinScope): T =
        ViewModelProvider(store, ViewModelFactory(clazz, scope, null, null), extras)[clazz.java]
}
