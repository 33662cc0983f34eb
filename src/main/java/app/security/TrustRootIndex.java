package app.security;

import java.security.cert.X509Certificate;

/** Index of trusted certificates. */
public interface TrustRootIndex {
    /** The trusted certificate that signed cert, or null. */
    X509Certificate findIssuer(X509Certificate cert);
}
