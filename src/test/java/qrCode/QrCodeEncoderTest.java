/*
 * Encodes a contact bundle into a QR bitmap with QrCodeEncoder, then reads it with ZXing's
 * QRCodeReader, so the tests compare the text a scanner gets rather than pixels. Native graphics
 * mode makes Robolectric draw real pixels, which the reader needs.
 */
package qrCode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeEncoderTest {

    @Test
    public void contactTextLeavesEmptyFieldsOut() throws Exception {
        // Fields come in a fixed order, name, both phones, email, URL, each ending in ';', and one
        // more ';' closes the record.
        assertEquals("MECARD:N:Петров,Иван;TEL:+7 495 123-45-67;TEL:+7 900 111-22-33;EMAIL:ivan@example.com;URL:tekhmash.example.com;;",
                encoded(contact("Петров,Иван", "+7 495 123-45-67", "+7 900 111-22-33", "ivan@example.com", "tekhmash.example.com")));
        // The empty phone and the blank-only URL are both left out, so whitespace counts as empty.
        assertEquals("MECARD:N:Smirnova,Anna;TEL:+7 900 444-55-66;EMAIL:anna@example.com;;",
                encoded(contact("Smirnova,Anna", "", "+7 900 444-55-66", "anna@example.com", " ")));
        // Null fields drop out like empty ones, leaving only the name.
        assertEquals("MECARD:N:Smirnova,Anna;;", encoded(contact("Smirnova,Anna", null, null, null, null)));
    }

    /** The bundle QrCodeActivity builds. */
    private static Bundle contact(String name, String phone, String mobile, String email, String website) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString(Contents.PHONE_KEYS[0], phone);
        bundle.putString(Contents.PHONE_KEYS[1], mobile);
        bundle.putString("email", email);
        bundle.putString(Contents.URL_KEY, website);
        return bundle;
    }

    private static String encoded(Bundle contact) throws Exception {
        // Contact data comes from the bundle; 400 is the requested bitmap size.
        return decode(new QrCodeEncoder("", contact, Contents.Type.CONTACT, "QR_CODE", 400).encodeAsBitmap()).getText();
    }

    /** Reads a QR code as a scanner would. */
    public static com.google.zxing.Result decode(Bitmap bitmap) throws Exception {
        // getPixels fills row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }
}
