/*
 * Checks whether a TLS peer's certificate covers the host being connected to, using subject
 * alternative names only. verify takes the peer's first certificate and hands it to matchHostname.
 * Hosts matching HostPatterns.PATTERN are compared against iPAddress entries (type 7), and all
 * other hosts go through verifyHostName against dNSName entries (type 2). getNamesOfType extracts
 * the entries of one type, and getAllNames concatenates both kinds, addresses first.
 */
package app.security;

import app.util.HostPatterns;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class HostnameMatcher implements HostnameVerifier {
    public static final HostnameMatcher INSTANCE = new HostnameMatcher();

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // The peer's own certificate comes first in the array; an SSLException, including an
            // unverified peer, makes verification return false.
            Certificate[] certs = session.getPeerCertificates();
            X509Certificate x509 = (X509Certificate) certs[0];
            return matchHostname(host, x509);
        } catch (SSLException e) {
            return false;
        }
    }

    public static boolean matchHostname(String host, X509Certificate certificate) {
        if (HostPatterns.PATTERN.matcher(host).matches()) {
            List<String> hosts = getNamesOfType(certificate, 7);
            int size = hosts.size();
            for (int i = 0; i < size; i++) {
                // Addresses match by case-insensitive string equality only; wildcards play no part
                // here.
                if (host.equalsIgnoreCase(hosts.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            // Locale.US avoids locale-specific case rules; verifyHostName lowercases only altName,
            // so its callers must pass a lower-case host.
            String hostLowerCase = host.toLowerCase(Locale.US);
            List<String> altNames = getNamesOfType(certificate, 2);
            for (String altName : altNames) {
                if (verifyHostName(hostLowerCase, altName)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean verifyHostName(String host, String altName) {
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")) {
            return false;
        }
        if (altName == null || altName.length() == 0 || altName.startsWith(".") || altName.endsWith("..")) {
            return false;
        }
        // Appending a trailing dot makes absolute and relative forms compare equal, e.g.
        // example.com and example.com. both become example.com. before comparison.
        if (!host.endsWith(".")) host = host + '.';
        if (!altName.endsWith(".")) altName = altName + '.';
        altName = altName.toLowerCase(Locale.US);
        if (!altName.contains("*")) {
            return host.equals(altName);
        }
        // Only a single leading '*.' wildcard is allowed, the name must not be longer than the
        // host, and a bare '*' (now '*.') is rejected.
        if (!altName.startsWith("*.")
                || altName.indexOf('*', 1) != -1
                || host.length() < altName.length()
                || "*.".equals(altName)) {
            return false;
        }
        String suffix = altName.substring(1);
        if (!host.endsWith(suffix)) {
            return false;
        }
        int suffixStartIndexInHost = host.length() - suffix.length();
        if (suffixStartIndexInHost <= 0) {
            return true;
        }
        return host.lastIndexOf('.', suffixStartIndexInHost - 1) == -1;
    }

    public static ArrayList getAllNames(X509Certificate certificate) {
        List<String> ipAddresses = getNamesOfType(certificate, 7);
        List<String> dnsNames = getNamesOfType(certificate, 2);
        ArrayList<String> allNames = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        allNames.addAll(ipAddresses);
        allNames.addAll(dnsNames);
        return allNames;
    }

    /**
     * Reads subject alternative names as [type, value] lists and keeps the non-null string values
     * of the given type. A certificate without the extension, or one that fails to parse, yields
     * an immutable empty list instead of throwing.
     */
    public static List<String> getNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();
        try {
            Collection subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (Object item : subjectAltNames) {
                List entry = (List) item;
                if (entry == null || entry.size() < 2) {
                    continue;
                }
                Integer entryType = (Integer) entry.get(0);
                if (entryType == null || entryType != type) {
                    continue;
                }
                String value = (String) entry.get(1);
                if (value != null) {
                    result.add(value);
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }
}
