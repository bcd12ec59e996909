/*
 * Stand-in for the PSAM slot of a payment terminal's card reader (a device), with the stand-in card
 * in it: the terminal SDK stand-ins (com.zcs.sdk, sunmi.paylib, com.payten.service,
 * com.ciontek.ciontekposservice) pass each APDU through here to the card behind the card reader
 * service on this machine (StandIns, "card"). The card is in the slot while that service answers.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public final class PsamSlot {

    /**
     * The answer to reset of a card that sends no interface or historical bytes.
     */
    public static final byte[] ATR = {0x3B, 0x00};

    private PsamSlot() {
    }

    /**
     * Whether a card answers in the slot.
     */
    public static boolean cardAnswers() {
        return StandIns.answers("card");
    }

    /**
     * Sends the APDU to the card; answers the card's reply, status word last.
     *
     * @throws IOException when no card answers
     */
    public static byte[] transmit(byte[] apdu) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + StandIns.CARD_PORT
                + "/ACSService.svc/?command=" + HexFormat.of().formatHex(apdu)).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException("The card refused the APDU: " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return HexFormat.of().parseHex(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"", ""));
        }
    }
}
