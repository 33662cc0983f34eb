package locator

typealias DeviceHardware = device.info.DeviceIdentifiers
typealias DeviceSettings = device.info.ContentProviderInfo
typealias DeviceInstallationFactory = device.info.DeviceInfoProvider
