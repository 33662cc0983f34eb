package telephony

typealias ServiceWrapper = TelephonyInfoFactory
