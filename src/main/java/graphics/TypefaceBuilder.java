package graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import font.FontProvider;

import util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Builds a typeface from fonts served by a font provider.
 */
public final class TypefaceBuilder {
    private TypefaceBuilder() {
    }

    /**
     * Takes the font closest to style (weight 700 for bold, else 400; italic for italic), copies
     * it from the provider into a temporary file and loads it from there. Null when there is no
     * font or it cannot be read or loaded.
     */
    public static Typeface createFromFonts(Context context, CancellationSignal cancellationSignal,
                                           FontProvider.FontInfo[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }
        final FontProvider.FontInfo font = findBestFont(fonts, style);
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("font", null, context.getCacheDir());
            final ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(font.getUri(), "r", cancellationSignal);
            if (pfd == null) {
                return null;
            }
            try {
                FileUtils.copyToFile(new FileInputStream(pfd.getFileDescriptor()), tmpFile);
            } finally {
                pfd.close();
            }
            return Typeface.createFromFile(tmpFile);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    private static FontProvider.FontInfo findBestFont(FontProvider.FontInfo[] fonts, int style) {
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean targetItalic = (style & Typeface.ITALIC) != 0;
        FontProvider.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontProvider.FontInfo font : fonts) {
            // Weight distance counts double, so a matching slant only breaks ties.
            final int score = Math.abs(font.getWeight() - targetWeight) * 2
                    + (font.isItalic() == targetItalic ? 0 : 1);
            if (best == null || score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }
}
