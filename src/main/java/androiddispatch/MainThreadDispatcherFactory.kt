package androiddispatch

import dispatch.DispatcherFactory

/** The dispatcher factory for Android's main thread. */
class MainThreadDispatcherFactory : DispatcherFactory
