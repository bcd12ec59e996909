package hr.fenmera.adeoesdc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of ErrorResponse's model state: the property at fault and its error codes.
 */
public class ErrorMessage {

    private String property;
    private final List<String> errors = new ArrayList<>();

    public void setProperty(String property) {
        this.property = property;
    }

    public List<String> getErrors() {
        return errors;
    }
}
