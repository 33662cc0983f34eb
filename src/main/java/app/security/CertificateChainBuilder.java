/*
 * Builds a verified certificate path from a peer-supplied chain up to a certificate held in a
 * TrustRootIndex. Starting from the first certificate of the chain, buildChain repeatedly asks the
 * index for a trusted issuer of the newest link. When the index has none, it takes from the
 * remaining supplied certificates the one whose subject matches the issuer name and whose key
 * verifies the signature. It returns the path in leaf-to-root order or throws
 * SSLPeerUnverifiedException.
 */
package app.security;

import app.callbacks.ChainCleaner;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainBuilder extends ChainCleaner {
    public final TrustRootIndex trustAnchors;

    public CertificateChainBuilder(TrustRootIndex trustAnchors) {
        this.trustAnchors = trustAnchors;
    }

    @Override
    public List buildChain(String hostname, List chain) throws SSLPeerUnverifiedException {
        // Copying into a deque lets each matched signer be removed, so no supplied certificate is
        // used twice; an empty chain makes removeFirst throw NoSuchElementException.
        final Deque<X509Certificate> queue = new ArrayDeque<>(chain);
        final List<X509Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());

        // Set once a trusted but not self-signed certificate is reached; after that, running out
        // of signers ends in success instead of failure.
        boolean foundAnchor = false;
        // Follow issuers up to a trusted, self-signed certificate (at most 9 signers)
        for (int i = 0; i < 9; i++) {
            final X509Certificate toVerify = result.get(result.size() - 1);
            final X509Certificate trustedCert = trustAnchors.findIssuer(toVerify);
            if (trustedCert != null) {
                // Don't add the anchor again when the leaf itself is trusted
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                // Check that the trusted cert is self-signed
                if (trustedCert.getIssuerDN().equals(trustedCert.getSubjectDN())
                        && verifySignature(trustedCert, trustedCert.getPublicKey())) {
                    return result;
                }
                foundAnchor = true;
                // Otherwise keep going
            } else {
                // Find the cert in the remaining certs which signed toVerify
                boolean foundNext = false;
                for (Iterator<X509Certificate> iterator = queue.iterator(); iterator.hasNext(); ) {
                    final X509Certificate signingCert = iterator.next();
                    // Both the name match and the signature check must pass, so a certificate with
                    // the right subject but a different key is skipped.
                    if (toVerify.getIssuerDN().equals(signingCert.getSubjectDN())
                            && verifySignature(toVerify, signingCert.getPublicKey())) {
                        iterator.remove();
                        result.add(signingCert);
                        foundNext = true;
                        break;
                    }
                }
                if (!foundNext) {
                    if (foundAnchor) {
                        // The path already reaches a trusted anchor, so it is returned ending at
                        // or past that anchor even though no self-signed root was found.
                        return result;
                    }
                    // We couldn't build up a full chain up to a trusted certificate
                    throw new SSLPeerUnverifiedException(
                            "Failed to find a trusted cert that signed " + toVerify);
                }
            }
        }
        // Each pass appends at most one certificate, so reaching here means nine passes without
        // ending at a self-signed trusted certificate.
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /**
     * Reports whether signingKey verifies the signature on toVerify, turning any
     * GeneralSecurityException into false instead of propagating it.
     */
    private static boolean verifySignature(X509Certificate toVerify, PublicKey signingKey) {
        try {
            toVerify.verify(signingKey);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Equality and hashCode depend only on trustAnchors, so builders over equal indexes are
     * interchangeable as map or set keys.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof CertificateChainBuilder
                && ((CertificateChainBuilder) other).trustAnchors.equals(this.trustAnchors);
    }

    @Override
    public int hashCode() {
        return trustAnchors.hashCode();
    }
}
