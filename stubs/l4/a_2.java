package l4;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Stand-in for the minified safe-parcelable base; the real AbstractSafeParcelable does the work.
 */
public abstract class a_2 extends AbstractSafeParcelable {
}
