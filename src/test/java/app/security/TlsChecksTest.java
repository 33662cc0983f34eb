/*
 * Unit tests for matching a hostname against a certificate's subject alternative names, and for
 * building a certificate chain up to a trusted root. Certificates are made on the fly with the
 * Bouncy Castle generator, each signed by the key pair passed as issuer. That lets the tests make
 * self-signed roots, an intermediate, a stray and a certificate that copies a trusted name under
 * another key. The chain test hands the builder a shuffled, padded list and expects only the
 * certificates linking leaf to root back.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

public class TlsChecksTest {

    /**
     * A fresh 256-bit EC key pair, matching the SHA256withECDSA signatures used below.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /**
     * Builds a certificate for subject holding subjectKeys' public key, named as issued by issuer
     * and signed with issuerKeys' private key; it is self-signed when both names and both key
     * pairs are the same.
     */
    @SuppressWarnings("deprecation")
    private static X509Certificate cert(String subject, KeyPair subjectKeys, String issuer,
            KeyPair issuerKeys, GeneralName... names) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // Nanosecond time gives certificates made in one test different serial numbers.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal("CN=" + subject));
        generator.setIssuerDN(new X500Principal("CN=" + issuer));
        // Valid from one minute ago until one hour ahead, so each certificate is current when
        // checked.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3_600_000));
        generator.setPublicKey(subjectKeys.getPublic());
        generator.setSignatureAlgorithm("SHA256withECDSA");
        // Without names the SAN extension is left out entirely, which the last hostname check
        // relies on.
        if (names.length > 0) {
            generator.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        return generator.generate(issuerKeys.getPrivate());
    }

    @Test
    public void hostnameMatchesSubjectAltNames() throws Exception {
        KeyPair keys = keys();
        X509Certificate leaf = cert("leaf", keys, "leaf", keys,
                new GeneralName(GeneralName.dNSName, "*.example.com"),
                new GeneralName(GeneralName.dNSName, "Example.ORG"),
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
        // The wildcard covers exactly one label, and case is ignored on both sides.
        assertTrue(HostnameMatcher.matchHostname("www.EXAMPLE.com", leaf));
        // A trailing dot on the host is ignored, and so is the mixed case of the SAN entry.
        assertTrue(HostnameMatcher.matchHostname("example.org.", leaf));
        assertTrue(HostnameMatcher.matchHostname("127.0.0.1", leaf));
        // The wildcard covers neither two labels nor the bare domain.
        assertFalse(HostnameMatcher.matchHostname("a.b.example.com", leaf));
        assertFalse(HostnameMatcher.matchHostname("example.com", leaf));
        assertFalse(HostnameMatcher.matchHostname("127.0.0.2", leaf));
        // A certificate with no SANs does not match even its own common name.
        assertFalse(HostnameMatcher.matchHostname("leaf", cert("leaf", keys, "leaf", keys)));
    }

    @Test
    public void chainIsCleanedToTrustedRootOrRefused() throws Exception {
        KeyPair rootKeys = keys(), midKeys = keys(), leafKeys = keys(), otherKeys = keys();
        X509Certificate root = cert("root", rootKeys, "root", rootKeys);
        X509Certificate mid = cert("mid", midKeys, "root", rootKeys);
        X509Certificate leaf = cert("leaf", leafKeys, "mid", midKeys);
        X509Certificate stray = cert("stray", otherKeys, "stray", otherKeys);
        // a certificate under the trusted name, but signed by another key
        X509Certificate forgedMid = cert("mid", otherKeys, "root", otherKeys);

        CertificateChainBuilder builder = new CertificateChainBuilder(new TrustedCertificateIndex(root));
        // stray links to nothing, and forgedMid has the right name but not the key that signed
        // leaf, so both must be dropped; root is missing from the list and must be added from the
        // index.
        List<?> chain = builder.buildChain("h", Arrays.asList(leaf, stray, forgedMid, mid));
        assertEquals(Arrays.asList(leaf, mid, root), chain);
        try {
            // With only stray trusted, no chain from leaf reaches a trusted certificate, so
            // buildChain must throw.
            new CertificateChainBuilder(new TrustedCertificateIndex(stray)).buildChain("h", Arrays.asList(leaf, mid));
            throw new AssertionError("untrusted chain accepted");
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
