package geo;

/**
 * The state of a LocationProvider.
 */
public final class ConnectionChangedTriggerType {
}
