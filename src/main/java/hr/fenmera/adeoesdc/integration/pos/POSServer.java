/*
 * Runs an embedded NanoHTTPD server that answers the v3 POS API: environment parameters, status,
 * PIN verification, invoice creation and invoice lookup. serve refuses every request with 400
 * while the configuration service reports the ESDC inactive, then dispatches on the path to one
 * handler per endpoint. Most handlers check that the secure element is present and ready, call
 * application services, and return JSON. AdeoESDCException becomes a 400 error body plus a fired
 * log event; any other exception becomes a generic 500.
 */
package hr.fenmera.adeoesdc.integration.pos;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.bl.POSService;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.EnvironmentParameters;
import hr.fenmera.adeoesdc.model.ErrorResponse;
import hr.fenmera.adeoesdc.model.InvoiceResult;
import hr.fenmera.adeoesdc.model.dt.InvoiceRequestDT;
import hr.fenmera.adeoesdc.model.dt.InvoiceResultDT;
import hr.fenmera.adeoesdc.util.LogLevel;
import hr.fenmera.adeoesdc.util.LoggingUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class POSServer extends NanoHTTPD {
    private static final String TAG = "POSServer";

    /**
     * NanoHTTPD stores incoming header names in lower case, so this name is lowercased for lookup
     * but echoed back in this spelling.
     */
    private static final String REQUEST_ID_HEADER = "RequestId";

    private final AdeoESDCApplication app;
    /**
     * Matches any path under /api/v3/invoices/, ignoring case, and captures everything after that
     * prefix as the invoice id, including further slashes or nothing at all.
     */
    private final Pattern mGetLastInvoicePattern = Pattern.compile("/api/v3/invoices/(.*)", Pattern.CASE_INSENSITIVE);

    public POSServer(final AdeoESDCApplication app) throws IOException {
        super(app.getResources().getInteger(R.integer.server_port));
        this.app = app;
        Log.d(TAG, "Starting POSServer on port:" + app.getResources().getInteger(R.integer.server_port));
        // The server listens as soon as it is constructed; if the port cannot be bound, start
        // throws IOException out of the constructor.
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response;
        String uri = session.getUri();

        // Read on every request, so activation changes apply without a restart; because this
        // precedes routing, even unknown paths get 400 rather than 404 while inactive.
        boolean esdcActive = app.getConfigurationService().getESDCIsActive();

        if (!esdcActive) {
            return newJsonResponse(Status.BAD_REQUEST, new ErrorResponse(new AdeoESDCException(AdeoESDCException.ESDC_NOT_ACTIVE)));
        }

        // Routing compares exact paths case-sensitively and ignores the HTTP method; only the
        // invoice lookup pattern is case-insensitive.
        if ("/api/v3/environment-parameters".equals(uri)) {
            response = handleGetEnvironmentParameters(session);
        } else if ("/api/v3/attention".equals(uri)) {
            // Answers a plain OK with no content, touching no service.
            response = newFixedLengthResponse(null);
        } else if ("/api/v3/status".equals(uri)) {
            response = handleGetStatus(session);
        } else if ("/api/v3/pin".equals(uri)) {
            response = handleVerifyPIN(session);
        } else if ("/api/v3/invoices".equals(uri)) {
            response = handleCreateInvoice(session);
        } else  {
            // Example: /api/v3/invoices/ABC-1 gives the id ABC-1, and /api/v3/invoices/ gives an
            // empty id, passed on unchanged.
            Matcher m = mGetLastInvoicePattern.matcher(uri);
            if (m.matches()) {
                uri = m.group(1);
                response = handleGetInvoice(session, uri);
            } else {
                ErrorResponse errorResponse = new ErrorResponse(Global.getString(R.string.no_http_resource_found));
                response = newJsonResponse(Status.NOT_FOUND, errorResponse);
            }
        }

        return response;
    }

    private Response handleGetEnvironmentParameters(IHTTPSession session) {
        Response response;

        try {
            // Checks run in order: no card gives SMART_CARD_NOT_PRESENT, a card that is not ready
            // gives PIN_CODE_REQUIRED.
            if (!app.getSecureElementService().isSecureElementPresent()) {
                throw new AdeoESDCException(AdeoESDCException.SMART_CARD_NOT_PRESENT);
            }

            if (!app.getSecureElementService().isSecureElementReady()) {
                throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);
            }

            EnvironmentParameters result = app.getConfigurationService().getEnvironmentParameters();
            // Missing parameters reuse the PIN_CODE_REQUIRED code, so clients see one error for
            // both cases.
            if (result == null) {
                throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);
            }
            response = newJsonResponse(result);
        } catch (AdeoESDCException ex) {
            LoggingUtil.e(TAG, ex);
            // Known errors are fired as log events and returned as 400; other exceptions are only
            // logged and reported with the generic 500.
            EventFireHelper.fireLogEvent(ex.getErrorCode(), ex.getMessage(), LogLevel.ERROR);
            response = newJsonResponse(Status.BAD_REQUEST, new ErrorResponse(ex));
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            response = newInternalErrorResponse();
        }

        return response;
    }

    private Response handleGetStatus(IHTTPSession session) {
        Response response;

        try {
            // No secure element checks here; any failure from the status service becomes a 500.
            response = newJsonResponse(app.getStatusService().getStatus());
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            response = newInternalErrorResponse();
        }

        return response;
    }

    private Response handleVerifyPIN(IHTTPSession session) {
        Response response;

        try {
            Map<String, String> files = new HashMap<>();
            // For a body that is not form-encoded, NanoHTTPD's parseBody stores the raw text under
            // the postData key of the given map.
            session.parseBody(files);
            String pin = files.get("postData");
            if (pin != null) {
                // Strips every double quote, so a JSON string body "1234" becomes 1234; with no
                // body, pin stays null and is passed on as null.
                pin = pin.replaceAll("\"", "");
            }

            // Readiness is not checked here; once pinVerify returns without throwing, the
            // application is told through onSecureElementReady.
            if (!app.getSecureElementService().isSecureElementPresent()) {
                throw new AdeoESDCException(AdeoESDCException.SMART_CARD_NOT_PRESENT);
            }

            String result = app.getSecureElementService().pinVerify(pin);
            app.onSecureElementReady();

            response = newJsonResponse(result);
        } catch (AdeoESDCException ex) {
            LoggingUtil.e(TAG, ex);
            EventFireHelper.fireLogEvent(ex.getErrorCode(), ex.getMessage(), LogLevel.ERROR);
            // Unlike the other handlers, a known error answers 200 with only the error code as
            // JSON, not a 400 ErrorResponse.
            response = newJsonResponse(ex.getErrorCode());
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            response = newInternalErrorResponse();
        }

        return response;
    }

    private Response handleCreateInvoice(IHTTPSession session) {
        Response response;

        try {
            // The header may be absent; then posId is null and no header is echoed.
            String requestId = session.getHeaders().get(REQUEST_ID_HEADER.toLowerCase(Locale.ROOT));
            String posId = tryExtractPosIdFromRequestId(requestId);

            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String data = files.get("postData");

            if (!app.getSecureElementService().isSecureElementPresent()) {
                throw new AdeoESDCException(AdeoESDCException.SMART_CARD_NOT_PRESENT);
            }

            if (!app.getSecureElementService().isSecureElementReady()) {
                throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);
            }

            POSService posService = app.getPosService();
            if (posService == null) {
                throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);
            }

            // With no body, Gson returns null, so validate throws NullPointerException and the
            // generic handler answers 500.
            InvoiceRequestDT invoiceRequest = Global.getGson().fromJson(data, InvoiceRequestDT.class);
            invoiceRequest.validate();

            InvoiceResult result = posService.createInvoice(invoiceRequest.toBLObject(), requestId, posId);
            InvoiceResultDT resultDT = InvoiceResultDT.fromBLObject(result, true);
            response = newJsonResponse(resultDT);
            // The request id is echoed only on success; error responses never carry it.
            if (StringUtils.isNotEmpty(requestId)) {
                response.addHeader(REQUEST_ID_HEADER, requestId);
            }
        } catch (AdeoESDCException ex) {
            LoggingUtil.e(TAG, ex);
            EventFireHelper.fireLogEvent(ex.getErrorCode(), ex.getUIErrorMessage(), LogLevel.ERROR);
            response = newJsonResponse(Status.BAD_REQUEST, new ErrorResponse(ex));
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            response = newInternalErrorResponse();
        }

        return response;
    }

    // The POS id is the part of the request id before the first '+'.
    private String tryExtractPosIdFromRequestId(String requestId)
    {
        if (StringUtils.isNullOrEmpty(requestId)){
            return null;
        }

        // Example: "POS1+42" gives "POS1", "+42" gives an empty string, and "POS1" with no '+'
        // gives null.
        int idx = requestId.indexOf('+');
        if (idx == -1){
            return null;
        }

        return requestId.substring(0, idx);
    }

    private Response handleGetInvoice(IHTTPSession session, String invoiceId) {
        Response response;

        try {
            if (!app.getSecureElementService().isSecureElementPresent()) {
                throw new AdeoESDCException(AdeoESDCException.SMART_CARD_NOT_PRESENT);
            }

            if (!app.getSecureElementService().isSecureElementReady()) {
                throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);
            }

            POSService posService = app.getPosService();
            if (posService == null) {
                throw new AdeoESDCException(AdeoESDCException.PIN_CODE_REQUIRED);
            }

            InvoiceResult result = app.getPosService().getInvoice(invoiceId);
            // An unknown id is not an error: the reply is 200 with the JSON literal null.
            if (result == null) {
                response = newJsonResponse((Object) null);
            } else {
                response = newJsonResponse(InvoiceResultDT.fromBLObject(result, true));
            }
        } catch (AdeoESDCException ex) {
            LoggingUtil.e(TAG, ex);
            EventFireHelper.fireLogEvent(ex.getErrorCode(), ex.getUIErrorMessage(), LogLevel.ERROR);
            response = newJsonResponse(Status.BAD_REQUEST, new ErrorResponse(ex));
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
            response = newInternalErrorResponse();
        }

        return response;
    }

    private Response newInternalErrorResponse() {
        ErrorResponse errorResponse = new ErrorResponse(Global.getString(R.string.internal_error_occured));

        return newJsonResponse(Status.INTERNAL_ERROR, errorResponse);
    }

    private Response newJsonResponse(Object obj) {
        return newJsonResponse(Status.OK, obj);
    }

    private Response newJsonResponse(Response.IStatus status, Object obj) {
        // Every JSON reply is a fixed-length application/json body produced by the getGsonNoEscape
        // instance.
        return newFixedLengthResponse(status, "application/json", Global.getGsonNoEscape().toJson(obj));
    }
}
