/*
 * Tests the plugin's update check by replacing every https connection in the JVM, with the answer
 * field choosing what the update address returns. Each test sets answer, starts the server, then
 * advances ticks to see when the check runs, what it logs and which joining players are told. The
 * handler factory can be installed only once per JVM, so it is set in a static block and reads the
 * shared field each time a connection opens. unreachable resets that field after each test.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * SpigotMC's update address answers with the line a test chooses (none: it cannot be reached);
 * every other https address, the licence check's too, cannot be reached.
 */
class UpdateCheckTest extends ServerFixture {
    private static final String UPDATE_ADDRESS = "https://api.spigotmc.org/legacy/update.php?resource=59318";
    private static final String AVAILABLE = "v1.1.0 is available! You are running v1.0.0! Download it here: https://www.spigotmc.org/resources/59318/";
    /**
     * Volatile, so a value the test writes is seen by whichever thread opens the connection; null
     * means unreachable.
     */
    private static volatile String answer;

    static {
        // URL accepts a stream handler factory only once per JVM and throws an Error on a second
        // call; returning null for other protocols leaves them to the default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                // Read once, so the reply matches the answer at the moment the connection opened.
                String line = answer;
                if (line == null || !url.toString().equals(UPDATE_ADDRESS)) throw new UnknownHostException(url.getHost());
                // HttpsURLConnection is abstract, so the methods below exist only to fill it in,
                // and none of them touches a network.
                return new HttpsURLConnection(url) {
                    public InputStream getInputStream() {
                        // The trailing newline lets a line reader get exactly the chosen line.
                        return new ByteArrayInputStream((line + "\n").getBytes(StandardCharsets.UTF_8));
                    }

                    public String getCipherSuite() {
                        return null;
                    }

                    public Certificate[] getLocalCertificates() {
                        return null;
                    }

                    public Certificate[] getServerCertificates() {
                        return null;
                    }

                    public void connect() {
                    }

                    public void disconnect() {
                    }

                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    @AfterEach
    void unreachable() {
        // answer is static and shared by all tests, so each test starts unreachable unless it sets
        // one.
        answer = null;
    }

    private boolean heardOfUpdate(String name) {
        // Colour codes are stripped first so the text match does not depend on them.
        return player(name).getMessages().stream().anyMatch(message -> ChatColor.stripColor(message).contains("is available"));
    }

    @Test
    void unreachableUpdateCheckLogsAWarning() throws Exception {
        start();
        // Nothing is checked during start; the first check runs on tick 1.
        assertFalse(output().contains("Checking for updates..."));
        tick(1);
        assertTrue(output().contains("[INFO] [PinataParty] Checking for updates..."));
        assertTrue(output().contains("[WARNING] [PinataParty] &cERROR CHECKING FOR UPDATES, IS SPIGOTMC.ORG DOWN?"));
        run("join Admin op", "tick 30");
        // With the check failed, even an op who joins hears nothing.
        assertFalse(heardOfUpdate("Admin"));
    }

    @Test
    void sameVersionIsTheLatestAndCheckedAgainDaily() throws Exception {
        // Same as the running version named in AVAILABLE, so no update is reported.
        answer = "1.0.0";
        start();
        tick(1);
        assertTrue(output().contains("[INFO] [PinataParty] You are running the latest version!"));
        assertFalse(output().contains("is available"));
        run("join Admin op", "tick 30");
        assertFalse(heardOfUpdate("Admin"));
        answer = "1.1.0";
        // The first check ran at tick 1 and the clock now stands at 31, so 1,727,969 more ticks
        // reach 1,728,000 with no second check; the next tick, 1,728,001, is 1,728,000 ticks after
        // the first check (one day at 20 ticks a second), and the new answer is reported.
        tick(1727969);
        assertFalse(output().contains("is available"));
        tick(1);
        assertTrue(output().contains(AVAILABLE));
    }

    @Test
    void otherVersionIsLoggedAndToldToPermittedPlayersWhoJoin() throws Exception {
        answer = "1.1.0";
        start();
        tick(2);
        assertTrue(output().contains("[INFO] [PinataParty] " + AVAILABLE));
        // Alice joins without op; the notice reaches the op 22 ticks after joining, and not yet at
        // 21.
        run("join Admin op", "join Alice", "tick 21");
        assertFalse(heardOfUpdate("Admin"));
        tick(1);
        // The op gets exactly one message: the text the console logged, with the plugin's prefix.
        assertEquals(List.of("[PinataParty] " + AVAILABLE), player("Admin").getMessages().stream().map(ChatColor::stripColor).toList());
        assertFalse(heardOfUpdate("Alice"));
    }

    @Test
    void noCheckWithUpdateNotifyOff() throws Exception {
        answer = "1.1.0";
        // With update-notify off, no check is logged and no one is told, even though a newer
        // answer is waiting.
        config("update-notify", false);
        start();
        run("tick 2", "join Admin op", "tick 30");
        assertFalse(output().contains("Checking for updates..."));
        assertFalse(heardOfUpdate("Admin"));
    }
}
