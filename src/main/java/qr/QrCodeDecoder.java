package qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.Logger;
import qrcode.QrCodeWriter;

/**
 * The QR image of a regional ticket (IDS) from the ticket's binary QR data. A static code shows
 * the data as it is; a dynamic one shows it encrypted (AES) with the ticket's time key for the
 * current window (hex text, see TicketKeyProvider), so the code changes every window. Returns
 * null when the code cannot be made.
 */
public final class QrCodeDecoder {

    private static final String TAG = "QrCodeDecoder";

    private QrCodeDecoder() {
    }

    public static Bitmap createBitmap(byte[] data, int size) {
        return render(data, size);
    }

    public static Bitmap createBitmapWithKey(byte[] data, String key, int size) {
        byte[] encrypted = encrypt(data, key);
        return encrypted != null ? render(encrypted, size) : null;
    }

    public static Bitmap decodeStatic(byte[] data, int size) {
        return createBitmap(data, size);
    }

    public static Bitmap decodeDynamic(byte[] data, String key, int size) {
        return createBitmapWithKey(data, key, size);
    }

    static byte[] encrypt(byte[] data, String hexKey) {
        try {
            byte[] key = new byte[hexKey.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Cannot encrypt QR data", e);
            return null;
        }
    }

    /** The bytes go into the code one to one (ISO-8859-1 text, byte mode). */
    static Bitmap render(byte[] data, int size) {
        if (data == null || data.length == 0 || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QrCodeWriter().encode(new String(data, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, size, size, hints);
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
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Cannot create QR code", e);
            return null;
        }
    }
}
