package a5;

/**
 * Stand-in for the minified base of the removal hooks.
 */
public abstract class BaseRemovalHook implements RemovalHook {
}
