/*
 * Declares the Retrofit endpoints for the tax service. These cover reference data (tax rates,
 * configuration and the encryption certificate), the token request, and device calls for audit
 * packages, proof of audit, commands and online status. Each method only builds a Call, and
 * nothing goes over the network until the caller executes or enqueues it.
 */
package hr.fenmera.adeoesdc.integration.rs;

import hr.fenmera.adeoesdc.model.AuditDataStatus;
import hr.fenmera.adeoesdc.model.AuditPackage;
import hr.fenmera.adeoesdc.model.AuthenticationToken;
import hr.fenmera.adeoesdc.model.Command;
import hr.fenmera.adeoesdc.model.EnvironmentParameters;
import hr.fenmera.adeoesdc.model.EnvironmentTaxRates;
import hr.fenmera.adeoesdc.model.ProofOfAuditRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface IRSServiceClient {

    /**
     * The paths start with "/", so Retrofit resolves them against the host of the base URL and
     * drops any path segment the base URL carries.
     */
    @GET("/api/v3/tax-rates")
    Call<EnvironmentTaxRates> getTaxRates();

    @GET("/api/v3/configuration")
    Call<EnvironmentParameters> getConfiguration();

    @GET("/api/v3/encryption-certificate")
    Call<String> getEncryptionCertificate();

    /**
     * Every /sdc call except requestToken passes the token in the TaxCoreAuthenticationToken
     * header.
     */
    @POST("/api/v3/sdc/audit-proof")
    Call<Void> submitProofOfAudit(@Header("TaxCoreAuthenticationToken") String token, @Body ProofOfAuditRequest proofOfAuditRequest);

    @GET("/api/v3/sdc/commands")
    Call<List<Command>> getInitializationCommands(@Header("TaxCoreAuthenticationToken") String token);

    /**
     * commandId fills the {commandId} path segment, and Gson writes the boolean body as a bare
     * JSON true or false.
     */
    @PUT("/api/v3/sdc/commands/{commandId}")
    Call<Void> notifyCommandProcessed(@Path("commandId") String commandId, @Header("TaxCoreAuthenticationToken") String token, @Body boolean value);

    /**
     * Reports the online state and receives a command list in the same round trip.
     */
    @PUT("/api/v3/sdc/status")
    Call<List<Command>> notifyOnlineStatus(@Header("TaxCoreAuthenticationToken") String token, @Body boolean value);

    @POST("/api/v3/sdc/audit")
    Call<AuditDataStatus> submitAuditPackage(@Header("TaxCoreAuthenticationToken") String token, @Body AuditPackage auditPackage);

    @GET("/api/v3/sdc/token")
    Call<AuthenticationToken> requestToken();
}
