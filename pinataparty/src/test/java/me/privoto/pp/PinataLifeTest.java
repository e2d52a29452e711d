/*
 * Follows a pinata from summon to death on the test server: the countdown bar and its sounds, the
 * llama with its hologram and health bar, hits, death rewards and fireworks, rolled abilities,
 * per-tick upkeep, and the events cancelled for the pinata but not for an ordinary llama. Tests
 * set config before start, summon with pp summon, then advance ticks and read entities, bars,
 * heard sounds and logged lines.
 */
package me.privoto.pp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import me.privoto.pp.api.PinataDieEvent;
import me.privoto.pp.api.PinataHitEvent;
import me.privoto.pp.entities.Pinata;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Llama;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PinataLifeTest extends ServerFixture {

    /**
     * Strips colour codes so titles and names can be compared as plain text.
     */
    private static String text(String coloured) {
        return ChatColor.stripColor(coloured);
    }

    @Test
    void countdownShowsBarAndSoundsInItsWorldThenSpawns() throws Exception {
        // A 60-tick countdown with the title update rate set to 1, so the title read at tick 30 is
        // current.
        config("pinata.countdown.length", 60);
        config("pinata.countdown.update-rates.title", 1);
        start();
        // Bob is in the nether, so he must get neither the countdown bar nor its sounds.
        run("join Alice", "join Bob", "tp Bob 0 65 0 world_nether", "pp summon Alice");
        assertTrue(output().contains("[dispatch] say A pinata is coming!"));
        tick(30);
        BossBar bar = pinata().getCountdownBossBar();
        assertEquals(List.of(player("Alice")), bar.getPlayers());
        // After 30 of 60 ticks, 30 remain: 30 / 20 ticks per second = 1.5 s, and progress is 30 /
        // 60 = 0.5.
        assertEquals("A pinata spawns in 1.5s", text(bar.getTitle()));
        assertEquals(0.5, bar.getProgress(), 1e-9);
        tick(29);
        // At tick 59 the llama does not exist yet; it appears on tick 60.
        assertNull(pinata().getEntity());
        assertFalse(output().contains("say The pinata is here!"));
        tick(1);
        // The countdown's closing command runs before the spawn command.
        assertTrue(output().indexOf("[dispatch] say The pinata is here!") < output().indexOf("[dispatch] say Hit the pinata!"));
        // The countdown bar is hidden and emptied once the pinata spawns.
        assertFalse(bar.isVisible());
        assertTrue(bar.getPlayers().isEmpty());
        // Alice hears exactly these four sounds, in this order, across the countdown and the
        // spawn.
        assertEquals(List.of(Sound.BLOCK_NOTE_BLOCK_PLING, Sound.BLOCK_NOTE_BLOCK_HAT, Sound.BLOCK_NOTE_BLOCK_HAT, Sound.UI_TOAST_CHALLENGE_COMPLETE), player("Alice").getHeardSounds());
        assertTrue(player("Bob").getHeardSounds().isEmpty());
    }

    @Test
    void spawnBuildsLlamaHologramAndBarAndAnnouncesIt() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.color", "BROWN");
        start();
        run("join Alice", "pp summon Alice");
        Llama llama = pinata().getEntity();
        assertEquals(Llama.Color.BROWN, llama.getColor());
        assertTrue(llama.isAdult() && llama.isTamed() && llama.isCarryingChest());
        AttributeInstance speed = llama.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
        // Movement speed ends at 1.5 times its base value.
        assertEquals(speed.getBaseValue() * 1.5, speed.getValue(), 1e-9);
        assertEquals("Pinata", text(llama.getCustomName()));
        // 40 hits with one player online, a count shared by the hologram and the health bar.
        assertEquals("40 HITS LEFT", text(pinata().getHologram().getCustomName()));
        // The hologram sits 1.5 above the llama, which stands at y 65 where Alice was: 65 + 1.5 =
        // 66.5.
        assertEquals(66.5, pinata().getHologram().getLocation().getY(), 1e-9);
        assertEquals("Pinata - 40 hits left", text(pinata().getHealthBossBar().getTitle()));
        assertEquals(List.of(player("Alice")), pinata().getHealthBossBar().getPlayers());
        assertTrue(output().contains("[dispatch] say Hit the pinata!"));
        assertTrue(output().contains("[Alice] A pinata spawned at 0, 65, 0 in world!"));
    }

    @Test
    void playerHitCostsHealthRunsCommandsAndUpdatesHologramAndBar() throws Exception {
        config("pinata.countdown.enabled", false);
        start();
        run("join Alice", "pp summon Alice");
        List<PinataHitEvent> hits = new ArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void onHit(PinataHitEvent event) {
                hits.add(event);
            }
        });
        hit("Alice");
        assertEquals(39, pinata().getHealth());
        assertEquals(1, hits.size());
        // Each hit runs the configured per-hit command for the hitter.
        assertTrue(output().contains("[dispatch] eco give Alice 1"));
        assertTrue(player("Alice").getHeardSounds().contains(Sound.ENTITY_LLAMA_HURT));
        // Five ticks pass before the hologram and the bar are read, leaving room for their update.
        tick(5);
        assertEquals("39 HITS LEFT", text(pinata().getHologram().getCustomName()));
        assertEquals("Pinata - 39 hits left", text(pinata().getHealthBossBar().getTitle()));
        // Progress is remaining hits over starting hits: 39 / 40 = 0.975.
        assertEquals(39 / 40.0, pinata().getHealthBossBar().getProgress(), 1e-9);
        // Damage with the hologram as its source is cancelled and costs no health.
        assertTrue(server.damage(pinata().getHologram(), pinata().getEntity(), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1).isCancelled());
        assertEquals(39, pinata().getHealth());
    }

    @Test
    void deathRewardsOnlineHittersAndEndsWithHarmlessFireworksAndBeat() throws Exception {
        config("pinata.countdown.enabled", false);
        // Two hits with no per-player scaling, so Bob's hit and Alice's hit together kill it.
        config("pinata.health", 2);
        config("pinata.multiply-health-per-player-online", false);
        File beat = new File(folder, "plugins/PinataParty/death-beat.yml");
        beat.getParentFile().mkdirs();
        // A death-beat.yml written before start is used in place of the default: one note under
        // only, played with BLOCK_NOTE_BLOCK_BELL.
        Files.writeString(beat.toPath(), "main-note: BLOCK_NOTE_BLOCK_BELL\nonly:\n  d: 3\n  p: 0.5\n");
        start();
        run("join Alice", "join Bob", "pp summon Alice");
        Llama llama = pinata().getEntity();
        List<PinataDieEvent> deaths = new ArrayList<>();
        listen(new Listener() {
            @EventHandler
            public void onDie(PinataDieEvent event) {
                deaths.add(event);
            }
        });
        hit("Bob");
        // Bob hits and then leaves, so only Alice, still online, is rewarded at death.
        run("quit Bob");
        hit("Alice");
        assertEquals(1, deaths.size());
        assertTrue(PinataParty.getInstance().pinatas.isEmpty());
        assertFalse(llama.isValid());
        assertTrue(server.getParticles().containsKey(Particle.EXPLOSION_LARGE));
        assertTrue(output().contains("[dispatch] give Alice diamond 5"));
        // The emerald reward is dispatched once, for Alice alone, though Bob also hit.
        assertEquals(List.of("[dispatch] give Alice emerald 3"), server.getOutput().stream().filter(line -> line.contains("emerald")).toList());
        assertEquals(1, count("[dispatch] say The pinata is gone!"));
        assertTrue(output().contains("[Alice] The pinata has been destroyed!"));
        tick(10);
        // Ten ticks after death, fireworks tagged with PinataParty metadata exist in the world.
        assertTrue(server.getWorld("world").getEntities().stream().anyMatch(entity -> entity instanceof Firework && entity.hasMetadata("PinataParty")));
        tick(80);
        List<String> explosions = server.getOutput().stream().filter(line -> line.startsWith("[firework]")).toList();
        // 80 more ticks let all five fireworks explode; each one hits Alice, but its damage is
        // cancelled.
        assertEquals(5, explosions.size());
        assertTrue(explosions.stream().allMatch(line -> line.endsWith("hitting [Alice (damage cancelled)]")));
        // The beat's note plays at volume 2.0 and at the file's pitch of 0.5.
        assertTrue(output().contains("[sound] BLOCK_NOTE_BLOCK_BELL volume 2.0 pitch 0.5"));
    }

    @Test
    void hitTriggersEveryAbilityWithItsSound() throws Exception {
        config("pinata.countdown.enabled", false);
        // Every ability is set to fire on each hit; the wider radii make sure Alice, two blocks
        // away, is inside knockback and speed-up range.
        everyAbilityOnEveryHit();
        config("pinata-abilities.knockback.radius", 30);
        config("pinata-abilities.speed-up.radius", 30);
        config("pinata-abilities.baby-transform.length-maximum", 3);
        start();
        run("join Alice", "pp summon Alice", "tick 1", "tp Alice 2 65 0");
        Llama llama = pinata().getEntity();
        // Raising the llama to y 67 shows that the teleport ability sets it down at 65.
        llama.teleport(new Location(server.getWorld("world"), 0, 67, 0));
        hit("Alice");
        for (Sound sound : List.of(Sound.ENTITY_ENDERMAN_TELEPORT, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, Sound.ENTITY_LLAMA_AMBIENT, Sound.BLOCK_BEACON_POWER_SELECT))
            assertTrue(output().contains("[sound] " + sound), sound.name());
        Location at = llama.getLocation();
        assertEquals(65, at.getY(), 1e-9);
        // Teleport moves it off x 0 but keeps it within 10 blocks on x and z.
        assertTrue(at.getX() != 0 && Math.abs(at.getX()) <= 10 && Math.abs(at.getZ()) <= 10);
        assertTrue(output().contains("[Alice] The pinata teleported to " + at.getBlockX() + ", 65, " + at.getBlockZ() + "!"));
        // Knockback lifts Alice with an upward velocity of 0.45, while shoot-up gives the llama 1.
        assertEquals(0.45, player("Alice").getVelocity().getY(), 1e-9);
        assertEquals(1, llama.getVelocity().getY(), 1e-9);
        // Baby transform leaves it a baby until it grows back within the next 60 ticks.
        assertFalse(llama.isAdult());
        assertEquals(Set.of(PotionEffectType.SPEED, PotionEffectType.DOLPHINS_GRACE), player("Alice").getActivePotionEffects().stream().map(PotionEffect::getType).collect(Collectors.toSet()));
        tick(60);
        assertTrue(llama.isAdult());
        assertTrue(output().contains("[sound] ENTITY_LLAMA_AMBIENT volume 1.0 pitch 0.5"));
    }

    @Test
    void everyTickClearsEffectsAndKeepsLooksHologramAndPath() throws Exception {
        config("pinata.countdown.enabled", false);
        config("pinata.carpet-type", "light blue");
        config("pinata.glow-color", "red");
        config("pinata.particles-style", "firestorm");
        config("pinata.advanced-pathfinding.enabled", true);
        start();
        run("join Alice", "pp summon Alice");
        Llama llama = pinata().getEntity();
        // Fire, freeze and love-mode ticks are all set so the next tick can clear them.
        llama.setFireTicks(100);
        llama.setFreezeTicks(100);
        llama.setLoveModeTicks(100);
        tick(1);
        assertEquals(0, llama.getFireTicks() + llama.getFreezeTicks() + llama.getLoveModeTicks());
        // The config's spaced lowercase carpet name maps to the matching carpet material.
        assertEquals(Material.LIGHT_BLUE_CARPET, llama.getInventory().getDecor().getType());
        assertTrue(llama.isGlowing());
        // The glow colour comes from the llama's main-scoreboard team, found by its UUID string.
        assertEquals(ChatColor.RED, server.getScoreboardManager().getMainScoreboard().getEntryTeam(llama.getUniqueId().toString()).getColor());
        // The firestorm style spawns flame particles and no instant-spell ones.
        assertTrue(server.getParticles().containsKey(Particle.FLAME));
        assertFalse(server.getParticles().containsKey(Particle.SPELL_INSTANT));
        Location at = llama.getLocation();
        assertEquals(65, at.getY(), 1e-9);
        // With advanced pathfinding the llama moves off the origin within one tick, yet it stays
        // on y 65 and within 10 blocks.
        assertTrue((at.getX() != 0 || at.getZ() != 0) && Math.abs(at.getX()) <= 10 && Math.abs(at.getZ()) <= 10);
        String name = llama.getCustomName();
        tick(1);
        // The custom name differs from one tick to the next.
        assertNotEquals(name, llama.getCustomName());
        // The hologram follows the llama at exactly 1.5 above it.
        assertEquals(0, pinata().getHologram().getLocation().distance(llama.getLocation().add(0, 1.5, 0)), 1e-9);
    }

    @Test
    void pinataCannotDropTargetRideTravelOrBeClicked() throws Exception {
        config("pinata.countdown.enabled", false);
        start();
        run("join Alice", "pp summon Alice");
        Llama pinataLlama = pinata().getEntity();
        // An ordinary llama shows that each rule below applies to the pinata only.
        Llama plainLlama = (Llama) server.getWorld("world").spawnEntity(new Location(server.getWorld("world"), 20, 65, 20), EntityType.LLAMA);
        for (Llama llama : List.of(pinataLlama, plainLlama)) {
            boolean protectedOne = llama == pinataLlama;
            EntityDeathEvent death = new EntityDeathEvent(llama, new ArrayList<>(List.of(new ItemStack(Material.LEATHER))), 3);
            EntityTargetEvent target = new EntityTargetEvent(llama);
            EntityPortalEvent portal = new EntityPortalEvent(llama);
            // The pinata tries to ride the plain llama and the plain llama tries to ride the
            // pinata; only the first is cancelled, so the rule keys on the rider.
            VehicleEnterEvent vehicle = new VehicleEnterEvent(protectedOne ? plainLlama : pinataLlama, llama);
            for (Event event : List.of(death, target, portal, vehicle))
                server.getPluginManager().callEvent(event);
            assertEquals(protectedOne, death.getDrops().isEmpty());
            // The pinata's drops are cleared and its experience is set to 0; the plain llama keeps
            // its 3.
            assertEquals(protectedOne ? 0 : 3, death.getDroppedExp());
            assertEquals(protectedOne, target.isCancelled());
            assertEquals(protectedOne, portal.isCancelled());
            assertEquals(protectedOne, vehicle.isCancelled());
            run("interact Alice " + llama.getEntityId());
            assertTrue(output().endsWith("right-clicked #" + llama.getEntityId() + ": " + (protectedOne ? "cancelled" : "done")));
        }
    }
}
