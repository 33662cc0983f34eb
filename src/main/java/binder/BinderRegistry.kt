package binder

/** A registry of binders that the job factory may be built with. */
class BinderRegistry
