/*
 * Indexes trusted certificates by subject name so that an issuer can be found for a certificate.
 * The constructor groups certificates sharing a subject into insertion-ordered sets. findIssuer
 * looks up the set for the certificate's issuer name and returns the first member whose public key
 * verifies the signature, or null.
 */
package app.security;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class TrustedCertificateIndex implements TrustRootIndex {
    public final LinkedHashMap<X500Principal, Set<X509Certificate>> certificatesBySubject
            = new LinkedHashMap<>();

    public TrustedCertificateIndex(X509Certificate... trustedCertificates) {
        for (X509Certificate certificate : trustedCertificates) {
            X500Principal principal = certificate.getSubjectX500Principal();
            Set<X509Certificate> set = certificatesBySubject.get(principal);
            if (set == null) {
                set = new LinkedHashSet<>(1);
                certificatesBySubject.put(principal, set);
            }
            // Equal certificates collapse into one set entry, so a duplicate argument is kept
            // once; the set's order decides which candidate findIssuer tries first.
            set.add(certificate);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate cert) {
        X500Principal principal = cert.getIssuerX500Principal();
        Set<X509Certificate> set = certificatesBySubject.get(principal);
        if (set == null) {
            return null;
        }
        for (X509Certificate authority : set) {
            PublicKey publicKey = authority.getPublicKey();
            try {
                cert.verify(publicKey);
                return authority;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Map and set equality ignore insertion order, so indexes built from the same certificates
        // in different orders compare equal.
        return other instanceof TrustedCertificateIndex
                && ((TrustedCertificateIndex) other).certificatesBySubject.equals(
                certificatesBySubject);
    }

    @Override
    public int hashCode() {
        return certificatesBySubject.hashCode();
    }
}
