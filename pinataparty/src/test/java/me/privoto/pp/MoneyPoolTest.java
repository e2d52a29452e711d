/*
 * Drives /pinatapool as fixture players and checks their chat replies, Vault balances and the
 * plugin's pooled money. A payment that brings the pool to its target summons a pinata and keeps
 * any excess in the pool. Refused or cancelled payments take nothing from either side.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.privoto.pp.api.PinataPoolDepositEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class MoneyPoolTest extends ServerFixture {

    /**
     * Reads the player's balance from the economy the fixture provides.
     */
    private double balance(String name) {
        return standIn.getEconomy().getBalance(player(name));
    }

    /**
     * Starts with Vault and gives every named player the pool permission and 5000 to spend, so the
     * balances below are measured from 5000.
     */
    private PinataParty startWithPayers(String... names) throws Exception {
        PinataParty plugin = start("Vault");
        for (String name : names) run("join " + name, "perm " + name + " pinataparty.pool", "eco " + name + " 5000");
        return plugin;
    }

    @Test
    void playerPaysIntoThePool() throws Exception {
        PinataParty plugin = startWithPayers("Alice");
        run("as Alice pinatapool 500");
        assertEquals("You put 500 into the pool.", lastMessage("Alice"));
        assertEquals(4500, balance("Alice"));
        assertEquals(500, plugin.getMoney());
        run("as Alice pinatapool");
        assertEquals("The pool holds 500 of 10000.", lastMessage("Alice"));
    }

    @Test
    void refusedPaymentsTakeNothing() throws Exception {
        // A negative configured minimum is not honoured: the refusal below still names 0 as the
        // floor.
        config("money-pool.command.min", -100);
        PinataParty plugin = startWithPayers("Alice");
        run("join Bob", "eco Bob 5000", "as Bob pinatapool 500");
        assertEquals("You do not have permission to do this.", lastMessage("Bob"));
        run("pinatapool 500");
        assertTrue(output().endsWith("This command is only for players."));
        run("as Alice pinatapool lots");
        assertEquals("lots is not a number.", lastMessage("Alice"));
        for (String amount : List.of("-1", "5001")) {
            run("as Alice pinatapool " + amount);
            assertEquals("Put between 0 and 5000.", lastMessage("Alice"));
        }
        // A shortfall of 0.5 is reported as 1, and the balance keeps its fraction because nothing
        // is withdrawn.
        run("eco Alice 199.5", "as Alice pinatapool 200");
        assertEquals("You need 1 more.", lastMessage("Alice"));
        assertEquals(199.5, balance("Alice"));
        assertEquals(5000, balance("Bob"));
        assertEquals(0, plugin.getMoney());
    }

    @Test
    void playerAndPoolCooldownsHold() throws Exception {
        config("money-pool.command.cooldown", 30);
        config("money-pool.money-needed", 1000);
        config("pinata.countdown.enabled", false);
        PinataParty plugin = startWithPayers("Alice", "Bob", "Carol");
        // The second payment comes within the 30-second player cooldown, and the reply shows 29
        // rather than 30.
        run("as Alice pinatapool 600", "as Alice pinatapool 100");
        assertEquals("You can pay again in 29 seconds.", lastMessage("Alice"));
        // Bob's 400 brings the pool to 600 + 400 = 1000, the configured target, so a pinata is
        // summoned and the pool resets to 0.
        run("as Bob pinatapool 400");
        assertEquals(1, plugin.pinatas.size());
        run("as Carol pinatapool 100");
        // After a summon the pool itself closes for everyone, apart from any player cooldown.
        assertEquals("The pool is closed for 299 seconds.", lastMessage("Carol"));
        assertEquals(4400, balance("Alice"));
        assertEquals(5000, balance("Carol"));
        assertEquals(0, plugin.getMoney());
    }

    @Test
    void cancelledDepositTakesNothingAndStartsNoCooldown() throws Exception {
        PinataParty plugin = startWithPayers("Alice");
        // A one-element array lets the anonymous listener read a flag the test flips later.
        boolean[] cancelNext = {true};
        listen(new Listener() {
            @EventHandler
            public void onDeposit(PinataPoolDepositEvent event) {
                event.setCancelled(cancelNext[0]);
            }
        });
        run("as Alice pinatapool 500");
        assertTrue(player("Alice").getMessages().isEmpty());
        assertEquals(5000, balance("Alice"));
        assertEquals(0, plugin.getMoney());
        cancelNext[0] = false;
        // The same payment succeeds once the listener stops cancelling, which shows the cancelled
        // attempt started no cooldown.
        run("as Alice pinatapool 500");
        assertEquals("You put 500 into the pool.", lastMessage("Alice"));
        assertEquals(500, plugin.getMoney());
    }

    @Test
    void fullPoolSummonsAtAPoolLocationAndKeepsTheRest() throws Exception {
        config("money-pool.money-needed", 1000);
        config("money-pool.spawn-locations", List.of("arena"));
        config("pinata.countdown.enabled", false);
        PinataParty plugin = startWithPayers("Alice", "Bob");
        run("as Alice pinatapool 999");
        assertTrue(plugin.pinatas.isEmpty());
        // 999 + 501 = 1500 reaches the 1000 target; the summon consumes 1000 and the remaining 500
        // stays in the pool.
        run("as Bob pinatapool 501");
        assertEquals(1, plugin.pinatas.size());
        // x 40.5 places the pinata at the arena pool location rather than at Bob.
        assertEquals(40.5, plugin.pinatas.get(0).getEntity().getLocation().getX());
        assertEquals(500, plugin.getMoney());
        assertEquals(4499, balance("Bob"));
    }

    @Test
    void invalidPoolLocationKeepsTheMoneyAndTheCommandOpen() throws Exception {
        config("money-pool.money-needed", 1000);
        config("money-pool.spawn-locations", List.of("nowhere"));
        PinataParty plugin = startWithPayers("Alice", "Bob", "Carol");
        // A failed summon logs an error but keeps the full 1000 in the pool.
        run("as Alice pinatapool 1000");
        assertTrue(output().contains("ATTEMPTED TO SUMMON A PINATA AT AN INVALID LOCATION!"));
        assertTrue(plugin.pinatas.isEmpty());
        assertEquals(1000, plugin.getMoney());
        // Bob's payment raises the pool to 1100, still at or above the target, so it triggers a
        // second failed summon.
        run("as Bob pinatapool 100");
        assertEquals("You put 100 into the pool.", lastMessage("Bob"));
        // Changing the live config shows that an empty location list also counts as invalid, which
        // gives the third logged error.
        plugin.getConfig().set("money-pool.spawn-locations", List.of());
        run("as Carol pinatapool 100");
        assertEquals("You put 100 into the pool.", lastMessage("Carol"));
        assertEquals(3, count("[PinataParty] ATTEMPTED TO SUMMON A PINATA AT AN INVALID LOCATION!"));
    }

    @Test
    void noPoolCommandWithoutVault() throws Exception {
        start();
        // Even an operator gets the server's unknown-command reply, so the command is not
        // registered without Vault.
        run("join Alice op", "as Alice pinatapool 100");
        assertEquals("Unknown command. Type \"/help\" for help.", lastMessage("Alice"));
        assertFalse(output().contains("Hooked into Vault"));
    }
}
