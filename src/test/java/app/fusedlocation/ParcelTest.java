/*
 * Round-trips LocationStatusResult and CallerIdentity through Parcels, including an identity
 * nested in another. It also checks that a hand-built parcel holding only some fields yields
 * defaults for the rest and skips a field the reader does not know.
 */
package app.fusedlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start, since createFromParcel reads from the current position, which is
        // left at the end by writing.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void statusResultAndCallerIdentityRoundTrip() {
        Status status = new Status(CommonStatusCodes.DEVELOPER_ERROR, "mock mode is off");
        LocationStatusResult result =
                LocationStatusResult.CREATOR.createFromParcel(written(new LocationStatusResult(status)));
        assertEquals(status, result.getStatus());

        // The outer identity nests another through actingFor; the nested one's own actingFor is
        // null, so the nesting ends there.
        CallerIdentity outer = new CallerIdentity(7, 42, "app.a", "app.b", "tag", 3,
                Arrays.asList(new Feature("location_callback", 1)),
                new CallerIdentity(1, 2, "inner", null, null, 0, RegularImmutableList.EMPTY, null));
        CallerIdentity read = CallerIdentity.CREATOR.createFromParcel(written(outer));
        // The constructor arguments come back as type, identity, the two client names, tag and
        // length, in that order.
        assertEquals(Arrays.asList(7, 42, "app.a", "app.b", "tag", 3),
                Arrays.asList(read.type, read.identity, read.clientNameA, read.clientNameB, read.tag, read.length));
        assertEquals(outer.features, read.features);
        assertEquals("inner", read.actingFor.clientNameA);
        assertEquals(2, read.actingFor.identity);
        assertNull(read.actingFor.actingFor);
    }

    @Test
    public void absentFieldsKeepTheirDefaults() {
        Parcel parcel = Parcel.obtain();
        // A hand-written object: field 2 holds 5, and field 99 is one that CallerIdentity does not
        // read.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 5);
        SafeParcelWriter.writeString(parcel, 99, "unknown field", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        // Field 99 is skipped and field 2 becomes identity. Unwritten fields keep their defaults:
        // type 0, clientNameA null, and features the shared EMPTY list.
        CallerIdentity read = CallerIdentity.CREATOR.createFromParcel(parcel);
        assertEquals(5, read.identity);
        assertEquals(0, read.type);
        assertNull(read.clientNameA);
        assertSame(RegularImmutableList.EMPTY, read.features);
    }
}
