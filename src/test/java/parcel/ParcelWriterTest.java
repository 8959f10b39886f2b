/*
 * Writes one object of several field types with ParcelWriter, then reads the parcel back field by
 * field. Each header's id is checked, each payload must take exactly its stated size, and reading
 * must end where writing did. The header with id 20293 encloses all the other fields.
 */
package parcel;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {

    /** Reads a field header: its id, and its size from the high half or, after 0xFFFF, the next int. */
    private static int readSize(Parcel parcel, int id) {
        final int header = parcel.readInt();
        assertEquals(id, header & 0xFFFF);
        // For example, header 0x00040002 is field 2 with a 4-byte payload. A high half of 0xFFFF
        // means the size follows as an int of its own.
        return (header >>> 16) == 0xFFFF ? parcel.readInt() : header >>> 16;
    }

    /** Runs read and checks that it took the given size. */
    private static void payload(Parcel parcel, int size, Runnable read) {
        final int start = parcel.dataPosition();
        read.run();
        assertEquals(size, parcel.dataPosition() - start);
    }

    @Test
    public void fieldsAreWrittenWithHeadersAndReadBack() {
        final Parcel parcel = Parcel.obtain();
        final int object = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, 42);
        ParcelWriter.writeString(parcel, 4, "Linha 1", false);
        // With the flag true, a null string still gets a header of size 0. The next call, with the
        // flag false, writes nothing for its null, so the reads go from field 5 straight to field
        // 8.
        ParcelWriter.writeString(parcel, 5, null, true);
        ParcelWriter.writeString(parcel, 6, null, false);
        ParcelWriter.writeParcelable(parcel, 8, new Point(1, 2), 0, false);
        ParcelWriter.writeParcelableList(parcel, 9, Arrays.asList(new Point(3, 4), null), false);
        ParcelWriter.writeIntegerList(parcel, 11, Arrays.asList(7, 8), false);
        ParcelWriter.finishObjectHeader(parcel, object);
        final int end = parcel.dataPosition();

        parcel.setDataPosition(0);
        payload(parcel, readSize(parcel, 20293), () -> {
            assertEquals(4, readSize(parcel, 2));
            assertEquals(42, parcel.readInt());
            payload(parcel, readSize(parcel, 4), () -> assertEquals("Linha 1", parcel.readString()));
            assertEquals(0, readSize(parcel, 5));
            payload(parcel, readSize(parcel, 8), () -> assertEquals(new Point(1, 2), Point.CREATOR.createFromParcel(parcel)));
            payload(parcel, readSize(parcel, 9), () -> {
                // The list payload opens with its element count, 2, which includes the null.
                assertEquals(2, parcel.readInt());
                // each element: its size, then itself; 0 for null
                payload(parcel, parcel.readInt(), () -> assertEquals(new Point(3, 4), Point.CREATOR.createFromParcel(parcel)));
                assertEquals(0, parcel.readInt());
            });
            payload(parcel, readSize(parcel, 11),
                    () -> assertEquals(List.of(2, 7, 8), List.of(parcel.readInt(), parcel.readInt(), parcel.readInt())));
        });
        assertEquals(end, parcel.dataPosition());
        parcel.recycle();
    }
}
