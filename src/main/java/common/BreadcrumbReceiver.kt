package common

/** Takes analytics events as breadcrumbs for the registered sink: JobSpecCodec's breadcrumb role. */
typealias BreadcrumbReceiver = app.fusedlocation.JobSpecCodec
