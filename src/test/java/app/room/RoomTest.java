/*
 * Tests EntityInsertionAdapter and RoomSQLiteQuery against a one-table Room database opened
 * through the framework SQLite helper under Robolectric. Before each test the database is
 * initialised and the static query pool is emptied; after each test the database is closed. select
 * runs a query and flattens every row into one list of strings, with blobs shown as their
 * Arrays.toString text. The first test shows that one statement is reused for every insert and
 * that a failing bind does not leave it unusable. The second shows argument binding, reuse of
 * released queries by capacity, and the trimming of an overfull pool.
 */
package app.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /** A Room database with one table, written by hand in place of room-compiler's output. */
    private static final class Db extends RoomDatabase {
        @Override
        protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
            // The open helper comes from the configuration's factory; the version-1 callback
            // creates the line table on first open.
            return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                    .callback(new SupportSQLiteOpenHelper.Callback(1) {
                        @Override
                        public void onCreate(SupportSQLiteDatabase db) {
                            db.execSQL("CREATE TABLE line (id INTEGER PRIMARY KEY, name TEXT)");
                        }

                        @Override
                        public void onOpen(SupportSQLiteDatabase db) {
                            // Keeps the opened database in the inherited mDatabase field.
                            mDatabase = db;
                        }

                        @Override
                        public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        }
                    }).build());
        }

        @Override
        protected InvalidationTracker createInvalidationTracker() {
            // Built with no table names, so no table is observed for changes.
            return new InvalidationTracker(this);
        }

        @Override
        public void clearAllTables() {
        }
    }

    private final Db db = new Db();

    @Before
    public void open() {
        // A null name opens an in-memory database. Main-thread queries are allowed, the journal
        // mode is TRUNCATE, and Runnable::run runs executor tasks on the calling thread.
        db.init(new DatabaseConfiguration(RuntimeEnvironment.getApplication(), null, new FrameworkSQLiteOpenHelperFactory(),
                new RoomDatabase.MigrationContainer(), null, true, RoomDatabase.JournalMode.TRUNCATE, Runnable::run, false, null));
        // queryPool is static and outlives each test, so it is cleared to let the capacity
        // assertions see only this test's queries.
        RoomSQLiteQuery.queryPool.clear();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Columns of all rows go into one list in row order. getString gives null for a NULL cell.
     */
    private List<Object> select(RoomSQLiteQuery query) {
        final List<Object> values = new ArrayList<>();
        try (Cursor cursor = db.query(query)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.add(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(cursor.getBlob(i)) : cursor.getString(i));
                }
            }
        }
        return values;
    }

    @Test
    public void insertBindsEachEntityAndReleasesTheStatement() {
        final List<SupportSQLiteStatement> statements = new ArrayList<>();
        final EntityInsertionAdapter<String> adapter = new EntityInsertionAdapter<String>(db) {
            @Override
            protected String createQuery() {
                return "INSERT INTO line (name) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, String name) {
                statements.add(statement);
                // trim() throws NullPointerException for a null entity, which is the failing bind
                // below.
                statement.bindString(1, name.trim());
            }
        };
        adapter.insert(" Azul ");
        try {
            // The failed insert adds no row; the insert that follows succeeding shows the
            // statement was released despite the exception.
            adapter.insert(null);
            fail();
        } catch (NullPointerException expected) {
            // bind failed
        }
        adapter.insert("Verde");
        // One distinct object across all three binds: the adapter keeps a single compiled
        // statement.
        assertEquals(1, new HashSet<>(statements).size());
        // Ids run 1 and 2, not 1 and 3, because the null insert wrote nothing; " Azul " is stored
        // trimmed.
        assertEquals(Arrays.asList("1", "Azul", "2", "Verde"), select(RoomSQLiteQuery.obtain("SELECT * FROM line ORDER BY id", 0)));
    }

    @Test
    public void queriesAreBoundAndPooledByCapacity() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.obtain("SELECT ?, ?, ?, ?, ?", 5);
        query.bindLong(1, 7);
        query.bindDouble(2, 1.5);
        query.bindString(3, "x");
        query.bindBlob(4, new byte[] {1, 2});
        query.bindNull(5);
        // The long reads back as "7", the double as "1.5", and bindNull as a null cell.
        assertEquals(Arrays.asList("7", "1.5", "x", "[1, 2]", null), select(query));
        query.release();
        // pooled, with its old bindings: only the first argCount are bound
        final RoomSQLiteQuery reused = RoomSQLiteQuery.obtain("SELECT ?", 1);
        // The capacity-5 query is the only pooled entry that fits one argument, so the same object
        // returns with its argument count set to 1.
        assertSame(query, reused);
        assertEquals(Arrays.asList("7"), select(reused));
        // Clears the old bindings, so the lone ? now reads as NULL.
        reused.clearBindings();
        assertEquals(Arrays.asList((Object) null), select(reused));
        // the smallest capacity that fits; over 15 pooled, the largest go down to 10
        for (int capacity : new int[] {1, 3, 5}) {
            // The pool starts empty, so each capacity is created new and released, leaving keys 1,
            // 3 and 5.
            RoomSQLiteQuery.obtain("", capacity).release();
        }
        // get(3) runs before obtain takes the entry out; 3 is the smallest key at least 2, so the
        // pool is left with 1 and 5.
        assertSame(RoomSQLiteQuery.queryPool.get(3), RoomSQLiteQuery.obtain("", 2));
        for (int capacity = 20; capacity < 34; capacity++) {
            RoomSQLiteQuery.obtain("", capacity).release();
        }
        // Traced: releasing 20 to 32 brings the pool to 15 entries with no trim; releasing 33
        // makes 16, and the six largest keys, 33 down to 28, are dropped, leaving 1, 5 and 20 to
        // 27.
        assertEquals(Arrays.asList(1, 5, 20, 21, 22, 23, 24, 25, 26, 27), new ArrayList<>(RoomSQLiteQuery.queryPool.keySet()));
    }
}
