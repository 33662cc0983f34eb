package g5;

/**
 * Stand-in for the minified OnCompleteListener: told once when its task completes.
 */
public interface e_2 {
    void b(j_2 task);
}
