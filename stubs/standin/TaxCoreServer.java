/*
 * Stand-in for the tax authority's TaxCore server (it commands other machines): HTTPS on this
 * machine with a certificate of the stand-in CA, serving what RSService calls.
 *   GET  /api/v3/sdc/token          a token for the card whose certificate the TLS client showed
 *   GET  /api/v3/sdc/commands       the initialisation commands: tax rates (0), NTP host (1),
 *                                   verification URL (2) and environment parameters (7)
 *   PUT  /api/v3/sdc/status         the commands pending for the device
 *   PUT  /api/v3/sdc/commands/{id}  marks a pending command processed
 *   POST /api/v3/sdc/audit          an audit package: decrypted and read, answered with its status
 *   POST /api/v3/sdc/audit-proof    a proof of audit: checked, then an end-of-audit command (5)
 *                                   with TaxCore's signature of the audit is pending
 * The other endpoints answer 401 without a token. As the tax authority's portal does, POST
 * /portal/commands with {"uid", "type", "payload"} sends a device a command: it is pending until
 * the device has processed it. TLS is 1.2 with RSA PKCS#1 signatures, which
 * is what the card signs (StandIns sets jdk.tls.server.SignatureSchemes).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class TaxCoreServer {

    public static final int PORT = 8443;
    public static final String URL = "https://localhost:" + PORT;
    static final String TAX_RATES = "[{\"groupId\":1,\"validFrom\":\"2020-01-01T00:00:00\",\"taxCategories\":["
            + "{\"name\":\"VAT\",\"categoryType\":0,\"orderId\":1,\"taxRates\":[{\"rate\":20.0,\"label\":\"A\"},{\"rate\":10.0,\"label\":\"B\"},{\"rate\":0.0,\"label\":\"C\"}]},"
            + "{\"name\":\"Sales tax\",\"categoryType\":1,\"orderId\":2,\"taxRates\":[{\"rate\":5.0,\"label\":\"D\"}]},"
            + "{\"name\":\"Excise\",\"categoryType\":2,\"orderId\":3,\"taxRates\":[{\"rate\":1.5,\"label\":\"E\"}]}]}]";
    static final String ENVIRONMENT_PARAMETERS = "{\"organizationName\":\"Stand-in Tax Administration\",\"serverTimeZone\":\"Europe/Belgrade\","
            + "\"country\":\"RS\",\"environmentName\":\"Stand-in\",\"ntpServer\":\"localhost\",\"supportedLanguages\":[\"sr-Cyrl-RS\",\"en-US\"],"
            + "\"endpoints\":{\"taxCoreApi\":\"" + URL + "/\",\"verification\":\"" + URL + "/v/\"}}";

    private final StandInKeys keys;
    private final Gson gson = new Gson();
    private final Map<String, String> uidByToken = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> pendingByUid = new ConcurrentHashMap<>();

    TaxCoreServer(StandInKeys keys) {
        this.keys = keys;
    }

    void start() throws Exception {
        KeyStore identity = KeyStore.getInstance("PKCS12");
        identity.load(null, null);
        identity.setKeyEntry("tls", keys.tlsKey, StandInKeys.PASSWORD, new Certificate[]{keys.tlsCert, keys.caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(identity, StandInKeys.PASSWORD);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", keys.caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = context.getDefaultSSLParameters();
                parameters.setProtocols(new String[]{"TLSv1.2"});
                parameters.setWantClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/api/v3/sdc/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                StandIns.send(exchange, 500, gson.toJson(String.valueOf(e)));
            }
        });
        server.createContext("/portal/commands", exchange -> {
            JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            String uid = request.get("uid").getAsString();
            Map<String, Object> command = command(uid, request.get("type").getAsInt(), request.get("payload").getAsString());
            List<Map<String, Object>> pending = pendingByUid.computeIfAbsent(uid, u -> new ArrayList<>());
            synchronized (pending) {
                pending.add(command);
            }
            StandIns.send(exchange, 200, gson.toJson(command));
        });
        server.start();
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/api/v3/sdc/token")) {
            StandIns.send(exchange, 200, token((HttpsExchange) exchange));
            return;
        }
        String uid = uidByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst("TaxCoreAuthenticationToken")));
        if (uid == null) {
            StandIns.send(exchange, 401, gson.toJson("Unknown or missing TaxCoreAuthenticationToken"));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<Map<String, Object>> pending = pendingByUid.computeIfAbsent(uid, u -> new ArrayList<>());
        if (method.equals("GET") && path.equals("/api/v3/sdc/commands")) {
            List<Map<String, Object>> commands = Arrays.asList(command(uid, 0, TAX_RATES), command(uid, 1, "localhost"),
                    command(uid, 2, URL + "/v/?vl="), command(uid, 7, ENVIRONMENT_PARAMETERS));
            StandIns.send(exchange, 200, gson.toJson(commands));
        } else if (method.equals("PUT") && path.equals("/api/v3/sdc/status")) {
            synchronized (pending) {
                StandIns.send(exchange, 200, gson.toJson(pending));
            }
        } else if (method.equals("PUT") && path.startsWith("/api/v3/sdc/commands/")) {
            String commandId = path.substring("/api/v3/sdc/commands/".length());
            synchronized (pending) {
                pending.removeIf(command -> command.get("commandId").equals(commandId));
            }
            StandIns.send(exchange, 200, "");
        } else if (method.equals("POST") && path.equals("/api/v3/sdc/audit")) {
            StandIns.send(exchange, 200, gson.toJson(Map.of("status", auditPackageStatus(body))));
        } else if (method.equals("POST") && path.equals("/api/v3/sdc/audit-proof")) {
            String endOfAudit = endOfAudit(gson.fromJson(body, JsonObject.class));
            if (endOfAudit == null) {
                StandIns.send(exchange, 400, gson.toJson("The proof of audit does not hold"));
                return;
            }
            synchronized (pending) {
                pending.add(command(uid, 5, endOfAudit));
            }
            StandIns.send(exchange, 200, "");
        } else {
            StandIns.send(exchange, 404, gson.toJson("No such resource"));
        }
    }

    /**
     * The TLS client's certificate, which the stand-in CA issued, names the card: its SERIALNUMBER
     * is the UID that the token stands for.
     */
    private String token(HttpsExchange exchange) throws Exception {
        X509Certificate certificate = (X509Certificate) exchange.getSSLSession().getPeerCertificates()[0];
        String uid = new JcaX509CertificateHolder(certificate).getSubject().getRDNs(BCStyle.SERIALNUMBER)[0].getFirst().getValue().toString();
        String token = UUID.randomUUID().toString();
        uidByToken.put(token, uid);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token", token);
        answer.put("expiresAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 8 * 3_600_000L)));
        return gson.toJson(answer);
    }

    private static Map<String, Object> command(String uid, int type, String payload) {
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("commandId", UUID.randomUUID().toString());
        command.put("type", type);
        command.put("payload", payload);
        command.put("uid", uid);
        return command;
    }

    /**
     * 4 when the package decrypts (key and IV with TaxCore's key, the payload with AES) to an
     * invoice's request and result, else 2.
     */
    private int auditPackageStatus(String body) {
        try {
            JsonObject auditPackage = gson.fromJson(body, JsonObject.class);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.taxCoreKey);
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(auditPackage.get("key").getAsString()));
            byte[] iv = rsa.doFinal(Base64.getDecoder().decode(auditPackage.get("iv").getAsString()));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] data = aes.doFinal(Base64.getDecoder().decode(auditPackage.get("payload").getAsString()));
            JsonObject invoice = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            return invoice.has("request") && invoice.has("result") ? 4 : 2;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Checks the card's signature of its audit request and that the request's amount is the sum
     * the device reports; the end-of-audit payload is TaxCore's signature of the request's
     * challenge and amount. Null when the proof does not hold.
     */
    private String endOfAudit(JsonObject proof) throws Exception {
        byte[] request = Base64.getDecoder().decode(proof.get("auditRequestPayload").getAsString());
        byte[] encrypted = Arrays.copyOf(request, 256);
        Signature cardSignature = Signature.getInstance("SHA256withRSA");
        cardSignature.initVerify(keys.cardCert.getPublicKey());
        cardSignature.update(encrypted);
        if (request.length != 512 || !cardSignature.verify(Arrays.copyOfRange(request, 256, 512))) {
            return null;
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.taxCoreKey);
        byte[] audit = rsa.doFinal(encrypted);
        byte[] challengeAndAmount = Arrays.copyOf(audit, 39);
        if (new java.math.BigInteger(1, Arrays.copyOfRange(audit, 32, 39)).longValue() != proof.get("sum").getAsLong()) {
            return null;
        }
        Signature taxCoreSignature = Signature.getInstance("SHA256withRSA");
        taxCoreSignature.initSign(keys.taxCoreKey);
        taxCoreSignature.update(challengeAndAmount);
        return Base64.getEncoder().encodeToString(taxCoreSignature.sign());
    }
}
