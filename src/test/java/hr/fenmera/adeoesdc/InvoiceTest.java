/*
 * Posts invoices to the POS API with ActivatedDevice.pos on a READY device and checks the answers.
 * It covers counters and invoice number, taxes and journal, the QR code, the verification URL
 * decoded byte by byte, the invoice types and options, rejected bodies with their error code and
 * property, and the clock check. The static invoice helper and SALE are also used by AuditTest to
 * make invoices. Each answer is a three-digit status and a space ahead of the JSON body, which is
 * why parsing starts at index 4.
 */
package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.pos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInKeys;
import standin.TaxCoreServer;

/**
 * Invoices through the POS API on a device whose card is ready, with the rules that they
 * rest on: taxes by category type, validation codes and the verification URL.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * The items total 100 + 100 + 50 = 250, the same as the payments of 150 cash and 100 card.
     * Milk carries an eight-digit GTIN and two labels, and Spirit lists E before A. Each rejection
     * case changes one part of this body.
     */
    static final String SALE = "{\"dateAndTimeOfIssue\":\"2026-12-16T11:00:00\",\"cashier\":\"Ana\",\"buyerId\":\"12:123456789\","
            + "\"invoiceType\":\"Normal\",\"transactionType\":\"Sale\",\"invoiceNumber\":\"POS-1\","
            + "\"payment\":[{\"amount\":150.0,\"paymentType\":\"Cash\"},{\"amount\":100.0,\"paymentType\":\"Card\"}],"
            + "\"items\":[{\"name\":\"Bread\",\"quantity\":\"2\",\"unitPrice\":\"50.00\",\"labels\":[\"A\"],\"totalAmount\":\"100.00\"},"
            + "{\"gtin\":\"12345678\",\"name\":\"Milk\",\"quantity\":\"1\",\"unitPrice\":\"100.00\",\"labels\":[\"B\",\"D\"],\"totalAmount\":\"100.00\"},"
            + "{\"name\":\"Spirit\",\"quantity\":\"1\",\"unitPrice\":\"50.00\",\"labels\":[\"E\",\"A\"],\"totalAmount\":\"50.00\"}]}";

    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.READY);

    @Test
    public void saleIsSignedWithItsTaxesJournalAndQrCodeAndFoundAgain() throws Exception {
        JsonObject invoice = invoice("POS1+1", SALE);
        int totalCounter = invoice.get("totalCounter").getAsInt();
        // The invoice number is the UID twice and the total counter, joined by hyphens.
        assertEquals(StandInKeys.UID + "-" + StandInKeys.UID + "-" + totalCounter, invoice.get("invoiceNumber").getAsString());
        // invoiceCounter joins the transaction type counter and the total counter with a slash,
        // and ends with "ПП" for a normal sale.
        assertEquals(invoice.get("transactionTypeCounter").getAsInt() + "/" + totalCounter + "ПП", invoice.get("invoiceCounter").getAsString());
        // A: tax on 100 and on 50 less the excise; B after D's tax within the amount; E per unit
        assertEquals("[[A, 24.75], [B, 8.658], [D, 4.7619], [E, 1.5]]", taxes(invoice));
        // The journal total is the sum of the four taxes, 24.75 + 8.658 + 4.7619 + 1.5 = 39.6699,
        // shown as 39.67.
        assertTrue(invoice.get("journal").getAsString().contains("Total tax:                         39.67"));

        String url = invoice.get("verificationUrl").getAsString();
        byte[] qr = Base64.getDecoder().decode(invoice.get("verificationQRCode").getAsString());
        // PURE_BARCODE lets the reader decode the image as a bare QR code, whose text must equal
        // the verification URL.
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(qr))))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

        // The request id "POS1+1" goes into the path with its plus sign encoded as %2B.
        JsonObject found = JsonParser.parseString(pos("GET", "/api/v3/invoices/POS1%2B1", null).substring(4)).getAsJsonObject();
        assertEquals(invoice.get("invoiceNumber"), found.get("invoiceNumber"));
        assertEquals(url, found.get("verificationUrl").getAsString());
        // An unknown request id answers 200 with a null body, not an error status.
        assertEquals("200 null", pos("GET", "/api/v3/invoices/unknown", null));
    }

    @Test
    public void verificationUrlCarriesTheInvoiceInItsLayout() throws Exception {
        JsonObject invoice = invoice("POS1+2", SALE);
        // The part after "vl=" is URL-encoded Base64 of the byte layout read below.
        String prefix = TaxCoreServer.URL + "/v/?vl=";
        String url = invoice.get("verificationUrl").getAsString();
        assertTrue(url.startsWith(prefix));
        byte[] bytes = Base64.getDecoder().decode(URLDecoder.decode(url.substring(prefix.length()), "US-ASCII"));
        ByteBuffer layout = ByteBuffer.wrap(bytes);
        // The buffer starts big-endian: a version byte of 3, then 16 ASCII characters that are the
        // UID twice.
        assertEquals(3, layout.get());
        assertEquals(StandInKeys.UID + StandInKeys.UID, ascii(layout, 16));
        // The two counters and the amount are little-endian. The amount 250.00 is held in
        // ten-thousandths, so it reads 2,500,000.
        layout.order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(invoice.get("totalCounter").getAsInt(), layout.getInt());
        assertEquals(invoice.get("transactionTypeCounter").getAsInt(), layout.getInt());
        assertEquals(2_500_000L, layout.getLong());
        // The SDC time switches back to big-endian, as milliseconds since the epoch.
        layout.order(ByteOrder.BIG_ENDIAN);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(invoice.get("sdcDateTime").getAsString()).getTime(), layout.getLong());
        assertEquals(0, layout.get());
        assertEquals(0, layout.get());
        // A length byte of 12 comes before the buyer id "12:123456789", which has 12 characters.
        assertEquals(12, layout.get());
        assertEquals("12:123456789", ascii(layout, 12));
        // The 256-byte encrypted internal data and the 256-byte signature are the same bytes the
        // answer gives in Base64.
        assertArrayEquals(Base64.getDecoder().decode(invoice.get("encryptedInternalData").getAsString()), next(layout, 256));
        assertArrayEquals(Base64.getDecoder().decode(invoice.get("signature").getAsString()), next(layout, 256));
        // The last 16 bytes are the MD5 of everything before them, and nothing follows.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(Arrays.copyOf(bytes, bytes.length - 16)), next(layout, 16));
        assertFalse(layout.hasRemaining());
    }

    @Test
    public void everyTypeAndTheOptionsAreSigned() throws Exception {
        // The refund adds a referent document, its time and OmitQRCodeGen, inserted ahead of
        // invoiceNumber so that the JSON stays valid.
        JsonObject refund = invoice(null, SALE.replace("\"Sale\"", "\"Refund\"").replace("\"invoiceNumber\"",
                "\"referentDocumentNumber\":\"TESTSE01-TESTSE01-1\",\"referentDocumentDT\":\"2026-12-16T10:00:00\",\"options\":{\"OmitQRCodeGen\":\"1\"},\"invoiceNumber\""));
        assertTrue(refund.get("invoiceCounter").getAsString().endsWith("ПР"));
        assertTrue(refund.get("journal").getAsString().contains("NORMAL REFUND"));
        // OmitQRCodeGen leaves the QR code out of the answer.
        assertNull(refund.get("verificationQRCode"));

        String[] types = {"ProForma", "Copy", "Training", "Advance"};
        for (int i = 0; i < types.length; i++) {
            JsonObject invoice = invoice(null, SALE.replace("\"Normal\"", "\"" + types[i] + "\"")
                    .replace("\"invoiceNumber\"", "\"options\":{\"OmitTextualRepresentation\":\"1\"},\"invoiceNumber\""));
            // Each type's counter ends with the letter at its index in "ОКТА" followed by "П". For
            // example, ProForma at index 0 takes the first letter.
            assertTrue(invoice.get("invoiceCounter").getAsString().endsWith("ОКТА".charAt(i) + "П"));
            // OmitTextualRepresentation drops the journal but keeps the QR code.
            assertNull(invoice.get("journal"));
            assertTrue(invoice.has("verificationQRCode"));
        }
    }

    @Test
    public void badRequestsAnswerTheirCodeAndField() throws Exception {
        // items[1].labels[1] is Milk's second label, replaced here by an unknown "X".
        assertRejected("2310", "items[1].labels[1]", SALE.replace("[\"B\",\"D\"]", "[\"B\",\"X\"]"));
        assertRejected("2805", "items[0].quantity", SALE.replace("\"quantity\":\"2\"", "\"quantity\":\"two\""));
        // A unit price with three decimals is rejected with the same code as a quantity that is
        // not a number.
        assertRejected("2805", "items[0].unitPrice", SALE.replace("\"unitPrice\":\"50.00\"", "\"unitPrice\":\"50.001\""));
        assertRejected("2800", "items[0].name", SALE.replace("\"name\":\"Bread\",", ""));
        assertRejected("2803", "items[1].gtin", SALE.replace("12345678", "1234"));
        assertRejected("2805", "invoiceType", SALE.replace("\"Normal\"", "\"Bill\""));
        assertRejected("2800", "transactionType", SALE.replace("\"transactionType\":\"Sale\",", ""));
        assertRejected("2805", "payment.paymentType", SALE.replace("\"Card\"", "\"Coins\""));
        // Cuts the body just before the items array and closes the object, so only items is
        // missing.
        assertRejected("2800", "items", SALE.substring(0, SALE.indexOf(",\"items\"")) + "}");
        assertRejected("2806", "dateAndTimeOfIssue", SALE.replace("2026-12-16T11:00:00", "16.12.2026"));
    }

    @Test
    public void clockBeforeTheLastInvoiceAnswers4000() throws Exception {
        invoice(null, SALE);
        // An offset of minus one hour puts the device clock before the invoice just made, so the
        // next invoice is refused.
        device.app.getConfigurationService().saveNTPClockOffset(-3_600_000);
        assertRejected("4000", "error", SALE);
    }

    /**
     * Posts with the given request id, fails the test unless the status is 200, and answers the
     * parsed body. AuditTest uses it too.
     */
    static JsonObject invoice(String requestId, String body) throws Exception {
        String answer = ActivatedDevice.pos("POST", "/api/v3/invoices", body, requestId);
        assertTrue(answer, answer.startsWith("200 "));
        return JsonParser.parseString(answer.substring(4)).getAsJsonObject();
    }

    private static void assertRejected(String code, String field, String body) throws Exception {
        // Only the first modelState entry and its first error are checked.
        JsonObject error = JsonParser.parseString(pos("POST", "/api/v3/invoices", body).substring(4)).getAsJsonObject()
                .getAsJsonArray("modelState").get(0).getAsJsonObject();
        assertEquals(field, error.get("property").getAsString());
        assertEquals(code, error.getAsJsonArray("errors").get(0).getAsString());
    }

    /**
     * Builds text in the same form as the expected "[[A, 24.75], ...]", taking each amount as a
     * double so that trailing zeros drop.
     */
    private static String taxes(JsonObject invoice) {
        StringBuilder taxes = new StringBuilder();
        for (JsonElement tax : invoice.getAsJsonArray("taxItems")) {
            taxes.append(taxes.length() == 0 ? "[" : ", ").append("[").append(tax.getAsJsonObject().get("label").getAsString())
                    .append(", ").append(tax.getAsJsonObject().get("amount").getAsDouble()).append("]");
        }
        return taxes.append("]").toString();
    }

    /**
     * Advances the buffer by length bytes; a buffer with fewer bytes left throws
     * BufferUnderflowException.
     */
    private static byte[] next(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    private static String ascii(ByteBuffer buffer, int length) {
        return new String(next(buffer, length), StandardCharsets.US_ASCII);
    }
}
