package app.fusedlocation;

/**
 * The location API: its client key and the builder of its client.
 */
public final class LocationApis {
    private LocationApis() {
    }

    public static final i4.Api.ClientKey clientKey = new i4.Api.ClientKey();

    public static final i4.Api api = new i4.Api("LocationServices.API", LocationClient::new, clientKey);
}
