// Stand-in for a device's downloadable-fonts provider (the font provider app that a FontRequest
// names, serving font files through the FontsContract columns). It answers a query naming a font
// family ("DejaVu Sans") with that family's files in the machine's font folder, and opens them.
package stubs.fonts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public final class FontContentProvider extends ContentProvider {

    private static final File FONT_DIR = new File("/usr/share/fonts/truetype/dejavu");

    /** The folder's font files, sorted: a file's id is its place in this list. */
    private static File[] fontFiles() {
        final File[] files = FONT_DIR.listFiles((dir, name) -> name.endsWith(".ttf"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        final MatrixCursor cursor = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID,
                Columns.TTC_INDEX, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        // A family's files are "<family>.ttf" and "<family>-<style>.ttf", the family without spaces.
        final String family = selectionArgs[0].replace(" ", "");
        final File[] files = fontFiles();
        for (int id = 0; id < files.length; id++) {
            final String name = files[id].getName();
            if (name.startsWith(family + ".") || name.startsWith(family + "-")) {
                final int weight = name.contains("ExtraLight") ? 200 : name.contains("Bold") ? 700 : 400;
                final boolean italic = name.contains("Oblique") || name.contains("Italic");
                cursor.addRow(new Object[] {id, id, 0, weight, italic ? 1 : 0, Columns.RESULT_CODE_OK});
            }
        }
        if (cursor.getCount() == 0) {
            cursor.addRow(new Object[] {-1, -1, 0, 400, 0, Columns.RESULT_CODE_FONT_NOT_FOUND});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        final File[] files = fontFiles();
        final int id = Integer.parseInt(uri.getLastPathSegment());
        if (id < 0 || id >= files.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files[id], ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
