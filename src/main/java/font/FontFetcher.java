/*
 * Checks that the provider a FontRequest names is installed under the expected package, then
 * queries that provider's ContentProvider with the request's query. Every returned row becomes a
 * FontInfo holding a file URI, a collection index, a weight, a slant and a result code. fetchFonts
 * does the package check and wraps the rows with status 0. queryFonts builds the URIs and reads
 * the cursor, using defaults for columns the provider leaves out.
 */
package font;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;

/**
 * Asks the font provider named by a request for its fonts, through the provider's ContentProvider
 * and the font provider columns of FontsContractCompat.
 */
final class FontFetcher {
    private FontFetcher() {
    }

    /**
     * Throws NameNotFoundException when no installed provider has the request's authority and
     * package; otherwise returns status 0 with one FontInfo per row the provider gave.
     */
    static FontProvider.FontFamilyResult fetchFonts(Context context, FontRequest request,
                                                    CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        // With flags 0, this resolves the authority to whichever installed provider claims it, or
        // null.
        final ProviderInfo providerInfo = context.getPackageManager()
                .resolveContentProvider(request.getProviderAuthority(), 0);
        if (providerInfo == null) {
            throw new PackageManager.NameNotFoundException(
                    "No package found for authority: " + request.getProviderAuthority());
        }
        // If the authority resolves to a package other than the one the request names, it is
        // refused rather than queried.
        if (!providerInfo.packageName.equals(request.getProviderPackage())) {
            throw new PackageManager.NameNotFoundException(
                    "Found content provider " + request.getProviderAuthority()
                            + ", but package was not " + request.getProviderPackage());
        }
        final FontProvider.FontInfo[] fonts =
                queryFonts(context, request, providerInfo.authority, cancellationSignal);
        // Status 0 is returned even when the array is empty; the outcome for each font is in that
        // FontInfo's result code.
        return FontProvider.FontFamilyResult.create(0, fonts);
    }

    private static FontProvider.FontInfo[] queryFonts(Context context, FontRequest request,
                                                      String authority,
                                                      CancellationSignal cancellationSignal) {
        final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .build();
        // Rows with a file id point below "file"; rows without one are opened by their own id.
        final Uri fileBaseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath("file")
                .build();
        final ArrayList<FontProvider.FontInfo> result = new ArrayList<>();
        // The selection "query = ?" binds the request's query as an argument, and the cancellation
        // signal lets the caller abort a slow provider.
        final Cursor cursor = context.getContentResolver().query(uri, new String[] {
                FontsContractCompat.Columns._ID, FontsContractCompat.Columns.FILE_ID,
                FontsContractCompat.Columns.TTC_INDEX, FontsContractCompat.Columns.WEIGHT,
                FontsContractCompat.Columns.ITALIC, FontsContractCompat.Columns.RESULT_CODE },
                "query = ?", new String[] { request.getQuery() }, null, cancellationSignal);
        // A null cursor gives an empty array, not an exception.
        if (cursor == null) {
            return new FontProvider.FontInfo[0];
        }
        try {
            // getColumnIndex gives -1 for a column the provider did not return; each -1 below
            // picks a default, and a missing result code counts as RESULT_CODE_OK.
            final int resultCodeColumn =
                    cursor.getColumnIndex(FontsContractCompat.Columns.RESULT_CODE);
            final int idColumn = cursor.getColumnIndex(FontsContractCompat.Columns._ID);
            final int fileIdColumn = cursor.getColumnIndex(FontsContractCompat.Columns.FILE_ID);
            final int ttcIndexColumn = cursor.getColumnIndex(FontsContractCompat.Columns.TTC_INDEX);
            final int weightColumn = cursor.getColumnIndex(FontsContractCompat.Columns.WEIGHT);
            final int italicColumn = cursor.getColumnIndex(FontsContractCompat.Columns.ITALIC);
            while (cursor.moveToNext()) {
                final int resultCode = resultCodeColumn != -1 ? cursor.getInt(resultCodeColumn)
                        : FontsContractCompat.Columns.RESULT_CODE_OK;
                final int ttcIndex = ttcIndexColumn != -1 ? cursor.getInt(ttcIndexColumn) : 0;
                final Uri fileUri = fileIdColumn == -1
                        ? ContentUris.withAppendedId(uri, cursor.getLong(idColumn))
                        : ContentUris.withAppendedId(fileBaseUri, cursor.getLong(fileIdColumn));
                // A missing weight means 400. A font is italic only when the column exists and
                // holds exactly 1, so a missing column or any other value reads as upright.
                final int weight = weightColumn != -1 ? cursor.getInt(weightColumn) : 400;
                final boolean italic = italicColumn != -1 && cursor.getInt(italicColumn) == 1;
                result.add(FontProvider.FontInfo.create(fileUri, ttcIndex, weight, italic,
                        resultCode));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        return result.toArray(new FontProvider.FontInfo[0]);
    }
}
