package androidx.fragment.app

/** The data-usage limits repository that JobConfigProvider may be built with. */
class p0_2
