/*
 * The constructor fixes the barcode format, the size and the text to encode, building a MECARD
 * string for the contact type. encodeAsBitmap then asks ZXing's MultiFormatWriter for a bit matrix
 * and paints it into an ARGB bitmap, one pixel per matrix cell.
 */
package qrCode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text, or a contact as a MECARD, into a square black and white barcode bitmap.
 */
public class QrCodeEncoder {
    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    public QrCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        // valueOf needs an exact BarcodeFormat name such as "QR_CODE" and throws
        // IllegalArgumentException otherwise.
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
        // Any type other than CONTACT, TEXT included, encodes data unchanged. For CONTACT the
        // bundle must not be null.
        mContents = Contents.Type.CONTACT.equals(type) ? toMecard(bundle) : data;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = null;
        for (int i = 0; i < mContents.length(); i++) {
            // Any character above 0x7F adds a UTF-8 hint. All-ASCII text passes null hints and
            // keeps ZXing's default encoding.
            if (mContents.charAt(i) > 0x7F) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }

        BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        // The sizes are read from the matrix rather than assumed to be mDimension.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * MECARD:N:..;TEL:..;EMAIL:..;URL:..;; with empty or missing values left out.
     */
    private static String toMecard(Bundle bundle) {
        // Fields go in the order N, the three TEL keys, EMAIL, then URL. For name "Ann" and phone
        // "123" the result is MECARD:N:Ann;TEL:123;;.
        StringBuilder mecard = new StringBuilder("MECARD:");
        appendField(mecard, "N", bundle.getString(ContactsContract.Intents.Insert.NAME));
        for (String key : Contents.PHONE_KEYS) {
            appendField(mecard, "TEL", bundle.getString(key));
        }
        appendField(mecard, "EMAIL", bundle.getString(ContactsContract.Intents.Insert.EMAIL));
        appendField(mecard, "URL", bundle.getString(Contents.URL_KEY));
        return mecard.append(';').toString();
    }

    private static void appendField(StringBuilder mecard, String name, String value) {
        // Whitespace-only values are skipped too. Kept values are trimmed, so a name of " a;b "
        // becomes N:a\;b;.
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        // MECARD reserves ':', ';' and '\', which are escaped with a backslash.
        String escaped = value.trim().replaceAll("([\\\\:;])", "\\\\$1");
        mecard.append(name).append(':').append(escaped).append(';');
    }
}
