/*
 * Writes fields into an Android Parcel as id-tagged records, each led by a header int whose low 16
 * bits hold the caller's field id and whose high 16 bits hold the payload size. Fixed-width values
 * (int, boolean, short and float as 4 bytes, long and double as 8) get a one-int size header.
 * Strings, arrays, lists, bundles, binders and nested parcelables get a variable header instead:
 * the high half set to 0xFFFF, then a length int filled in after the payload is written. An object
 * is framed by beginObjectHeader and finishObjectHeader, with the position returned by the first
 * passed to the second once all fields are written.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import java.util.List;

public class ParcelWriter {
    /**
     * Opens the object as a variable record under a fixed id and returns the position just after
     * its length placeholder; if finishObjectHeader is never called with it, the object's length
     * stays 0.
     */
    public static int beginObjectHeader(@RecentlyNonNull final Parcel parcel) {
        return beginVariableHeader(parcel, 20293);
    }

    /**
     * Must run after the last field, because the length is measured up to the current write
     * position.
     */
    public static void finishObjectHeader(@RecentlyNonNull final Parcel parcel, final int headerPosition) {
        finishVariableHeader(parcel, headerPosition);
    }

    /**
     * Prefixes one element with its byte length; the 1 is only a placeholder. Example: starting at
     * 40, the placeholder fills 40 to 43 and the element writes 44 to 63, so 20 goes into 40 and
     * the cursor returns to 64. Callers write null elements as a bare 0 instead.
     */
    private static void writeEmbeddedParcelable(final Parcel parcel, final Parcelable parcelable, final int flags) {
        final int dataPosition = parcel.dataPosition();
        parcel.writeInt(1);
        final int dataPosition2 = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        final int dataPosition3 = parcel.dataPosition();
        // Step back to overwrite the placeholder, then restore the cursor so later writes append
        // after the element instead of overwriting it.
        parcel.setDataPosition(dataPosition);
        parcel.writeInt(dataPosition3 - dataPosition2);
        parcel.setDataPosition(dataPosition3);
    }

    public static void writeBoolean(@RecentlyNonNull final Parcel parcel, final int n, final boolean b) {
        // A boolean takes a full 4-byte int, 1 or 0, not a single byte.
        writeSizeHeader(parcel, n, 4);
        parcel.writeInt(b ? 1 : 0);
    }

    public static void writeBooleanObject(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final Boolean b, final boolean b2) {
        // With b2 true a null still leaves a zero-size header, so a reader finds the id with no
        // payload; with b2 false the field is left out entirely. Every writer below with a
        // trailing boolean applies the same null rule.
        if (b == null) {
            if (b2) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        writeSizeHeader(parcel, n, 4);
        parcel.writeInt(b ? 1 : 0);
    }

    public static void writeBundle(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final Bundle bundle, final boolean b) {
        if (bundle == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        // Wrapping the payload in begin and finish makes the length match whatever
        // Parcel.writeBundle wrote, with no need to compute it in advance; the other
        // variable-length writers rely on the same pattern.
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeBundle(bundle);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeByteArray(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final byte[] array, final boolean b) {
        if (array == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeByteArray(array);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeDouble(@RecentlyNonNull final Parcel parcel, final int n, final double d) {
        writeSizeHeader(parcel, n, 8);
        parcel.writeDouble(d);
    }

    public static void writeDoubleObject(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final Double n2, final boolean b) {
        if (n2 == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        writeSizeHeader(parcel, n, 8);
        parcel.writeDouble(n2);
    }

    public static void writeFloat(@RecentlyNonNull final Parcel parcel, final int n, final float f) {
        writeSizeHeader(parcel, n, 4);
        parcel.writeFloat(f);
    }

    public static void writeFloatObject(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final Float n2, final boolean b) {
        if (n2 == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        writeSizeHeader(parcel, n, 4);
        parcel.writeFloat(n2);
    }

    public static void writeIBinder(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final IBinder binder, final boolean b) {
        if (binder == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeStrongBinder(binder);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeInt(@RecentlyNonNull final Parcel parcel, final int n, final int n2) {
        writeSizeHeader(parcel, n, 4);
        parcel.writeInt(n2);
    }

    public static void writeIntArray(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final int[] array, final boolean b) {
        if (array == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeIntArray(array);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeIntegerList(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final List<Integer> list, final boolean b) {
        if (list == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        // Written by hand as a count followed by one int per element; each element is unboxed, so
        // the list must hold no null entries.
        final int size = list.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; ++i) {
            parcel.writeInt(list.get(i));
        }
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeLong(@RecentlyNonNull final Parcel parcel, final int n, final long n2) {
        writeSizeHeader(parcel, n, 8);
        parcel.writeLong(n2);
    }

    public static void writeLongObject(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final Long n2, final boolean b) {
        if (n2 == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        writeSizeHeader(parcel, n, 8);
        parcel.writeLong(n2);
    }

    public static void writeParcelable(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final Parcelable parcelable, final int n2, final boolean b) {
        if (parcelable == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        // The nested object writes directly into this parcel with the given flags, and anything it
        // writes, headers included, is counted in this field's length.
        parcelable.writeToParcel(parcel, n2);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeShort(@RecentlyNonNull final Parcel parcel, final int n, final short n2) {
        // A short is widened and stored as a 4-byte int, not 2 bytes.
        writeSizeHeader(parcel, n, 4);
        parcel.writeInt(n2);
    }

    public static void writeString(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final String s, final boolean b) {
        if (s == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeString(s);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeStringArray(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final String[] array, final boolean b) {
        if (array == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeStringArray(array);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static void writeStringList(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final List<String> list, final boolean b) {
        if (list == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        parcel.writeStringList(list);
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static <T extends Parcelable> void writeParcelableArray(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final T[] array, final int n2, final boolean b) {
        if (array == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        // Layout: element count, then for each element either a 0 for null or a length-prefixed
        // element, all inside one variable record.
        final int length = array.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i) {
            final Parcelable parcelable = array[i];
            if (parcelable == null) {
                parcel.writeInt(0);
            }
            else {
                writeEmbeddedParcelable(parcel, parcelable, n2);
            }
        }
        finishVariableHeader(parcel, beginVariableHeader);
    }

    public static <T extends Parcelable> void writeParcelableList(@RecentlyNonNull final Parcel parcel, final int n, @RecentlyNonNull final List<T> list, final boolean b) {
        if (list == null) {
            if (b) {
                writeSizeHeader(parcel, n, 0);
            }
            return;
        }
        final int beginVariableHeader = beginVariableHeader(parcel, n);
        final int size = list.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; ++i) {
            final Parcelable parcelable = list.get(i);
            if (parcelable == null) {
                parcel.writeInt(0);
            }
            else {
                // Same layout as writeParcelableArray, except that every element is written with
                // flags 0 rather than a caller-supplied value.
                writeEmbeddedParcelable(parcel, parcelable, 0);
            }
        }
        finishVariableHeader(parcel, beginVariableHeader);
    }

    private static void writeSizeHeader(final Parcel parcel, final int n, final int n2) {
        // Packs id and size into one int: id 3 with size 4 gives 3 | 4 << 16 = 0x00040003. Both
        // must fit in 16 bits, or the id spills into the size half.
        parcel.writeInt(n | n2 << 16);
    }

    private static int beginVariableHeader(final Parcel parcel, final int n) {
        // Setting the whole high half marks a variable-length record; the 0 after it is the length
        // placeholder, and the returned position is where the payload starts.
        parcel.writeInt(n | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishVariableHeader(final Parcel parcel, final int n) {
        final int dataPosition = parcel.dataPosition();
        // n is the payload start, so the placeholder is the int at n - 4. Example: header at 100,
        // placeholder at 104, payload from 108 to 120, so 12 is written at 104 and the cursor goes
        // back to 120.
        parcel.setDataPosition(n - 4);
        parcel.writeInt(dataPosition - n);
        parcel.setDataPosition(dataPosition);
    }
}
