package dispatch

/** Makes the dispatcher that runs work on a given thread; loaded as a service (MiscUtils.loadServices). */
interface DispatcherFactory
