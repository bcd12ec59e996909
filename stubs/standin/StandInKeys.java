/*
 * Stand-in key material, shared by the stand-ins of the secure element and of TaxCore: a stand-in
 * CA, TaxCore's TLS certificate for this machine (localhost), TaxCore's encryption key pair (the
 * card holds its public half) and the card's own key and certificate. It is made once and kept in
 * <dir>/keys.p12, so that stand-ins started apart agree; <dir>/truststore.p12 holds the CA
 * certificate, which the app's JVM trusts through javax.net.ssl.trustStore.
 */
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StandInKeys {

    static final char[] PASSWORD = "changeit".toCharArray();

    /** The card's UID (its certificate's SERIALNUMBER) and the taxpayer it is issued to. */
    public static final String UID = "TESTSE01";
    static final String TAXPAYER_ID = "100000001";
    /**
     * The card certificate's first extended key usage is OID_BASE plus two components; OID_BASE.5
     * and OID_BASE.6 hold the TaxCore URL and the taxpayer ID. 32473 is the example enterprise
     * number (RFC 5612).
     */
    static final String OID_BASE = "1.3.6.1.4.1.32473.1.2";
    static final String CARD_SUBJECT = "CN=" + UID + ",SERIALNUMBER=" + UID + ",O=Stand-in Shop d.o.o.,OU=Stand-in Shop 1,L=Beograd,STREET=Stand-in Street 1";

    final PrivateKey caKey;
    final X509Certificate caCert;
    final PrivateKey tlsKey;
    final X509Certificate tlsCert;
    final PrivateKey taxCoreKey;
    final PublicKey taxCorePublicKey;
    final PrivateKey cardKey;
    final X509Certificate cardCert;

    private StandInKeys(KeyStore ks) throws Exception {
        caKey = (PrivateKey) ks.getKey("ca", PASSWORD);
        caCert = (X509Certificate) ks.getCertificate("ca");
        tlsKey = (PrivateKey) ks.getKey("tls", PASSWORD);
        tlsCert = (X509Certificate) ks.getCertificate("tls");
        taxCoreKey = (PrivateKey) ks.getKey("taxcore", PASSWORD);
        taxCorePublicKey = ks.getCertificate("taxcore").getPublicKey();
        cardKey = (PrivateKey) ks.getKey("card", PASSWORD);
        cardCert = (X509Certificate) ks.getCertificate("card");
    }

    /**
     * Loads the key material from dir, or makes it there when there is none yet.
     */
    public static StandInKeys loadOrCreate(Path dir) throws Exception {
        Files.createDirectories(dir);
        Path store = dir.resolve("keys.p12");
        try (FileChannel channel = FileChannel.open(dir.resolve("keys.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = channel.lock()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            if (Files.exists(store)) {
                try (InputStream in = Files.newInputStream(store)) {
                    ks.load(in, PASSWORD);
                }
                return new StandInKeys(ks);
            }
            ks.load(null, PASSWORD);
            KeyPair ca = newKeyPair();
            X500Name caName = new X500Name("CN=Stand-in TaxCore CA");
            JcaX509v3CertificateBuilder caBuilder = builder(caName, caName, ca.getPublic());
            caBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            X509Certificate caCert = sign(caBuilder, ca.getPrivate());
            ks.setKeyEntry("ca", ca.getPrivate(), PASSWORD, new Certificate[]{caCert});

            KeyPair tls = newKeyPair();
            JcaX509v3CertificateBuilder tlsBuilder = builder(caName, new X500Name("CN=localhost"), tls.getPublic());
            tlsBuilder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
            ks.setKeyEntry("tls", tls.getPrivate(), PASSWORD, new Certificate[]{sign(tlsBuilder, ca.getPrivate()), caCert});

            KeyPair taxCore = newKeyPair();
            X509Certificate taxCoreCert = sign(builder(caName, new X500Name("CN=Stand-in TaxCore encryption"), taxCore.getPublic()), ca.getPrivate());
            ks.setKeyEntry("taxcore", taxCore.getPrivate(), PASSWORD, new Certificate[]{taxCoreCert, caCert});

            KeyPair card = newKeyPair();
            JcaX509v3CertificateBuilder cardBuilder = builder(caName, new X500Name(CARD_SUBJECT), card.getPublic());
            cardBuilder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[]{
                    KeyPurposeId.getInstance(new ASN1ObjectIdentifier(OID_BASE + ".1.1")), KeyPurposeId.id_kp_clientAuth}));
            cardBuilder.addExtension(new Extension(new ASN1ObjectIdentifier(OID_BASE + ".5"), false,
                    new DEROctetString(TaxCoreServer.URL.getBytes(StandardCharsets.US_ASCII))));
            cardBuilder.addExtension(new Extension(new ASN1ObjectIdentifier(OID_BASE + ".6"), false,
                    new DEROctetString(TAXPAYER_ID.getBytes(StandardCharsets.US_ASCII))));
            ks.setKeyEntry("card", card.getPrivate(), PASSWORD, new Certificate[]{sign(cardBuilder, ca.getPrivate()), caCert});

            try (OutputStream out = Files.newOutputStream(store)) {
                ks.store(out, PASSWORD);
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, PASSWORD);
            trust.setCertificateEntry("ca", caCert);
            try (OutputStream out = Files.newOutputStream(dir.resolve("truststore.p12"))) {
                trust.store(out, PASSWORD);
            }
            return new StandInKeys(ks);
        }
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static JcaX509v3CertificateBuilder builder(X500Name issuer, X500Name subject, PublicKey key) {
        long now = System.currentTimeMillis();
        return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now).add(BigInteger.valueOf(System.nanoTime())),
                new Date(now - 86_400_000L), new Date(now + 10L * 365 * 86_400_000L), subject, key);
    }

    private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey issuerKey) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }
}
