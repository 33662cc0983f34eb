/*
 * Keeps one broadcast receiver per receiver type and registers it with the application context. A
 * trigger's state is mapped to a receiver type. `registerTrigger` then reuses the receiver stored
 * in the repository for that type, or creates one through the factory, stores it and registers it
 * with the system. `unregisterTrigger` removes the stored receiver and unregisters it from the
 * context. Both methods lock on the repository, so one call's lookup and update never interleave
 * with another's.
 */
package app.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import app.broadcast.BaseReceiver
import app.broadcast.IntentFilterHolder
import app.monitor.BroadcastReceiverRepository
import app.factory.BroadcastReceiverFactory
import app.mapper.ReceiverTypeMapper
import app.monitor.Trigger
import app.storage.ReceiverBinder
import app.trigger.TriggerKind

/**
 * The context is kept as a plain Context, and the repository is used only through its
 * ReceiverBinder view.
 */
class BroadcastReceiverManager(
    context: Application,
    val broadcastReceiverFactory: BroadcastReceiverFactory,
    broadcastReceiverRepository: BroadcastReceiverRepository,
    val receiverTypeMapper: ReceiverTypeMapper,
    val commonReceivers: List<ReceiverHolder>,
) {
    val context: Context = context
    val receiverRepository: ReceiverBinder = broadcastReceiverRepository
    val lock = Any()

    /**
     * The receiver must also implement IntentFilterHolder, or the cast throws ClassCastException.
     * The filter it returns decides which broadcasts it gets. Registration uses the application
     * context, and an IllegalArgumentException from it is swallowed, so the caller sees no
     * failure.
     */
    fun registerReceiver(receiver: BroadcastReceiver) {
        val filterHolder = receiver as IntentFilterHolder

        try {
            context.applicationContext.registerReceiver(receiver, filterHolder.intentFilter())
        } catch (ignore: IllegalArgumentException) {
            ignore.toString()
        }
    }

    fun registerTrigger(trigger: Trigger) {
        synchronized(receiverRepository) {
            val triggerKind: TriggerKind = trigger.getState()
            // Find the receiver type for the trigger
            val type = receiverTypeMapper.toReceiverType(triggerKind)
            type.toString()
            triggerKind.toString()

            // Trigger kinds with no receiver type register nothing.
            if (type != null) {
                // Example: two triggers whose kinds map to the same type. The first creates,
                // stores and registers a receiver. The second finds it here and changes nothing,
                // so each type has one system registration.
                var receiver = receiverRepository.getReceiver(type)
                // Reuse the receiver if one is already registered, else create a new one
                val registered = receiver != null
                receiver = receiver ?: broadcastReceiverFactory.createReceiver(type)
                if (!registered) {
                    receiverRepository.registerReceiver(type, receiver)
                    registerReceiver(receiver)
                }
            }
        }
    }

    /**
     * The repository entry is removed before the system unregistration. A repeated call for the
     * same type finds no receiver and does nothing. This method does not check whether other
     * triggers still use the type; TriggerManager makes that check before calling it.
     */
    fun unregisterTrigger(trigger: Trigger) {
        synchronized(receiverRepository) {
            val type = receiverTypeMapper.toReceiverType(trigger.getState())
            if (type != null) {
                val receiver = receiverRepository.getReceiver(type)
                if (receiver != null) {
                    receiverRepository.unregisterReceiver(type)
                    try {
                        context.applicationContext.unregisterReceiver(receiver)
                    } catch (ignore: IllegalArgumentException) {
                        ignore.toString()
                    }
                } else {
                    trigger.getState().toString()
                }
            }
        }
    }

    /**
     * Pairs a receiver with an integer priority and exposes the receiver as a plain
     * BroadcastReceiver.
     */
    class ReceiverHolder(
        receiver: BaseReceiver,
        val priority: Int
    ) {
        val receiver: BroadcastReceiver = receiver
    }

}
