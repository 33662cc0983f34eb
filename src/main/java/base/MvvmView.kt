package base

import androidx.lifecycle.ViewModel

/** A state the view renders. */
interface UiState

/** A one-off action the view carries out. */
interface UiAction

/** A view driven by its view model's states and actions. */
interface MvvmView {
    val viewModel: BaseViewModel

    fun renderState(viewState: UiState)

    fun handleViewAction(viewAction: UiAction)
}

/**
 * Hands states and actions to the attached view; while no view is attached they wait, in order,
 * until one is.
 */
abstract class BaseViewModel : ViewModel() {
    private var view: MvvmView? = null
    private val pending = ArrayList<Any>()

    fun attach(view: MvvmView) {
        this.view = view
        val queued = ArrayList(pending)
        pending.clear()
        queued.forEach { deliver(view, it) }
    }

    fun detach() {
        view = null
    }

    fun emitState(state: UiState) = emit(state)

    fun emitAction(action: UiAction) = emit(action)

    private fun emit(item: Any) {
        val view = view
        if (view == null) pending.add(item) else deliver(view, item)
    }

    private fun deliver(view: MvvmView, item: Any) {
        if (item is UiState) view.renderState(item) else view.handleViewAction(item as UiAction)
    }
}
