/*
 * Wraps a REST client for the remote service: it fetches configuration, tax rates, an encryption
 * certificate and pending commands, reports online status and processed commands, and submits
 * audit packages and proofs of audit. Each call runs synchronously through Retrofit's execute. A
 * response outside the 2xx range becomes an AdeoESDCException carrying the status and error body,
 * and any other exception is wrapped with UNKNOWN_EXCEPTION. Authenticated calls share one cached
 * token, which is fetched over TLS with a client certificate exported from the secure element.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.integration.rs.IRSServiceClient;
import hr.fenmera.adeoesdc.integration.rs.RSServiceClient;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.AuditDataStatus;
import hr.fenmera.adeoesdc.model.AuditPackage;
import hr.fenmera.adeoesdc.model.AuthenticationToken;
import hr.fenmera.adeoesdc.model.Command;
import hr.fenmera.adeoesdc.model.EnvironmentParameters;
import hr.fenmera.adeoesdc.model.EnvironmentTaxRates;
import hr.fenmera.adeoesdc.model.ProofOfAuditRequest;
import hr.fenmera.adeoesdc.ssl.ESDCPrivateKeyToken;
import hr.fenmera.adeoesdc.ssl.ESDCProvider;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.LoggingUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import retrofit2.Response;

public class RSService {

    private static final String TAG = RSService.class.getSimpleName();
    private final SecureElementService mSecureElementService;
    private final TimeService mTimeService;
    /**
     * Cached bearer value for authenticated calls; it is null until the first such call, and only
     * the synchronized getAuthenticationHeader reads or replaces it.
     */
    private AuthenticationToken token;
    private final IRSServiceClient mRsServiceClient;
    private final String mRsUrl;

    public RSService(SecureElementService secureElementService, TimeService timeService, String rsUrl) {
        mSecureElementService = secureElementService;
        mTimeService = timeService;
        mRsUrl = rsUrl;
        // The Retrofit client is built once from the base URL, while requestToken uses the same
        // base URL through its own HttpsURLConnection.
        mRsServiceClient = RSServiceClient.get(rsUrl);
    }

    public EnvironmentParameters getConfiguration() throws AdeoESDCException {
        try {
            Response<EnvironmentParameters> response = mRsServiceClient.getConfiguration().execute();
            if (!response.isSuccessful()) {
                // When the response has no error body, getErrorMessage returns an empty string, so
                // the exception message can be blank.
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
            return response.body();
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public EnvironmentTaxRates getTaxRates() throws AdeoESDCException {
        try {
            Response<EnvironmentTaxRates> response = mRsServiceClient.getTaxRates().execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
            return response.body();
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public byte[] getEncryptionCertificate() throws AdeoESDCException {
        try {
            Response<String> response = mRsServiceClient.getEncryptionCertificate().execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
            // The body is expected to be Base64 text; any exception thrown while decoding it is
            // wrapped by the generic catch below.
            return StringUtils.decodeBase64ToBinary(response.body());
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public List<Command> getInitializationCommands() throws AdeoESDCException {
        try {
            // The header is resolved before the request is built, so a failed token fetch ends the
            // call before any command request is sent.
            Response<List<Command>> response = mRsServiceClient.getInitializationCommands(getAuthenticationHeader()).execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
            return response.body();
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public List<Command> notifyOnlineStatus() throws AdeoESDCException {
        try {
            // The literal true is sent as the status flag, and the server's reply is returned as
            // the list of commands to run.
            Response<List<Command>> response = mRsServiceClient.notifyOnlineStatus(getAuthenticationHeader(), true).execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
            return response.body();
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public void notifyCommandProcessed(UUID uid) throws AdeoESDCException {
        try {
            // A null uid fails here with a NullPointerException, which the generic catch reports
            // as UNKNOWN_EXCEPTION.
            Response<Void> response = mRsServiceClient.notifyCommandProcessed(uid.toString(), getAuthenticationHeader(), true).execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public AuditDataStatus submitAuditPackage(AuditPackage auditPackage) throws AdeoESDCException {

        // Logging happens before the try block, so the serialized package is recorded even when
        // the submission fails.
        DBLogger.LogD("RSService.SubmitAuditPackage.BEGIN", Global.getGson().toJson(auditPackage));

        try {
            Response<AuditDataStatus> response = mRsServiceClient.submitAuditPackage(getAuthenticationHeader(), auditPackage).execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
            DBLogger.LogD("RSService.SubmitAuditPackage.END", Global.getGson().toJson(response.body()));
            return response.body();
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public void submitProofOfAudit(ProofOfAuditRequest proofOfAuditRequest) throws AdeoESDCException {

        DBLogger.LogD("RSService.SubmitProofOfAudit.BEGIN", Global.getGson().toJson(proofOfAuditRequest));

        try {
            Response<Void> response = mRsServiceClient.submitProofOfAudit(getAuthenticationHeader(), proofOfAuditRequest).execute();
            if (!response.isSuccessful()) {
                throw new AdeoESDCException(AdeoESDCException.UNKNOWN_EXCEPTION, getErrorMessage(response));
            }
        } catch (AdeoESDCException aex) {
            throw aex;
        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Being synchronized makes the null/expiry check and the refresh one step, so concurrent
     * callers trigger at most one token request at a time. A refresh happens whenever
     * expiresWithinHour is true for the time reported by the time service.
     */
    private synchronized String getAuthenticationHeader() throws AdeoESDCException {
        if (token == null || token.expiresWithinHour(mTimeService.getCurrentDateTime())) {
            token = requestToken();
        }

        return token.getToken();
    }

    /**
     * This method always performs a network request and does not update the cached token field.
     */
    public AuthenticationToken requestToken() throws AdeoESDCException {
        try {

            // Security.addProvider leaves the provider list unchanged and returns -1 when a
            // provider with the same name is already installed, so repeated calls do not stack
            // copies.
            Security.addProvider(new ESDCProvider());

            X509Certificate x509Certificate = mSecureElementService.exportCertificatePKIApplet();

            KeyStore ks = KeyStore.getInstance("PKCS12");
            // Loading with null initializes an empty in-memory store, which must happen before
            // setKeyEntry can be called.
            ks.load(null);
            // The key entry is an ESDCPrivateKeyToken built from the exported certificate, with no
            // password and a chain holding just that certificate.
            ks.setKeyEntry("pki", new ESDCPrivateKeyToken(x509Certificate), null, new Certificate[]{x509Certificate});

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, null);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The null trust managers and null random source make the JDK defaults apply, so only
            // the client-side key material is customized.
            sslContext.init(kmf.getKeyManagers(), null, null);

            // A base URL that ends in a slash would produce a double slash here.
            URL url = new URL(mRsUrl + "/api/v3/sdc/token");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // The socket factory has to be set before getInputStream opens the connection, or the
            // handshake would run without the client certificate.
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            // For HTTP error statuses, getInputStream throws an IOException, which the catch below
            // turns into UNKNOWN_EXCEPTION.
            InputStream is = urlConnection.getInputStream();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // Lines are rejoined with newline characters, and Gson ignores that whitespace when
            // parsing.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr).append('\n');

            return Global.getGson().fromJson(responseStrBuilder.toString(), AuthenticationToken.class);

        } catch (Exception ex) {
            throw new AdeoESDCException(ex, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Builds the message as the code, a space, the reason phrase and then the raw error body with
     * no separator. For example, 401, Unauthorized and a body of {"e":1} give 401
     * Unauthorized{"e":1}. If reading the body fails, the prefix is kept and the IOException is
     * only logged.
     */
    private String getErrorMessage(Response response) {
        StringBuilder errMsg = new StringBuilder();
        if (response.errorBody() != null) {
            errMsg.append(response.code());
            errMsg.append(" ");
            errMsg.append(response.message());
            try {
                String body = response.errorBody().string();
                errMsg.append(body);
            } catch (IOException e) {
                LoggingUtil.e(TAG, e);
            }
        }

        return errMsg.toString();
    }
}
