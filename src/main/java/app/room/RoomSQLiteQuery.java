/*
 * Holds a SQL string and its bound arguments in typed slot arrays and replays them onto any
 * SupportSQLiteProgram, with instances recycled through a static pool keyed by capacity. obtain
 * takes the smallest pooled instance whose capacity fits the argument count, or builds a new one.
 * Callers fill slots with the bind methods, and release returns the instance to the pool and trims
 * the pool.
 */
package app.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * Keyed by capacity, so two released instances with the same capacity share one key and the
     * later put replaces the earlier one; every access is synchronized on this map.
     */
    static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<>();
    final int capacity;
    final long[] longBindings;
    final double[] doubleBindings;
    final String[] stringBindings;
    final byte[][] blobBindings;
    private final int[] bindingTypes;
    private volatile String query;
    int argCount;

    private RoomSQLiteQuery(int initialCapacity) {
        capacity = initialCapacity;
        // Every array gets one extra slot because binding indices start at 1, so slot 0 is never
        // used, and an index above capacity throws ArrayIndexOutOfBoundsException.
        bindingTypes = new int[initialCapacity + 1];
        longBindings = new long[initialCapacity + 1];
        doubleBindings = new double[initialCapacity + 1];
        stringBindings = new String[initialCapacity + 1];
        blobBindings = new byte[initialCapacity + 1][];
    }

    public static RoomSQLiteQuery obtain(String query, int argCount) {
        synchronized (queryPool) {
            // ceilingEntry picks the smallest capacity that is at least argCount: with pooled
            // capacities 3 and 8 and argCount 5, the 8 is taken and removed from the pool, so two
            // callers never hold the same instance.
            Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argCount);
            if (entry != null) {
                queryPool.remove(entry.getKey());
                RoomSQLiteQuery sqliteQuery = entry.getValue();
                // init sets only the SQL and the count; slots from the previous use keep their
                // values until they are rebound or cleared.
                sqliteQuery.init(query, argCount);
                return sqliteQuery;
            }
        }
        RoomSQLiteQuery sqLiteQuery = new RoomSQLiteQuery(argCount);
        sqLiteQuery.init(query, argCount);
        return sqLiteQuery;
    }

    private static void prunePool() {
        // Pruning starts only above 15 entries and drops the largest capacities until 10 remain:
        // with 16 entries, 6 are removed.
        if (queryPool.size() <= 15) {
            return;
        }
        int toBeRemoved = queryPool.size() - 10;
        final Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
        while (toBeRemoved-- > 0) {
            iterator.next();
            iterator.remove();
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindingTypes[index] = 5;
        blobBindings[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        bindingTypes[index] = 4;
        stringBindings[index] = value;
    }

    @Override
    public void bindNull(int index) {
        bindingTypes[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindingTypes[index] = 3;
        doubleBindings[index] = value;
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void clearBindings() {
        // Every slot becomes null, as in SQLite; held strings and blobs are let go.
        Arrays.fill(bindingTypes, 1);
        Arrays.fill(stringBindings, null);
        Arrays.fill(blobBindings, null);
    }

    @Override
    public void close() {
        // no-op
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob; a slot still at type 0,
        // never bound since construction, matches no case and is left unbound on the program.
        for (int index = 1; index <= argCount; index++) {
            switch (bindingTypes[index]) {
                case 1:
                    program.bindNull(index);
                    break;
                case 2:
                    program.bindLong(index, longBindings[index]);
                    break;
                case 3:
                    program.bindDouble(index, doubleBindings[index]);
                    break;
                case 4:
                    program.bindString(index, stringBindings[index]);
                    break;
                case 5:
                    program.bindBlob(index, blobBindings[index]);
                    break;
            }
        }
    }

    void init(String query, int argCount) {
        this.query = query;
        this.argCount = argCount;
    }

    @Override
    public void bindLong(int index, long value) {
        bindingTypes[index] = 2;
        longBindings[index] = value;
    }

    public void release() {
        synchronized (queryPool) {
            // The instance is pooled under its capacity, not its current argCount, so a later
            // obtain can reuse it for any count up to that capacity.
            queryPool.put(capacity, this);
            prunePool();
        }
    }
}
