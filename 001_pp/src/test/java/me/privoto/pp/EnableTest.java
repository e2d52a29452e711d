package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerFixture {

    @Test
    void consoleGetsHelpPage() throws Exception {
        start();
        assertTrue(output().contains("Done and enabled in"));
        run("pp");
        assertTrue(output().contains("PinataParty Help"));
        assertTrue(output().contains("/pp modifyvote <player> <add/remove/set> <amount>"));
    }
}
