package geo;

/**
 * A location of the device, as a LocationProvider hands it out.
 */
public final class DeviceLocation {
}
