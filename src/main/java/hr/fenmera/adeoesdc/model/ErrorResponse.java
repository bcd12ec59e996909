/*
 * Error reply with a message and a model-state list of ErrorMessage entries; only the exception
 * constructor fills that list, so the other two constructors leave it null.
 */
package hr.fenmera.adeoesdc.model;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponse {
    private String message;
    private List<ErrorMessage> modelState;

    public ErrorResponse() {
    }

    public ErrorResponse(String message) {
        this.message = message;
    }

    public ErrorResponse(AdeoESDCException e) {
        this.message = e.getUIErrorMessage();

        ErrorMessage msg = new ErrorMessage();
        // The property is the exception's additional info, such as "payment.amount"; when that is
        // null it is chosen by the code's first digit, so "1500" gives "warning" and "2100" gives
        // "error".
        msg.setProperty(e.getAdditionalInfo() != null ? e.getAdditionalInfo() : (e.getErrorCode().startsWith("1") ? "warning" : "error"));
        msg.getErrors().add(e.getErrorCode());

        modelState = new ArrayList<>();
        modelState.add(msg);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ErrorMessage> getModelState() {
        return modelState;
    }

    public void setModelState(List<ErrorMessage> modelState) {
        this.modelState = modelState;
    }
}
