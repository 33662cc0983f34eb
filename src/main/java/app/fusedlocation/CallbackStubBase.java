package app.fusedlocation;

/**
 * Base of the callback holders that only keep a task source.
 */
public abstract class CallbackStubBase {
}
