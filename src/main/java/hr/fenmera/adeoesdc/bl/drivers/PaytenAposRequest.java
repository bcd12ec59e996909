package hr.fenmera.adeoesdc.bl.drivers;

/**
 * Gson model of a request to the Payten ECR service: a header plus request.commands.apdu, the
 * mirror of PaytenAposResponse.
 */
public class PaytenAposRequest {
    private final PaytenAposHeader header;
    private final PaytenAposCommandRequest request;

    public PaytenAposRequest(PaytenAposCommandRequest request) {
        this.header = new PaytenAposHeader();
        this.request = request;
    }

    public PaytenAposHeader getHeader() {
        return header;
    }

    public static class PaytenAposCommandRequest {
        private final PaytenAposCommand commands;

        public PaytenAposCommandRequest(PaytenAposCommand commands) {
            this.commands = commands;
        }
    }

    public static class PaytenAposCommand {
        private PaytenAposCommandApdu apdu;

        public void setApdu(PaytenAposCommandApdu apdu) {
            this.apdu = apdu;
        }
    }

    /**
     * action "command" sends data, the Base64 APDU, to destination, the card slot.
     */
    public static class PaytenAposCommandApdu {
        private String action;
        private String destination;
        private String data;

        public void setAction(String action) {
            this.action = action;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
