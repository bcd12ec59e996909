/*
 * Renders a string as a QR code image with the given pixel size and error-correction level,
 * encoded with the ASCII charset. It returns the image as GIF bytes.
 */
package hr.fenmera.adeoesdc.util;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.image.ImageType;

public class QRCodeGenerator {
    public static byte[] generateQrCode(String url, int width, int height, ErrorCorrectionLevel ecLevel) {
        return QRCode.from(url).withCharset("ASCII").withSize(width, height).withErrorCorrection(ecLevel).to(ImageType.GIF).stream().toByteArray();
    }
}
