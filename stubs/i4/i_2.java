package i4;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the minified Result type: anything that carries a Status.
 */
public interface i_2 {
    Status getStatus();
}
