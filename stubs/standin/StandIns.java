/*
 * Starts the stand-ins of the app's outside world on this machine:
 *   card     the ACS reader service that ACSACR38RemoteDriver talks to, with a
 *            SoftwareSecureElement in it: GET http://localhost:53504/ACSService.svc/?command=<hex
 *            APDU> answers the card's reply as a JSON string of hex, status word last
 *   taxcore  TaxCoreServer, https://localhost:8443
 *   cloud    CloudServer, the vendor cloud, http://127.0.0.1:8081/api/
 *   ntp      Debian's chrony as the NTP server on port 123 (root), serving this machine's clock
 *            without ever setting it (chronyd -x)
 * main runs the named ones (all by default) until it is stopped; start(name) runs one in a process
 * of its own, for the app's start and its tests, unless it already answers. Key material and
 * the app's trust store are kept in target/standins (StandInKeys).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class StandIns {

    public static final int CARD_PORT = 53504;
    private static final Map<String, Process> STARTED = new HashMap<>();
    private static final Path DIR = Path.of(System.getProperty("standins.dir", "target/standins")).toAbsolutePath();

    public static void main(String[] args) throws Exception {
        // Before TLS starts: the card signs with RSA PKCS#1 only
        System.setProperty("jdk.tls.server.SignatureSchemes", "rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512");
        List<String> names = args.length == 0 ? List.of("card", "taxcore", "ntp", "cloud") : Arrays.asList(args);
        StandInKeys keys = StandInKeys.loadOrCreate(DIR);
        for (String name : names) {
            switch (name) {
                case "card":
                    startCardReader(new SoftwareSecureElement(keys));
                    break;
                case "taxcore":
                    new TaxCoreServer(keys).start();
                    break;
                case "ntp":
                    startChrony();
                    break;
                case "cloud":
                    new CloudServer(DIR).start();
                    break;
                default:
                    throw new IllegalArgumentException("No stand-in named " + name);
            }
        }
        System.out.println("Stand-ins running: " + names);
        Thread.currentThread().join();
    }

    private static void startCardReader(SoftwareSecureElement card) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), CARD_PORT), 0);
        server.createContext("/ACSService.svc/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            try {
                byte[] reply = card.transmit(HexFormat.of().parseHex(query.substring(query.indexOf("command=") + 8)));
                send(exchange, 200, "\"" + HexFormat.of().withUpperCase().formatHex(reply) + "\"");
            } catch (RuntimeException e) {
                send(exchange, 400, "\"" + e.getMessage() + "\"");
            }
        });
        server.start();
    }

    private static void startChrony() throws IOException {
        Path config = DIR.resolve("chrony.conf");
        Files.deleteIfExists(DIR.resolve("chronyd.pid"));
        Files.writeString(config, "local stratum 8\nallow 127.0.0.1\nbindaddress 127.0.0.1\ncmdport 0\npidfile " + DIR.resolve("chronyd.pid") + "\n");
        Process chrony = new ProcessBuilder("chronyd", "-d", "-x", "-f", config.toString()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(chrony::destroy));
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The part of an Android device's platform that Robolectric leaves out and the app needs: the
     * platform's BouncyCastle provider ahead of the JDK's for KeyStore PKCS12, which keeps in memory
     * a key that has no encoding (RSService.requestToken's card key).
     */
    public static void addPlatformProvider() {
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 2);
    }

    /**
     * Runs the named stand-in in a process of its own, which ends with this JVM, unless it already
     * answers; returns once it answers.
     */
    public static synchronized void start(String name) throws Exception {
        if (answers(name)) {
            return;
        }
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dstandins.dir=" + DIR, StandIns.class.getName(), name)
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        STARTED.put(name, process);
        for (int i = 0; i < 600 && !answers(name) && process.isAlive(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Stops a stand-in that start ran, and waits until it has ended.
     */
    public static synchronized void stop(String name) throws InterruptedException {
        Process process = STARTED.remove(name);
        process.destroy();
        process.waitFor();
    }

    static boolean answers(String name) {
        if (name.equals("ntp")) {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(300);
                byte[] request = new byte[48];
                request[0] = 0x1B;
                socket.send(new DatagramPacket(request, 48, InetAddress.getLoopbackAddress(), 123));
                socket.receive(new DatagramPacket(new byte[48], 48));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(),
                name.equals("card") ? CARD_PORT : name.equals("cloud") ? CloudServer.PORT : TaxCoreServer.PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
