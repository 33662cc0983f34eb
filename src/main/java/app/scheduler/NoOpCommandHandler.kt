/*
 * Runs commands from a plain Bundle that leaves nothing to release afterwards, so finish does
 * nothing.
 */
package app.scheduler

import android.annotation.SuppressLint
import android.os.Bundle
import device.info.ServiceLocator

@SuppressLint("NewApi")
class NoOpCommandHandler(
    serviceLocator: ServiceLocator
) : CommandHandler<NoOpCommandHandler.BundleCommandParameters>(serviceLocator) {
    /**
     * Passes the bundle unchanged as the command's arguments.
     */
    class BundleCommandParameters(bundle: Bundle) : CommandParameters(bundle)

    override fun finish(commandParameters: BundleCommandParameters) {
        // Nothing to release once a command completes
    }
}
