package a5;

/**
 * Stand-in for the minified base of the removal hooks.
 */
public abstract class q_2 implements r_2 {
}
