package app.callbacks;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/** Turns the chain a peer sent into a verified chain that ends at a trusted certificate. */
public abstract class ChainCleaner {
    public abstract List buildChain(String hostname, List chain) throws SSLPeerUnverifiedException;
}
