package app.telephony

typealias CellInfoProvider = telephony.CellInfoProvider
