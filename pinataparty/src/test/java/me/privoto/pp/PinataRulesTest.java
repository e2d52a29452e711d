/*
 * Checks the rules that decide whether a hit counts and what a pinata may do. They cover the vote,
 * permission and item checks, hit cooldowns, hit amounts from permissions, cancellable spawn and
 * ability events, and health scaling. They also cover the return to the spawn point, firework and
 * chunk cleanup, boss-bar viewers, and stopping a countdown.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.privoto.pp.api.AbilityType;
import me.privoto.pp.api.PinataAbilityEvent;
import me.privoto.pp.api.PinataHitEvent;
import me.privoto.pp.api.PinataSpawnEvent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Llama;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

class PinataRulesTest extends ServerFixture {

    /**
     * Changes the running plugin's config, so the next summon or hit sees the new value without a
     * restart.
     */
    private void set(String path, Object value) {
        PinataParty.getInstance().getConfig().set(path, value);
    }

    /**
     * Lists a world's entities of one type, used to check what a summon leaves behind.
     */
    private List<Entity> entities(World world, EntityType type) {
        return world.getEntities().stream().filter(entity -> entity.getType() == type).toList();
    }

    @Test
    void recentVoteHitPermissionAndWhitelistedItemAreEachRequired() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.hit-cooldown", 0);
        config("restrict-to-only-recent-voters.enabled", true);
        config("restrict-to-only-recent-voters.time-period", 43200);
        config("hit-permission.enabled", true);
        config("use-material-whitelist", true);
        start();
        run("join Alice", "pp summon Alice");
        // The checks run in the order vote, permission, item: each message appears only once the
        // earlier check passes.
        hit("Alice");
        assertEquals("You must vote before you can hit the pinata.", lastMessage("Alice"));
        run("pp addvote Alice");
        hit("Alice");
        assertEquals("You may not hit the pinata.", lastMessage("Alice"));
        run("perm Alice pinataparty.hit");
        hit("Alice");
        assertEquals("You must hold the right item to hit the pinata.", lastMessage("Alice"));
        // The three refused hits left health at the full 40.
        assertEquals(40, pinata().getHealth());
        run("hold Alice STICK");
        // A stick is on the whitelist, so this hit finally takes health from 40 to 39.
        hit("Alice");
        assertEquals(39, pinata().getHealth());
    }

    @Test
    void cooldownHoldsBackTheHitterOrEveryone() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.hit-cooldown", 60);
        start();
        run("join Alice", "join Bob", "pp summon Alice");
        hit("Alice");
        hit("Bob");
        // With a 60 cooldown per player, Alice's second hit is refused while Bob's counts: 60 - 2
        // = 58 with two players online.
        hit("Alice");
        assertEquals(58, pinata().getHealth());
        set("pinata.hit-cooldown-per-player", false);
        // killall and a fresh summon start again from 60 health.
        run("pp killall", "pp summon Alice");
        hit("Alice");
        hit("Bob");
        // With the cooldown shared, Bob's hit right after Alice's is refused: 60 - 1 = 59.
        assertEquals(59, pinata().getHealth());
    }

    @Test
    void hitAmountComesFromPermissionAndCancelledHitsCostNothing() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.hit-cooldown", 0);
        start();
        // Alice holds both hitamount.3 and hitamount.9, and one hit fires three hit events.
        run("join Alice", "perm Alice pinataparty.hitamount.3", "perm Alice pinataparty.hitamount.9", "pp summon Alice");
        List<PinataHitEvent> hits = new ArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void onHit(PinataHitEvent event) {
                hits.add(event);
                // Cancels the second event and every one after the third, so the first hit loses 2
                // health and the second hit loses none.
                event.setCancelled(hits.size() == 2 || hits.size() > 3);
            }
        });
        hit("Alice");
        assertEquals(3, hits.size());
        // 40 - 2 = 38, and the reward command runs only for the two uncancelled events.
        assertEquals(38, pinata().getHealth());
        assertEquals(2, count("[dispatch] eco give Alice 1"));
        int sounds = player("Alice").getHeardSounds().size();
        hit("Alice");
        assertEquals(6, hits.size());
        assertEquals(38, pinata().getHealth());
        // Fully cancelled hits play no sound.
        assertEquals(sounds, player("Alice").getHeardSounds().size());
    }

    @Test
    void cancelledSpawnEventRemovesEverything() throws Exception {
        config("pinata.countdown.enabled", false);
        start();
        listen(new Listener() {
            @EventHandler
            public void onSpawn(PinataSpawnEvent event) {
                // Cancelling the spawn must undo everything the summon created.
                event.setCancelled(true);
            }
        });
        run("join Alice", "pp summon Alice");
        World world = server.getWorld("world");
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        assertTrue(entities(world, EntityType.LLAMA).isEmpty());
        assertTrue(entities(world, EntityType.ARMOR_STAND).isEmpty());
        assertTrue(server.getBossBars().stream().noneMatch(bar -> bar.isVisible() || !bar.getPlayers().isEmpty()));
        // Even the plugin chunk tickets are gone from the spawn chunk.
        assertTrue(world.getSpawnLocation().getChunk().getPluginChunkTickets().isEmpty());
        assertFalse(output().contains("say Hit the pinata!"));
        assertFalse(output().contains("A pinata spawned"));
    }

    @Test
    void healthGrowsPerOnlinePlayerUpToCap() throws Exception {
        config("pinata.countdown.enabled", false);
        start();
        run("join Alice", "join Bob", "pp summon Alice");
        // Two online players give 60 health, and one player gives 40.
        assertEquals(60, pinata().getHealth());
        run("pp killall", "join Carol", "join Dave", "join Erin", "pp summon Alice");
        // Five players give 100 rather than the 120 that the 20-per-player step would reach, so
        // health is capped.
        assertEquals(100, pinata().getHealth());
    }

    @Test
    void cancelledAbilityEventStopsEachAbility() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.hit-cooldown", 0);
        start();
        run("join Alice", "pp summon Alice", "tick 1", "tp Alice 2 65 0");
        List<AbilityType> cancelled = new ArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void onAbility(PinataAbilityEvent event) {
                cancelled.add(event.getAbilityType());
                event.setCancelled(true);
            }
        });
        // The ABILITIES order sets the event order: each hit has one ability enabled at chance
        // 100, which is then disabled again.
        for (String ability : ABILITIES) {
            set("pinata-abilities." + ability + ".enabled", true);
            set("pinata-abilities." + ability + ".chance", 100);
            hit("Alice");
            set("pinata-abilities." + ability + ".enabled", false);
        }
        assertEquals(List.of(AbilityType.TELEPORT, AbilityType.KNOCKBACK, AbilityType.SHOOTUP, AbilityType.BABYTRANSFORM, AbilityType.SPEEDUP), cancelled);
        Llama llama = pinata().getEntity();
        // No cancelled ability left a trace: the llama is still at 0,65,0, adult and still, Alice
        // has no velocity or effects, and each of the five hits played only the hurt sound.
        assertEquals("0,65,0 world", llama.getLocation().toBlockString());
        assertTrue(llama.isAdult());
        assertEquals(0, llama.getVelocity().length() + player("Alice").getVelocity().length());
        assertTrue(player("Alice").getActivePotionEffects().isEmpty());
        assertEquals(Collections.nCopies(5, Sound.ENTITY_LLAMA_HURT), player("Alice").getHeardSounds());
    }

    @Test
    void killingHitRollsNoAbility() throws Exception {
        config("pinata.countdown.enabled", false);
        // With one health point the first hit kills, and that killing hit raises no ability event
        // even though every ability is set to fire.
        config("pinata.health", 1);
        config("pinata.multiply-health-per-player-online", false);
        everyAbilityOnEveryHit();
        start();
        run("join Alice", "pp summon Alice", "tick 1", "tp Alice 2 65 0");
        List<AbilityType> abilities = new ArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void onAbility(PinataAbilityEvent event) {
                abilities.add(event.getAbilityType());
            }
        });
        hit("Alice");
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        assertEquals(List.of(), abilities);
    }

    @Test
    void pinataReturnsToSpawnOnFirstTickAndBelowTheFloor() throws Exception {
        config("pinata.countdown.enabled", false);
        start();
        run("join Alice", "tp Alice 8 65 8", "pp summon Alice");
        Llama llama = pinata().getEntity();
        World world = server.getWorld("world");
        // A displacement at y 65 is undone on the first tick, back to 8,65,8 where Alice summoned
        // it.
        llama.teleport(new Location(world, 3, 65, 3));
        tick(1);
        assertEquals("8,65,8 world", llama.getLocation().toBlockString());
        llama.teleport(new Location(world, 3, 0, 3));
        tick(1);
        // At y 0 it is left in place after the tick.
        assertEquals("3,0,3 world", llama.getLocation().toBlockString());
        llama.teleport(new Location(world, 3, -65, 3));
        tick(1);
        // At y -65 it is below the floor and is returned to its spawn point.
        assertEquals("8,65,8 world", llama.getLocation().toBlockString());
    }

    @Test
    void pinataFireworksAreHarmlessAndGoWithTheirChunk() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.health", 1);
        config("pinata.multiply-health-per-player-online", false);
        start();
        run("join Alice", "tp Alice 8 65 8", "pp summon Alice");
        hit("Alice");
        tick(10);
        World world = server.getWorld("world");
        // The first firework after death is the pinata's and carries PinataParty metadata.
        Firework tagged = (Firework) entities(world, EntityType.FIREWORK).get(0);
        assertTrue(tagged.hasMetadata("PinataParty"));
        Firework plain = (Firework) world.spawnEntity(new Location(world, 9, 65, 9), EntityType.FIREWORK);
        // Explosion damage from a tagged firework is cancelled, while an untagged one still hurts.
        assertTrue(server.damage(tagged, player("Alice"), EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, 5).isCancelled());
        assertFalse(server.damage(plain, player("Alice"), EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, 5).isCancelled());
        run("pp summon Alice");
        Llama llama = pinata().getEntity();
        // Unloading the pinata's chunk removes the pinata, its llama, the armor stands and the
        // tagged fireworks, leaves the plain firework, and logs no event error.
        server.getPluginManager().callEvent(new ChunkUnloadEvent(llama.getLocation().getChunk()));
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        assertFalse(llama.isValid());
        assertEquals(List.of(plain), entities(world, EntityType.FIREWORK));
        assertTrue(entities(world, EntityType.ARMOR_STAND).isEmpty());
        assertFalse(output().contains("Could not pass event"));
    }

    @Test
    void barsAreSeenInTheirWorldFollowingJoinsAndWorldChanges() throws Exception {
        config("pinata.countdown.length", 20);
        start();
        run("join Alice", "join Bob", "join Npc", "tp Bob 0 65 0 world_nether");
        // NPC metadata keeps Npc off the bars.
        player("Npc").setMetadata("NPC", new FixedMetadataValue(PinataParty.getInstance(), true));
        run("pp summon Alice", "tick 1");
        BossBar countdown = pinata().getCountdownBossBar();
        // Bob is in the nether, so only Alice sees the countdown.
        assertEquals(List.of(player("Alice")), countdown.getPlayers());
        run("join Carol", "tp Bob 0 65 0 world");
        // Carol joining and Bob entering the world add them to the countdown bar in that order.
        assertEquals(List.of(player("Alice"), player("Carol"), player("Bob")), countdown.getPlayers());
        tick(19);
        BossBar health = pinata().getHealthBossBar();
        // After the 20-tick countdown, the health bar holds every player in the world.
        assertEquals(List.of(player("Alice"), player("Bob"), player("Carol")), health.getPlayers());
        run("tp Alice 0 65 0 world_nether", "tp Npc 0 65 0 world_nether", "tp Npc 0 65 0 world");
        // Leaving the world takes Alice off the health bar, while Npc entering it is not added.
        assertEquals(List.of(player("Bob"), player("Carol")), health.getPlayers());
    }

    @Test
    void killallRightAfterSummonStopsTheCountdown() throws Exception {
        start();
        run("join Alice", "pp summon Alice", "pp killall");
        // 210 ticks pass with no llama and no arrival command, so killall also stopped the pending
        // countdown.
        tick(210);
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        assertTrue(entities(server.getWorld("world"), EntityType.LLAMA).isEmpty());
        assertFalse(output().contains("say The pinata is here!"));
    }
}
