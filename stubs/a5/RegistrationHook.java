package a5;

/**
 * Stand-in for the minified hook run when the service is done with a registration.
 */
public interface RegistrationHook {
    void onRegistered();
}
