/*
 * Starts the server fixture with different sets of companion plugin names and checks the startup
 * log for each hook's line. It also checks that config.yml and death-beat.yml are written and that
 * /pp answers with its help page. A missing hook logs a not-found line and does not stop the
 * enable.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerFixture {

    @Test
    void enablesWithItsHooksAndFilesAndAnswersPp() throws Exception {
        start("PlaceholderAPI", "Votifier", "Vault", "CrackShot");
        assertTrue(new File(folder, "plugins/PinataParty/config.yml").exists());
        assertTrue(new File(folder, "plugins/PinataParty/death-beat.yml").exists());
        for (String line : List.of("Hooked into PlaceholderAPI", "Hooked into Votifier", "Hooked into Vault", "Hooked onto CrackShot", "Starting metrics...", "Done and enabled in"))
            assertTrue(output().contains(line), line);
        run("pp");
        assertTrue(output().contains("PinataParty Help"));
        assertTrue(output().contains("/pp modifyvote <player> <add/remove/set> <amount>"));
    }

    @Test
    void enablesWithVotifierPlusAndHuskSyncAlone() throws Exception {
        // Without PlaceholderAPI or Vault, enabling still reaches its done line, and VotifierPlus
        // takes Votifier's place.
        start("VotifierPlus", "HuskSync");
        for (String line : List.of("PlaceholderAPI not found!", "Hooked into VotifierPlus", "Vault not found!", "Found HuskSync! Registering HuskSync support...", "Done and enabled in"))
            assertTrue(output().contains(line), line);
    }
}
