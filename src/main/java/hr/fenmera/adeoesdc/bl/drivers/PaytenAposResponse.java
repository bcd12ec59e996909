/*
 * Models the JSON reply that PaytenAposAidlDriver parses with Gson: a header plus
 * response.commands.apdu, whose data is Base64 and whose result names the outcome.
 */
package hr.fenmera.adeoesdc.bl.drivers;

public class PaytenAposResponse {
    private PaytenAposHeader header;
    private PaytenAposCommandResponse response;

    /**
     * Gson does not run this constructor when parsing, since there is no no-argument constructor,
     * so header is set only from the JSON.
     */
    public PaytenAposResponse(PaytenAposCommandResponse response) {
        header = new PaytenAposHeader();
        this.response = response;
    }

    public PaytenAposHeader getHeader() {
        return header;
    }

    public void setHeader(PaytenAposHeader header) {
        this.header = header;
    }

    public PaytenAposCommandResponse getResponse() {
        return response;
    }

    public void setResponse(PaytenAposCommandResponse response) {
        this.response = response;
    }

    public static class PaytenAposCommandResponse {
        /**
         * Though final, Gson sets it by reflection while parsing.
         */
        private final PaytenAposCommand commands;

        public PaytenAposCommandResponse(PaytenAposCommand commands) {
            this.commands = commands;
        }

        public PaytenAposCommand getCommands() {
            return commands;
        }
    }

    public static class PaytenAposCommand {
        private PaytenAposCommandApdu apdu;

        public PaytenAposCommandApdu getApdu() {
            return apdu;
        }

        public void setApdu(PaytenAposCommandApdu apdu) {
            this.apdu = apdu;
        }
    }

    public static class PaytenAposCommandApdu {
        private String data;
        /**
         * The driver checks this for "successful" or "card_not_present" and treats any other value
         * as a communication failure.
         */
        private String result;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

    }
}
