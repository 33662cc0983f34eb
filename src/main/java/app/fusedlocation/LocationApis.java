package app.fusedlocation;

/**
 * The location API: its client key and the builder of its client.
 */
public final class LocationApis {
    private LocationApis() {
    }

    public static final i4.a_2.f_2 clientKey = new i4.a_2.f_2();

    public static final i4.a_2 api = new i4.a_2("LocationServices.API", LocationClient::new, clientKey);
}
