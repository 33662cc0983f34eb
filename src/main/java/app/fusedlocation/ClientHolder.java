/*
 * Gets and replaces a listener holder, plus the release call that CallbackNotifier makes.
 */
package app.fusedlocation;

public interface ClientHolder {

    j4.ListenerHolder getClient();

    void release();

    void setClient(j4.ListenerHolder client);
    
}
