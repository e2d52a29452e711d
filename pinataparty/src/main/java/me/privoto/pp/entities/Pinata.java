/*
 * Runs one pinata event: an optional boss-bar countdown, then a tamed llama that players hit to
 * lower a hit counter. The llama also gets an armor-stand hologram, an optional health boss bar,
 * carpet, glow and particle effects, random abilities and a firework death. The constructor adds
 * the pinata to the plugin's list, then either runs the countdown task or goes straight to
 * preSummonPinata, which loads the chunk and calls summonPinata. summonPinata starts a per-tick
 * task that calls tick until the llama is gone. Damage reaches whenHit, which calls triggerDeath
 * once the counter drops below one.
 */
package me.privoto.pp.entities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import me.privoto.pp.PinataParty;
import me.privoto.pp.api.AbilityType;
import me.privoto.pp.api.PinataAbilityEvent;
import me.privoto.pp.api.PinataDieEvent;
import me.privoto.pp.api.PinataHitEvent;
import me.privoto.pp.api.PinataSpawnEvent;
import me.privoto.pp.enums.EBarType;
import me.privoto.pp.enums.EParticlesStyle;
import me.privoto.pp.listeners.PlayerListener;
import me.privoto.pp.objects.CommandReader;
import me.privoto.pp.objects.PluginMessage;
import me.privoto.pp.objects.PluginSound;
import me.privoto.pp.objects.YMLFile;
import me.privoto.pp.shaded.paperlib.PaperLib;
import me.privoto.pp.utils.BossBarColorHelper;
import me.privoto.pp.utils.Common;
import me.privoto.pp.utils.GlowHelper;
import me.privoto.pp.utils.VersionHelper;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every CONFIG_ field is an instance initializer, so each pinata keeps the settings that were
 * loaded when it was constructed. A config reload therefore only affects pinatas built after it.
 */
public class Pinata {
    /**
     * One generator shared by every pinata, used for all random picks: style, colours, carpets,
     * ability positions and particle jitter.
     */
    private final static Random RANDOM = new Random();
    /**
     * Formats countdown seconds with one decimal place, e.g. 150 remaining ticks / 20 = 7.5 is
     * shown as "7.5".
     */
    private final static DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.0");
    /**
     * Legacy colour-code characters for the "<rainbow>" placeholder, used when smooth rainbow is
     * off or the server is older than 1.16. One is picked at random on each update and prefixed
     * with '&'.
     */
    private final static char[] COLOR_CHARS = new char[]{'0', '1', '2', '3', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Each death firework takes one colour from this set at random.
     */
    private final static Color[] FIREWORK_COLORS = new Color[]{Color.AQUA, Color.RED, Color.LIME, Color.ORANGE, Color.YELLOW, Color.FUCHSIA};
    /**
     * Starting colour for any bar configured as "RAINBOW", and its colour on each colour refresh
     * when smooth rainbow is off.
     */
    private final static BarColor[] BAR_COLORS = new BarColor[]{BarColor.BLUE, BarColor.GREEN, BarColor.PINK, BarColor.PURPLE, BarColor.RED, BarColor.WHITE, BarColor.YELLOW};
    /**
     * Built once when the class loads, so the plugin instance and its config must exist first, and
     * later edits to speed-amplifier are not picked up. ADD_SCALAR adds amount times the base
     * value, so an amplifier of 1.5 gives +0.5, i.e. one and a half times normal speed; an
     * amplifier of 1 leaves speed unchanged.
     */
    private final static AttributeModifier SPEED_MODIFIER = new AttributeModifier("pinataparty.speed", PinataParty.getInstance().getConfig().getDouble("pinata.speed-amplifier") - 1, AttributeModifier.Operation.ADD_SCALAR);

    /**
     * Null until summonPinata spawns the llama; tick treats null as already gone, and remove skips
     * it.
     */
    @Getter
    @Nullable
    private Llama entity;

    /**
     * Remaining hits, kept apart from the llama's vanilla health; -1 until summonPinata or
     * setHealth sets it. whenHit lowers it by one per accepted hit point and starts the death
     * below 1.
     */
    @Getter
    private int health = -1;
    /**
     * Denominator for the health bar's progress; set together with health so the bar starts full.
     */
    private int startingHealth = -1;

    /**
     * Chosen once in the constructor and read on every tick to pick the particle branch.
     */
    @NotNull
    private EParticlesStyle particlesStyle = EParticlesStyle.SPARKS;

    @NotNull
    private Llama.Color llamaColor = Llama.Color.WHITE;
    /**
     * Where the llama spawns, and where tick sends it back after 30 idle seconds or below the
     * world floor. Its chunk also holds the plugin chunk ticket that remove releases.
     */
    @Nullable
    private final Location spawnLocation;

    /**
     * Invisible marker armor stand kept 1.5 blocks above the llama; its name shows the remaining
     * hits.
     */
    @Getter
    @Nullable
    private ArmorStand hologram;

    @Getter
    @Nullable
    private BossBar healthBossBar = null;

    /**
     * Created lazily on the countdown task's first run, so it is null before that tick and when
     * the countdown is off.
     */
    @Getter
    @Nullable
    private BossBar countdownBossBar = null;

    /**
     * Kept so remove can stop a countdown that is still running.
     */
    @Nullable
    private BukkitTask countdownTask = null;

    /**
     * UUIDs of players whose hit got past every check, each listed once in first-hit order.
     * triggerDeath runs the death commands for those still online.
     */
    @Getter
    private final List<UUID> hitters = new ArrayList<>();
    /**
     * Millisecond time of each player's last accepted hit. It is only read in per-player cooldown
     * mode, but whenHit writes it in both modes.
     */
    private final Map<UUID, Long> lastHitTimes = new HashMap<>();

    /**
     * Set on any player damage before the vote, permission, material and cooldown checks, so even
     * a rejected swing makes that player the last hitter.
     */
    @Getter
    @Nullable
    private Player lastHitter = null;
    /**
     * Time of the last hit that lowered health, or of the last idle return to spawn. Starting at 0
     * makes the first tick teleport the llama to its spawn and start the 30-second idle clock.
     */
    private long lastHitTime = 0L;
    /**
     * Time of the last accepted hit from anyone; used only when the cooldown is shared by all
     * players.
     */
    private long hitCooldownGlobal = 0L;

    /**
     * Orbit angle in radians for the circling particle styles; it grows by π/32 per step with two
     * steps per tick, so an orbit repeats every 32 ticks.
     */
    private double particleTick = 0;
    /**
     * Per-feature tick counters. A periodic feature fires when its counter modulo its rate is 0,
     * e.g. rate 5 fires on counts 0, 5, 10. The once-only carpet and glow modes use their counter
     * as a done flag after one increment.
     */
    private int carpetTick = 0;
    private int glowTick = 0;
    private int pathfindingTick = 0;
    private int nameTick = 0;
    private int bossBarHealthTick = 0;
    private int bossBarHealthColorTick = 0;
    private int bossBarCountdownTick = 0;
    private int bossBarCountdownColorTick = 0;
    private int bossBarCountdownSoundTick = 0;

    /**
     * Rainbow phase in degrees, shared by the name, both bars and their colours. increaseHue
     * advances it by 10, so a full cycle takes 36 calls.
     */
    private int hue = 0;
    /**
     * Fully saturated, full-brightness colour for the current hue; its channels drive the smooth
     * bar colour.
     */
    private java.awt.Color rgb = java.awt.Color.getHSBColor(hue / 360.0f, 1.0f, 1.0f);
    /**
     * Hex tag "<#RRGGBB>" for the current hue, substituted for "<rainbow>" on 1.16+ with smooth
     * rainbow; increaseHue rebuilds it.
     */
    private String hex = String.format("<#%02X%02X%02X>", 0, 0, 0);

    /**
     * One reader per hook, each built with the key of the config section it reads; they fire at
     * countdown start and end, spawn, each hit point, death and the last hit.
     */
    private final CommandReader COUNTDOWN_START_COMMANDS = new CommandReader("countdown-start");
    private final CommandReader COUNTDOWN_END_COMMANDS = new CommandReader("countdown-end");
    private final CommandReader SPAWN_COMMANDS = new CommandReader("spawn");
    private final CommandReader HIT_COMMANDS = new CommandReader("hit");
    private final CommandReader DEATH_COMMANDS = new CommandReader("die");
    private final CommandReader LAST_HIT_COMMANDS = new CommandReader("last-hit");

    /**
     * Read when the field initializers run; every CONFIG_ value below comes from this snapshot.
     */
    private final FileConfiguration CONFIG = PinataParty.getInstance().getConfig();

    /**
     * Base hit count. When the multiply flag is on, spawn adds the base once per online player,
     * capped by the max when that max is positive.
     */
    private final int CONFIG_HEALTH = CONFIG.getInt("pinata.health");
    private final boolean CONFIG_HEALTH_MULTIPLY = CONFIG.getBoolean("pinata.multiply-health-per-player-online");
    private final int CONFIG_HEALTH_MAX_MULTIPLIED = CONFIG.getInt("pinata.max-multiplied-health");

    private final String CONFIG_COLOR = CONFIG.getString("pinata.color");
    private final boolean CONFIG_ALLOW_MOVEMENT = CONFIG.getBoolean("pinata.allow-movement");
    private final boolean CONFIG_SMOOTH_RAINBOW = CONFIG.getBoolean("pinata.smooth-rainbow");
    private final boolean CONFIG_CARPET = CONFIG.getBoolean("pinata.carpet");
    private final String CONFIG_CARPET_TYPE = CONFIG.getString("pinata.carpet-type");
    private final boolean CONFIG_GLOWING = CONFIG.getBoolean("pinata.glowing");
    private final String CONFIG_GLOW_COLOR = CONFIG.getString("pinata.glow-color");
    private final boolean CONFIG_PARTICLES = CONFIG.getBoolean("pinata.particles");
    private final String CONFIG_PARTICLES_STYLE = CONFIG.getString("pinata.particles-style");
    private final boolean CONFIG_CHEST = CONFIG.getBoolean("pinata.chest");
    /**
     * Number of fireworks launched after death, one every 10 ticks.
     */
    private final int CONFIG_FIREWORK_DEATH_AMOUNT = CONFIG.getInt("fireworks-on-death-amount");

    private final boolean CONFIG_BOSS_BAR_HEALTH = CONFIG.getBoolean("pinata.boss-bar.enabled");
    private final String CONFIG_BOSS_BAR_HEALTH_COLOR = CONFIG.getString("pinata.boss-bar.color");
    private final String CONFIG_BOSS_BAR_HEALTH_STYLE = CONFIG.getString("pinata.boss-bar.style");
    /**
     * Tick intervals between health-bar title and colour refreshes; both must be at least 1
     * because they are used as modulo divisors.
     */
    private final int CONFIG_BOSS_BAR_HEALTH_UPDATE_RATE_TITLE = CONFIG.getInt("pinata.boss-bar.update-rates.title");
    private final int CONFIG_BOSS_BAR_HEALTH_UPDATE_RATE_COLOR = CONFIG.getInt("pinata.boss-bar.update-rates.color");

    private final boolean CONFIG_BOSS_BAR_COUNTDOWN = CONFIG.getBoolean("pinata.countdown.enabled");
    private final String CONFIG_BOSS_BAR_COUNTDOWN_COLOR = CONFIG.getString("pinata.countdown.color");
    private final String CONFIG_BOSS_BAR_COUNTDOWN_STYLE = CONFIG.getString("pinata.countdown.style");
    /**
     * Countdown duration in ticks; the title shows it in seconds by dividing by 20.
     */
    private final int CONFIG_BOSS_BAR_COUNTDOWN_LENGTH = CONFIG.getInt("pinata.countdown.length");
    /**
     * Ticks between countdown "count" sounds; also a modulo divisor, so it must be at least 1.
     */
    private final int CONFIG_BOSS_BAR_COUNTDOWN_COUNT_INTERVAL = CONFIG.getInt("pinata.countdown.count-interval");
    private final int CONFIG_BOSS_BAR_COUNTDOWN_UPDATE_RATE_TITLE = CONFIG.getInt("pinata.countdown.update-rates.title");
    private final int CONFIG_BOSS_BAR_COUNTDOWN_UPDATE_RATE_COLOR = CONFIG.getInt("pinata.countdown.update-rates.color");

    /**
     * When on, a hit counts only if the main-hand material name appears in the list, compared
     * against Material.toString().
     */
    private final boolean CONFIG_MATERIAL_WHITELIST = CONFIG.getBoolean("use-material-whitelist");
    private final List<String> CONFIG_MATERIAL_WHITELIST_MATERIALS = CONFIG.getStringList("material-whitelist");
    /**
     * Highest N checked for the pinataparty.hitamount.N permission when hit amounts are cached at
     * spawn.
     */
    private final int CONFIG_MAX_PLAYER_HIT_AMOUNT = CONFIG.getInt("max-player-hit-amount");
    private final boolean CONFIG_COOLDOWN_PER_PLAYER = CONFIG.getBoolean("pinata.hit-cooldown-per-player");
    /**
     * Cooldown in seconds, possibly fractional; whenHit multiplies it by 1000 and compares in
     * milliseconds.
     */
    private final double CONFIG_COOLDOWN_TIME = CONFIG.getDouble("pinata.hit-cooldown");
    private final boolean CONFIG_RESTRICT_HITS_TO_VOTERS = CONFIG.getBoolean("restrict-to-only-recent-voters.enabled");
    /**
     * Voting window in minutes.
     */
    private final int CONFIG_RESTRICT_HITS_TIME_PERIOD = CONFIG.getInt("restrict-to-only-recent-voters.time-period");
    private final boolean CONFIG_HIT_PERMISSION = CONFIG.getBoolean("hit-permission.enabled");
    private final String CONFIG_HIT_PERMISSION_PERMISSION = CONFIG.getString("hit-permission.permission");

    private final boolean CONFIG_ADVANCED_PATHFINDING = CONFIG.getBoolean("pinata.advanced-pathfinding.enabled");
    /**
     * Pathfinding runs every this many ticks; it must be at least 1. Range and max-y are read as
     * whole numbers and stored as doubles.
     */
    private final int CONFIG_ADVANCED_PATHFINDING_INTERVAL = CONFIG.getInt("pinata.advanced-pathfinding.interval");
    private final double CONFIG_ADVANCED_PATHFINDING_RANGE = CONFIG.getInt("pinata.advanced-pathfinding.range");
    private final double CONFIG_ADVANCED_PATHFINDING_MAX_Y = CONFIG.getInt("pinata.advanced-pathfinding.max-y");

    /**
     * Material names allowed under a teleport destination; an empty list allows any solid block.
     */
    private final List<String> CONFIG_ABILITIES_TELEPORT_WHITELIST = CONFIG.getStringList("pinata-abilities.teleport.white-list");
    private final double CONFIG_ABILITIES_TELEPORT_RADIUS = CONFIG.getDouble("pinata-abilities.teleport.radius");
    private final double CONFIG_ABILITIES_TELEPORT_MAX_Y = CONFIG.getDouble("pinata-abilities.teleport.max-y");
    private final double CONFIG_ABILITIES_KNOCKBACK_RADIUS = CONFIG.getDouble("pinata-abilities.knockback.radius");
    private final double CONFIG_ABILITIES_KNOCKBACK_FORCE = CONFIG.getDouble("pinata-abilities.knockback.force");
    private final double CONFIG_ABILITIES_SHOOT_UP_FORCE = CONFIG.getInt("pinata-abilities.shoot-up.force");
    /**
     * Baby-transform and speed-up durations are given in seconds and turned into ticks when the
     * ability fires.
     */
    private final double CONFIG_ABILITIES_BABY_TRANSFORM_LENGTH_MINIMUM = CONFIG.getInt("pinata-abilities.baby-transform.length-minimum");
    private final double CONFIG_ABILITIES_BABY_TRANSFORM_LENGTH_MAXIMUM = CONFIG.getInt("pinata-abilities.baby-transform.length-maximum");
    private final double CONFIG_ABILITIES_SPEED_UP_LENGTH_MINIMUM = CONFIG.getInt("pinata-abilities.speed-up.length-minimum");
    private final double CONFIG_ABILITIES_SPEED_UP_LENGTH_MAXIMUM = CONFIG.getInt("pinata-abilities.speed-up.length-maximum");
    private final int CONFIG_ABILITIES_SPEED_UP_LEVEL = CONFIG.getInt("pinata-abilities.speed-up.level");
    private final double CONFIG_ABILITIES_SPEED_UP_RADIUS = CONFIG.getInt("pinata-abilities.speed-up.radius");

    /**
     * Built on the first speed-up roll and reused afterwards, so every later roll gives the
     * duration drawn the first time.
     */
    private PotionEffect cachedSpeedUpSpeedPotion = null;
    private PotionEffect cachedSpeedUpDolphinsGracePotion = null;

    /**
     * Resets the bar's reference point as well, so after setHealth(20) the bar shows full and each
     * hit removes a twentieth.
     */
    public void setHealth(int health) {
        this.health = health;
        this.startingHealth = this.health;
    }

    @NotNull
    public Location getSpawnLocation() {
        return this.spawnLocation;
    }

    /**
     * Chooses particle style and llama colour, registers the pinata, then starts the countdown or
     * summons at once. The llama only exists after the chunk has loaded, so entity stays null
     * until then.
     */
    public Pinata(Location spawnLocation) {
        try {
            // "RANDOM" picks any style. Otherwise the name is upper-cased with spaces turned into
            // underscores, so "ender eclipse" becomes ENDER_ECLIPSE. Any unknown name or missing
            // value falls back to SPARKS through the catch.
            if (CONFIG_PARTICLES_STYLE.equalsIgnoreCase("RANDOM")) {
                this.particlesStyle = EParticlesStyle.values()[RANDOM.nextInt(EParticlesStyle.values().length)];
            } else {
                this.particlesStyle = EParticlesStyle.valueOf(CONFIG_PARTICLES_STYLE.toUpperCase().replace(" ", "_"));
            }
        } catch (Exception exception) {
            this.particlesStyle = EParticlesStyle.SPARKS;
        }

        try {
            // Same pattern for the llama colour, but without space replacement; invalid or missing
            // values fall back to WHITE.
            if (CONFIG_COLOR.equalsIgnoreCase("RANDOM")) {
                this.llamaColor = Llama.Color.values()[RANDOM.nextInt(Llama.Color.values().length)];
            } else {
                this.llamaColor = Llama.Color.valueOf(CONFIG_COLOR.toUpperCase());
            }
        } catch (Exception exception) {
            this.llamaColor = Llama.Color.WHITE;
        }

        this.spawnLocation = spawnLocation;
        // Registered before the countdown or the spawn, so the plugin list already holds the
        // pinata while entity is still null.
        PinataParty.getInstance().pinatas.add(this);

        if (CONFIG_BOSS_BAR_COUNTDOWN) {
            COUNTDOWN_START_COMMANDS.dispatchCommands();

            // Runs every tick starting at once. length and currentTick count ticks elapsed since
            // the countdown started.
            this.countdownTask = new BukkitRunnable() {
                int length = CONFIG_BOSS_BAR_COUNTDOWN_LENGTH;
                int currentTick = 0;

                public void run() {
                    this.currentTick++;

                    // The first run builds the bar, plays the start sound to each eligible player
                    // and adds them; later runs skip this block.
                    if (countdownBossBar == null) {
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            if (Common.shouldSeeBossBar(Pinata.this, player, EBarType.COUNTDOWN)) {
                                new PluginSound("pinata.countdown.sounds.start").send(player, false);
                            }
                        }

                        // The initial title fills %time% with the full length in seconds, e.g. 200
                        // ticks gives "10.0". "<rainbow>" is left for the first title refresh,
                        // which happens in this same run because the counter starts at 0.
                        countdownBossBar = Bukkit.createBossBar(
                                new PluginMessage("pinata.countdown")
                                        .applyPlaceholders(
                                                "%time%", "" + (this.length / 20.0))
                                        .applyColor().getFirstMessage(),
                                BarColor.valueOf(
                                        CONFIG_BOSS_BAR_COUNTDOWN_COLOR.equalsIgnoreCase("RAINBOW") ? BAR_COLORS[RANDOM.nextInt(BAR_COLORS.length)].toString() :
                                                CONFIG_BOSS_BAR_COUNTDOWN_COLOR),
                                BarStyle.valueOf(CONFIG_BOSS_BAR_COUNTDOWN_STYLE));
                        countdownBossBar.setProgress(1D);
                        countdownBossBar.setVisible(true);

                        for (Player player : Bukkit.getOnlinePlayers()) {
                            if (Common.shouldSeeBossBar(Pinata.this, player, EBarType.COUNTDOWN)) {
                                countdownBossBar.addPlayer(player);
                            }
                        }
                    }

                    // Advances the rainbow here because the main tick loop isn't running yet
                    // during the countdown.
                    increaseHue();

                    // Example: length 200, tick 50 gives a title of "7.5" seconds and progress 1 -
                    // 50/200 = 0.75; the clamp keeps progress within 0..1.
                    if (bossBarCountdownTick++ % CONFIG_BOSS_BAR_COUNTDOWN_UPDATE_RATE_TITLE == 0) {
                        countdownBossBar.setTitle(new PluginMessage("pinata.countdown")
                                .applyPlaceholders(
                                        "<rainbow>", CONFIG_SMOOTH_RAINBOW && VersionHelper.getMajorVersionNumber() >= 16 ? hex : "&" + COLOR_CHARS[RANDOM.nextInt(COLOR_CHARS.length)],
                                        "%time%", NUMBER_FORMAT.format((this.length - this.currentTick) / 20.0D))
                                .applyColor()
                                .getFirstMessage());
                        countdownBossBar.setProgress(Common.clampNumber(1D - ((double) this.currentTick / this.length), 0, 1));
                    }

                    // Colour changes only for "RAINBOW" bars: the smooth mode maps the current rgb
                    // to the BarColor name returned by BossBarColorHelper, otherwise a random
                    // colour from BAR_COLORS is used.
                    if (bossBarCountdownColorTick++ % CONFIG_BOSS_BAR_COUNTDOWN_UPDATE_RATE_COLOR == 0 && CONFIG_BOSS_BAR_COUNTDOWN_COLOR.equalsIgnoreCase("RAINBOW")) {
                        if (CONFIG_SMOOTH_RAINBOW) {
                            countdownBossBar.setColor(BarColor.valueOf(BossBarColorHelper.getColorNameFromRgb(rgb.getRed(), rgb.getGreen(), rgb.getBlue())));
                        } else {
                            countdownBossBar.setColor(BAR_COLORS[RANDOM.nextInt(BAR_COLORS.length)]);
                        }
                    }

                    // The sound counter is 0 on the first run, when currentTick is 1, so the
                    // currentTick > 1 guard skips that play. The final tick is also excluded,
                    // leaving it to the end sound.
                    if (bossBarCountdownSoundTick++ % CONFIG_BOSS_BAR_COUNTDOWN_COUNT_INTERVAL == 0 && this.currentTick != this.length && this.currentTick > 1) {
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            if (Common.shouldSeeBossBar(Pinata.this, player, EBarType.COUNTDOWN)) {
                                new PluginSound("pinata.countdown.sounds.count").send(player, false);
                            }
                        }
                    }

                    // At the end the bar is hidden and the task cancels itself before the end
                    // commands run, so the countdown fires only once.
                    if (this.currentTick >= this.length) {
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            if (Common.shouldSeeBossBar(Pinata.this, player, EBarType.COUNTDOWN)) {
                                new PluginSound("pinata.countdown.sounds.end").send(player, false);
                            }
                        }

                        countdownBossBar.removeAll();
                        countdownBossBar.setVisible(false);
                        this.cancel();

                        COUNTDOWN_END_COMMANDS.dispatchCommands();

                        // The countdown task cancels itself before summoning, so the spawn path
                        // starts exactly once.
                        preSummonPinata();
                    }
                }
            }.runTaskTimer(PinataParty.getInstance(), 0L, 1L);
        } else {
            // With no countdown the llama is summoned straight from the constructor.
            preSummonPinata();
        }
    }

    /**
     * Loads the spawn chunk asynchronously with PaperLib, then spawns in the completion callback.
     * The exception argument is not inspected, so summonPinata is reached either way.
     */
    private void preSummonPinata() {
        PaperLib.getChunkAtAsync(this.spawnLocation)
                .whenComplete((chunk, exception) -> {
                    if (VersionHelper.getMajorVersionNumber() >= 14) {
                        // On 1.14+ a plugin chunk ticket keeps the spawn chunk loaded while the
                        // pinata lives; remove takes it away.
                        this.spawnLocation.getChunk().addPluginChunkTicket(PinataParty.getInstance());
                    }

                    summonPinata();
                });
    }

    private void summonPinata() {
        // Spawns the llama and sets its hit counter, attributes, hologram and health bar before
        // firing PinataSpawnEvent. Only when nothing fails and the event isn't cancelled does it
        // run commands, announce the spawn, start the tick loop and cache hit amounts.
        this.entity = (Llama) this.spawnLocation.getWorld().spawnEntity(this.spawnLocation, EntityType.LLAMA);

        // Another plugin may have cancelled the spawn; the console explains why and the pinata
        // unregisters and cleans up.
        if (!this.entity.isValid()) {
            Common.tellConsole(true,
                    "&c-- PINATA SPAWN ERROR --",
                    "&cThe Pinata failed to spawn!",
                    "&cThis is MOST likely caused by another plugin cancelling the spawn event,",
                    "see plugins such as WorldGuard and set \"block-plugin-spawning\" in the config to false.");
            this.remove(true);
            return;
        }

        // Example: base 10, multiply on, 4 players online gives 10 + 4×10 = 50; with a max of 40
        // it drops to 40. A max of 0 or less means no cap.
        this.health = CONFIG_HEALTH;
        if (CONFIG_HEALTH_MULTIPLY) {
            this.health += (Bukkit.getOnlinePlayers().size() * CONFIG_HEALTH);
            if (CONFIG_HEALTH_MAX_MULTIPLIED > 0 && this.health > CONFIG_HEALTH_MAX_MULTIPLIED) {
                this.health = CONFIG_HEALTH_MAX_MULTIPLIED;
            }
        }
        this.startingHealth = this.health;

        // Tamed llamas don't spit or buck, and silence removes their ambient sounds.
        this.entity.setTamed(true);
        this.entity.setAdult();
        this.entity.setColor(this.llamaColor);
        this.entity.setSilent(true);
        // Full knockback resistance keeps hits from pushing the llama.
        this.entity.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(1D);
        // Vanilla health is set far above any hit count; whether it dies is decided by the
        // separate health counter.
        this.entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(2048D);
        this.entity.setRemoveWhenFarAway(false);

        // With movement on, the class-wide scalar modifier is added; otherwise base speed is set
        // to 0 so the llama stands still.
        if (CONFIG_ALLOW_MOVEMENT) {
            this.entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).addModifier(SPEED_MODIFIER);
        } else {
            this.entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0D);
        }

        this.entity.setHealth(2048D);
        this.entity.setCustomNameVisible(true);
        if (CONFIG_CHEST) {
            this.entity.setCarryingChest(true);
        }

        // The hologram is placed 1.5 blocks above the llama, and tick moves it there again every
        // tick.
        this.hologram = (ArmorStand) this.entity.getWorld().spawnEntity(this.entity.getLocation().add(0D, 1.5D, 0D), EntityType.ARMOR_STAND);
        this.hologram.setVisible(false);
        this.hologram.setMarker(true);
        this.hologram.setInvulnerable(true);
        this.hologram.setGravity(false);
        this.hologram.setCustomNameVisible(true);

        // When enabled, the health bar is created with a title filled from the current hits,
        // starts full and is shown to each online player that Common.shouldSeeBossBar allows.
        if (CONFIG_BOSS_BAR_HEALTH) {
            this.healthBossBar = Bukkit.createBossBar(
                    new PluginMessage("pinata.boss-bar")
                            .applyPlaceholders(
                                    "%hit%", "" + this.health,
                                    "%S%", this.health > 1 ? "S" : "",
                                    "%s%", this.health > 1 ? "s" : ""
                            )
                            .applyColor().getFirstMessage(),
                    BarColor.valueOf(
                            CONFIG_BOSS_BAR_HEALTH_COLOR.equalsIgnoreCase("RAINBOW") ? BAR_COLORS[RANDOM.nextInt(BAR_COLORS.length)].toString() :
                                    CONFIG_BOSS_BAR_HEALTH_COLOR),
                    BarStyle.valueOf(CONFIG_BOSS_BAR_HEALTH_STYLE));
            this.healthBossBar.setProgress(1D);
            this.healthBossBar.setVisible(true);

            for (Player player : Bukkit.getOnlinePlayers()) {
                if (Common.shouldSeeBossBar(this, player, EBarType.HEALTH)) {
                    this.healthBossBar.addPlayer(player);
                }
            }
        }

        // Filling the name, hologram and bar once before the event means listeners of
        // PinataSpawnEvent see a fully labelled pinata.
        this.updatePinataName();
        this.updateHologram();
        this.updateHealthBossBar();

        // A cancelled spawn event undoes everything, including the entity and hologram already
        // spawned.
        final PinataSpawnEvent event = new PinataSpawnEvent(this, this.spawnLocation);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            this.remove(true);
            return;
        }

        // Dispatch Commands
        SPAWN_COMMANDS.dispatchCommands();

        // Tell everyone
        new PluginMessage("spawn")
                .applyPlaceholders(
                        "%x%", Integer.toString(this.entity.getLocation().getBlockX()),
                        "%y%", Integer.toString(this.entity.getLocation().getBlockY()),
                        "%z%", Integer.toString(this.entity.getLocation().getBlockZ()),
                        "%world%", this.entity.getWorld().getName())
                .applyColor()
                .send(Bukkit.getOnlinePlayers());

        // Main runnable
        new BukkitRunnable() {
            // tick returns true once the llama is gone; the task then cancels itself, so the loop
            // never outlives the pinata.
            public void run() {
                if (tick()) {
                    this.cancel();
                }
            }
        }.runTaskTimer(PinataParty.getInstance(), 1L, 1L);

        // Cache hit amounts per player
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each online player gets 1 by default; the loop counts down from the max and stops at
            // the first pinataparty.hitamount.N held. With max 5 and permissions .2 and .4 the
            // result is 4. Players joining later are not in the map, and whenHit then uses 1.
            PlayerListener.pinataHitAmount.put(player.getUniqueId(), 1);
            for (int i = CONFIG_MAX_PLAYER_HIT_AMOUNT; i > 0; i--) {
                if (player.hasPermission("pinataparty.hitamount." + i)) {
                    PlayerListener.pinataHitAmount.put(player.getUniqueId(), i);
                    break;
                }
            }
        }
    }

    /**
     * Hue 120 gives pure green, RGB (0, 255, 0), and the tag "<#00FF00>"; at 350 the next call
     * wraps to 0.
     */
    private void increaseHue() {
        this.hue += 10;
        this.hue %= 360;

        this.rgb = java.awt.Color.getHSBColor(this.hue / 360.0f, 1.0f, 1.0f);
        this.hex = String.format("<#%02X%02X%02X>", this.rgb.getRed(), this.rgb.getGreen(), this.rgb.getBlue());
    }

    /**
     * The name template's "<rainbow>" becomes the hex tag on 1.16+ with smooth rainbow, or a
     * random '&' colour code otherwise.
     */
    private void updatePinataName() {
        this.entity.setCustomName(new PluginMessage("pinata.name")
                .applyPlaceholders(
                        "<rainbow>", CONFIG_SMOOTH_RAINBOW && VersionHelper.getMajorVersionNumber() >= 16 ? this.hex : "&" + COLOR_CHARS[RANDOM.nextInt(COLOR_CHARS.length)])
                .applyColor()
                .getFirstMessage());
    }

    /**
     * The %S% and %s% placeholders add a plural suffix only above one, so 5 hits gives "S", while
     * 1 or 0 gives "".
     */
    private void updateHologram() {
        this.hologram.setCustomName(new PluginMessage("pinata.hits-left")
                .applyPlaceholders(
                        "%hit%", "" + this.health,
                        "%S%", this.health > 1 ? "S" : "",
                        "%s%", this.health > 1 ? "s" : ""
                )
                .applyColor().getFirstMessage());
    }

    /**
     * The title refresh and the colour refresh each run on their own counter and rate, and the
     * colour refresh only applies when the configured colour is "RAINBOW".
     */
    private void updateHealthBossBar() {
        if (this.healthBossBar != null) {
            if (this.bossBarHealthTick++ % CONFIG_BOSS_BAR_HEALTH_UPDATE_RATE_TITLE == 0) {
                this.healthBossBar.setTitle(
                        new PluginMessage("pinata.boss-bar")
                                .applyPlaceholders(
                                        "<rainbow>", CONFIG_SMOOTH_RAINBOW && VersionHelper.getMajorVersionNumber() >= 16 ? this.hex : "&" + COLOR_CHARS[RANDOM.nextInt(COLOR_CHARS.length)],
                                        "%hit%", "" + this.health,
                                        "%S%", this.health > 1 ? "S" : "",
                                        "%s%", this.health > 1 ? "s" : "")
                                .applyColor()
                                .getFirstMessage());
                // Example: 30 of 50 hits left gives progress 0.6; the clamp keeps the value inside
                // the 0..1 range BossBar accepts.
                this.healthBossBar.setProgress(Common.clampNumber((double) this.health / this.startingHealth, 0, 1));
            }

            if (this.bossBarHealthColorTick++ % CONFIG_BOSS_BAR_HEALTH_UPDATE_RATE_COLOR == 0 && CONFIG_BOSS_BAR_HEALTH_COLOR.equalsIgnoreCase("RAINBOW")) {
                if (CONFIG_SMOOTH_RAINBOW) {
                    this.healthBossBar.setColor(BarColor.valueOf(BossBarColorHelper.getColorNameFromRgb(this.rgb.getRed(), this.rgb.getGreen(), this.rgb.getBlue())));
                } else {
                    this.healthBossBar.setColor(BAR_COLORS[RANDOM.nextInt(BAR_COLORS.length)]);
                }
            }
        }
    }

    /**
     * Runs once per tick after spawning: it clears fire, freeze and breeding timers, returns the
     * llama to spawn when idle or fallen out of the world, keeps the hologram over it, and
     * refreshes name, hologram, bar, carpet, glow, pathfinding and particles. It returns true when
     * the pinata should stop ticking.
     */
    private boolean tick() {
        // A missing or dead llama unregisters the pinata and tells the caller to cancel the loop.
        if (this.entity == null || this.entity.isDead()) {
            this.remove(true);
            return true;
        }

        // Fire, freeze and love-mode timers are cleared every tick, so burning, powder snow and
        // feeding don't affect the llama.
        if (this.entity.getFireTicks() > 0) {
            this.entity.setFireTicks(0);
        }
        if (VersionHelper.getMajorVersionNumber() >= 17 && this.entity.getFreezeTicks() > 0) {
            this.entity.setFreezeTicks(0);
        }
        if (VersionHelper.getMajorVersionNumber() >= 13 && this.entity.getLoveModeTicks() > 0) {
            this.entity.setLoveModeTicks(0);
        }
        // After 30 seconds with no health-lowering hit, the llama is sent back to spawn and the
        // clock restarts, so an untouched pinata returns every 30 seconds.
        if (this.lastHitTime + 30000 < System.currentTimeMillis()) {
            PaperLib.teleportAsync(this.entity, this.spawnLocation);
            this.lastHitTime = System.currentTimeMillis();
        }

        // Below the world's minimum height (0 before 1.17) the llama is returned to spawn.
        int min = VersionHelper.getMajorVersionNumber() >= 17 ? this.entity.getWorld().getMinHeight() : 0;
        if (this.entity.getLocation().getBlockY() <= min) {
            PaperLib.teleportAsync(this.entity, this.spawnLocation);
        }

        this.hologram.teleport(this.entity.getLocation().add(0D, 1.5D, 0D));

        increaseHue();

        // update name
        if (nameTick++ % (CONFIG_SMOOTH_RAINBOW && VersionHelper.getMajorVersionNumber() >= 16 ? 1 : 5) == 0) {
            updatePinataName();
        }

        this.updateHologram();
        this.updateHealthBossBar();

        // Handle carpet
        if (CONFIG_CARPET) {
            // "Cycle" changes the carpet every fifth tick. Before 1.13 it uses the legacy CARPET
            // material with a random data value 0–15; later it picks from the CARPETS tag.
            if (CONFIG_CARPET_TYPE.equalsIgnoreCase("Cycle")) {
                if (carpetTick++ % 5 == 0) {
                    if (VersionHelper.getMajorVersionNumber() <= 12) {
                        this.entity.getInventory().setDecor(new ItemStack(Material.valueOf("CARPET"), 1, (short) RANDOM.nextInt(16)));
                    } else {
                        ArrayList<Material> materials = new ArrayList<>(Tag.CARPETS.getValues());
                        ItemStack itemStack = new ItemStack(materials.get(RANDOM.nextInt(materials.size())));
                        this.entity.getInventory().setDecor(itemStack);
                    }
                }
            } else if (CONFIG_CARPET_TYPE.equalsIgnoreCase("Random")) {
                // "Random" sets one random carpet on the first tick; the increment makes
                // carpetTick positive, so later ticks skip it.
                if (carpetTick <= 0) {
                    carpetTick++;
                    if (VersionHelper.getMajorVersionNumber() <= 12) {
                        this.entity.getInventory().setDecor(new ItemStack(Material.valueOf("CARPET"), 1, (short) RANDOM.nextInt(16)));
                    } else {
                        ArrayList<Material> materials = new ArrayList<>(Tag.CARPETS.getValues());
                        ItemStack itemStack = new ItemStack(materials.get(RANDOM.nextInt(materials.size())));
                        this.entity.getInventory().setDecor(itemStack);
                    }
                }
            } else {
                // Any other value is a named colour. Before 1.13 it is applied once as a legacy
                // data value; on newer versions it is reapplied every tick.
                if (VersionHelper.getMajorVersionNumber() <= 12) {
                    if (carpetTick <= 0) {
                        carpetTick++;
                        try {
                            int damageValue = 0;

                            // Normalisation accepts forms such as "light blue carpet" or
                            // "LIGHT_BLUE", both giving LIGHT_BLUE → 3. Names not listed leave the
                            // value at 0.
                            switch (CONFIG_CARPET_TYPE.toUpperCase().replace(" ", "_").replace("_CARPET", "")) {
                                case "WHITE":
                                    damageValue = 0;
                                    break;
                                case "ORANGE":
                                    damageValue = 1;
                                    break;
                                case "MAGENTA":
                                    damageValue = 2;
                                    break;
                                case "LIGHT_BLUE":
                                    damageValue = 3;
                                    break;
                                case "YELLOW":
                                    damageValue = 4;
                                    break;
                                case "LIME":
                                    damageValue = 5;
                                    break;
                                case "PINK":
                                    damageValue = 6;
                                    break;
                                case "GRAY":
                                    damageValue = 7;
                                    break;
                                case "LIGHT_GRAY":
                                    damageValue = 8;
                                    break;
                                case "CYAN":
                                    damageValue = 9;
                                    break;
                                case "PURPLE":
                                    damageValue = 10;
                                    break;
                                case "BLUE":
                                    damageValue = 11;
                                    break;
                                case "BROWN":
                                    damageValue = 12;
                                    break;
                                case "GREEN":
                                    damageValue = 13;
                                    break;
                                case "RED":
                                    damageValue = 14;
                                    break;
                                case "BLACK":
                                    damageValue = 15;
                                    break;
                            }

                            this.entity.getInventory().setDecor(new ItemStack(Material.valueOf("CARPET"), 1, (short) damageValue));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    try {
                        // "light blue" becomes LIGHT_BLUE_CARPET, and "red carpet" becomes
                        // RED_CARPET because any "_CARPET" suffix is stripped before it is
                        // appended. An unknown material throws and leaves no carpet.
                        ItemStack carpet = new ItemStack(Material.valueOf(CONFIG_CARPET_TYPE.replace(" ", "_").toUpperCase().replace("_CARPET", "") + "_CARPET"));
                        this.entity.getInventory().setDecor(carpet);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Glowing
        if (CONFIG_GLOWING) {
            // "Cycle" calls GlowHelper with no colour every fifth tick, "Random" calls it once,
            // and any other value is parsed as a ChatColor name and applied every tick. Bad names
            // are ignored.
            if (CONFIG_GLOW_COLOR.equalsIgnoreCase("Cycle")) {
                if (glowTick++ % 5 == 0) {
                    GlowHelper.setGlowing(this.entity, null);
                }
            } else if (CONFIG_GLOW_COLOR.equalsIgnoreCase("Random")) {
                if (glowTick <= 0) {
                    glowTick++;
                    GlowHelper.setGlowing(this.entity, null);
                }
            } else {
                try {
                    ChatColor color = ChatColor.valueOf(CONFIG_GLOW_COLOR.replace(" ", "_").toUpperCase());
                    GlowHelper.setGlowing(this.entity, color);
                } catch (Exception ignored) {
                }
            }
        }

        // advanced pathfinding
        if (CONFIG_ADVANCED_PATHFINDING) {
            // Every interval ticks a reachable spot is looked for with the pathfinding range and
            // height, without the teleport whitelist. Moving there needs the Paper pathfinder on
            // 1.13+, so on other servers the search has no effect.
            if (this.pathfindingTick++ % CONFIG_ADVANCED_PATHFINDING_INTERVAL == 0) {
                Location pathTo = findLocation(0, CONFIG_ADVANCED_PATHFINDING_RANGE, CONFIG_ADVANCED_PATHFINDING_MAX_Y, false);

                if (pathTo != null) {
                    if (VersionHelper.getMajorVersionNumber() >= 13 && PaperLib.isPaper()) {
                        this.entity.getPathfinder().moveTo(pathTo, 1D);
                    }
                }
            }
        }

        // Handle particles
        if (CONFIG_PARTICLES) {
            // SPARKS draws three points 120° apart on a circle of radius 2, turning π/32 per step.
            // Their height swings between 0.7×0.1 = 0.07 and 0.7×2.1 = 1.47 above the llama. An
            // END_ROD and a firework spark burst is added on each tick.
            if (this.particlesStyle.equals(EParticlesStyle.SPARKS)) {
                for (int step = 0; step < 2; step++) {
                    particleTick += Math.PI / 32.0D;
                    for (double i = 0; i < 3; ++i) {
                        double x = 2.0D * Math.cos(particleTick + 2.0D * i * Math.PI / 3.0D);
                        double y = 0.7D * (1.1D + Math.sin(particleTick * 1.5D));
                        double z = 2.0D * Math.sin(particleTick + 2.0D * i * Math.PI / 3.0D);

                        this.entity.getWorld().spawnParticle(Particle.SPELL_INSTANT, this.entity.getLocation().clone().add(x, y, z), 0);
                    }
                }

                this.entity.getWorld().spawnParticle(Particle.END_ROD, this.entity.getLocation().add(0D, 0.7D, 0D), 1, 0D, 0D, 0D, 0.3D);
                this.entity.getWorld().spawnParticle(Particle.FIREWORKS_SPARK, this.entity.getLocation().add(0D, 0.7D, 0D), 1, 0D, 0D, 0D, 0.3D);
            } else if (this.particlesStyle.equals(EParticlesStyle.SALTY)) {
                // SALTY spawns a single END_ROD or firework spark per tick, chosen by coin flip,
                // spread around a point one block up.
                if (RANDOM.nextBoolean()) {
                    this.entity.getWorld().spawnParticle(Particle.END_ROD, this.entity.getLocation().add(0D, 1D, 0D), 1, 0.75D, 1D, 1D, 0.05D);
                } else {
                    this.entity.getWorld().spawnParticle(Particle.FIREWORKS_SPARK, this.entity.getLocation().add(0D, 1D, 0D), 1, 0.75D, 1D, 1D, 0.075D);
                }
            } else if (this.particlesStyle.equals(EParticlesStyle.FIRESTORM)) {
                // FIRESTORM uses the same orbit with flames. Each of the two steps also adds
                // normal smoke, with a 30% chance of large smoke and 10% of lava.
                for (int step = 0; step < 2; step++) {
                    particleTick += Math.PI / 32.0D;
                    for (double i = 0; i < 3; ++i) {
                        double x = 2.0D * Math.cos(particleTick + 2.0D * i * Math.PI / 3.0D);
                        double y = 0.7D * (1.1D + Math.sin(particleTick * 1.5D));
                        double z = 2.0D * Math.sin(particleTick + 2.0D * i * Math.PI / 3.0D);

                        this.entity.getWorld().spawnParticle(Particle.FLAME, this.entity.getLocation().clone().add(x, y, z), 0);
                    }

                    this.entity.getWorld().spawnParticle(Particle.SMOKE_NORMAL, this.entity.getLocation().add(0D, 1D, 0D), 1, 0.75D, 1D, 1D, 0.075D);
                    if (RANDOM.nextDouble() <= 0.3) {
                        this.entity.getWorld().spawnParticle(Particle.SMOKE_LARGE, this.entity.getLocation().add(0D, 0.7D, 0D), 1, 0D, 0D, 0D, 0.125D);
                    }
                    if (RANDOM.nextDouble() <= 0.1) {
                        this.entity.getWorld().spawnParticle(Particle.LAVA, this.entity.getLocation().add(0D, 1D, 0D), 1, 0.75D, 1D, 1D, 0.075D);
                    }
                }
            } else if (this.particlesStyle.equals(EParticlesStyle.WATERWORKS)) {
                // WATERWORKS drips 0–7 water particles per tick (FALLING_WATER from 1.14,
                // DRIP_WATER before). From 1.13 it adds up to two blue or aqua dust specks of
                // random size near the ground and, 60% of the time, water block dust.
                this.entity.getWorld().spawnParticle(
                        VersionHelper.getMajorVersionNumber() >= 14 ? Particle.FALLING_WATER : Particle.DRIP_WATER,
                        this.entity.getLocation().add(0D, 0.5D, 0D),
                        RANDOM.nextInt(8),
                        0.5D,
                        0.5D,
                        0.5D,
                        0D);
                if (VersionHelper.getMajorVersionNumber() >= 13) {
                    this.entity.getWorld().spawnParticle(
                            Particle.REDSTONE,
                            this.entity.getLocation().add(0D, 0.025D, 0D),
                            RANDOM.nextInt(3),
                            0.5D,
                            0.025D,
                            0.5D,
                            new Particle.DustOptions(RANDOM.nextBoolean() ? Color.BLUE : Color.AQUA, RANDOM.nextFloat()));
                    if (RANDOM.nextDouble() <= 0.6) {
                        this.entity.getWorld().spawnParticle(Particle.BLOCK_DUST,
                                this.entity.getLocation().add(0D, 0.5D, 0D),
                                1,
                                0.5D,
                                0.5D,
                                0.5D,
                                Material.WATER.createBlockData());
                    }
                    // About 1.5% of ticks start a droplet task lasting 30–49 ticks. It rises and
                    // drifts 0.05 blocks per tick while shrinking.
                    if (RANDOM.nextDouble() <= 0.015) {
                        new BukkitRunnable() {
                            int ticks = 0;
                            float size = 1;
                            int length = RANDOM.nextInt(20) + 30;
                            Location location = entity.getLocation().add(RANDOM.nextDouble() - 0.5, RANDOM.nextDouble() + 0.5, RANDOM.nextDouble() - 0.5);

                            public void run() {
                                if (this.ticks++ > this.length) {
                                    this.cancel();
                                    return;
                                }

                                // Size drops by 1/length per tick, so after length ticks it
                                // reaches about 0. Once at or below 0.15 it sometimes drips.
                                this.size -= 1F / this.length;

                                // Location.add changes location itself, so each tick moves on from
                                // the last position: a 0.05 rise plus a random ±0.05 step on x and
                                // z.
                                final Location newLocation = this.location.add(RANDOM.nextBoolean() ? 0.05 : -0.05, 0.05, RANDOM.nextBoolean() ? 0.05 : -0.05);

                                entity.getWorld().spawnParticle(
                                        Particle.REDSTONE,
                                        newLocation,
                                        1,
                                        0.05D,
                                        0.05D,
                                        0.05D,
                                        new Particle.DustOptions(Color.AQUA, this.size));

                                if (RANDOM.nextBoolean() && this.size <= 0.15F) {
                                    entity.getWorld().spawnParticle(
                                            VersionHelper.getMajorVersionNumber() >= 14 ? Particle.FALLING_WATER : Particle.DRIP_WATER,
                                            newLocation,
                                            1,
                                            0D,
                                            0D,
                                            0D,
                                            0D);
                                }
                            }
                        }.runTaskTimer(PinataParty.getInstance(), 1L, 1L);
                    }
                }
            } else if (this.particlesStyle.equals(EParticlesStyle.ENDER_ECLIPSE)) {
                // The bound is redrawn with nextInt(4) on every check, so the number of breath or
                // smoke particles varies and never passes three. Each lands up to 3 blocks to
                // either side.
                for (int i = 0; i < RANDOM.nextInt(4); i++) {
                    Location location = this.entity.getLocation().add(RANDOM.nextBoolean() ? RANDOM.nextDouble() * 3 : RANDOM.nextDouble() * 3 - 3, RANDOM.nextDouble() - 0.5, RANDOM.nextBoolean() ? RANDOM.nextDouble() * 3 : RANDOM.nextDouble() * 3 - 3);
                    location.getWorld().spawnParticle(RANDOM.nextDouble() > 0.3D ? Particle.DRAGON_BREATH : Particle.SMOKE_NORMAL, location, 0, 0D, 1D, 0D, RANDOM.nextDouble() / 8D);
                }

                if (VersionHelper.getMajorVersionNumber() >= 13) {
                    for (int step = 0; step < 2; step++) {
                        particleTick += Math.PI / 32.0D;
                        for (double i = 0; i < 3; ++i) {
                            double x = 2.0D * Math.cos(particleTick + 2.0D * i * Math.PI / 3.0D);
                            // ENDER_ECLIPSE keeps the orbit lower: heights run from 0.2×0.1 = 0.02
                            // to 0.2×2.1 = 0.42.
                            double y = 0.2D * (1.1D + Math.sin(particleTick * 1.5D));
                            double z = 2.0D * Math.sin(particleTick + 2.0D * i * Math.PI / 3.0D);

                            // Half the points use the brightest purple, a quarter the middle shade
                            // and a quarter the darkest.
                            Particle.DustOptions dustOptions = RANDOM.nextBoolean() ? new Particle.DustOptions(Color.fromRGB(100, 0, 150), 1.0F) : RANDOM.nextBoolean() ? new Particle.DustOptions(Color.fromRGB(50, 0, 75), 1.0F) : new Particle.DustOptions(Color.fromRGB(25, 0, 37), 1.0F);

                            this.entity.getWorld().spawnParticle(Particle.REDSTONE, this.entity.getLocation().clone().add(x, y, z), 0, dustOptions);
                        }
                    }

                    // About 4% of ticks start a falling-star effect 2–4 blocks above a random
                    // point up to 3 blocks away. Its size is 0.3 × max(r, 0.6), so between 0.18
                    // and 0.3.
                    if (RANDOM.nextDouble() > 0.96) {
                        new BukkitRunnable() {
                            boolean introEffect = false;
                            // ticks starts at -6, so the first six runs only wait, and the first
                            // of them spawns a small explosion puff; drawing starts when ticks
                            // reaches 1 and ends after 51.
                            int ticks = -6;
                            int length = 50;
                            double size = 0.3 * Math.max(RANDOM.nextDouble(), 0.6);
                            final Location sourceLocation = entity.getLocation().add(RANDOM.nextBoolean() ? RANDOM.nextDouble() * 3 : RANDOM.nextDouble() * 3 - 3, RANDOM.nextDouble() * 2 + 2, RANDOM.nextBoolean() ? RANDOM.nextDouble() * 3 : RANDOM.nextDouble() * 3 - 3);

                            public void run() {
                                if (ticks++ > this.length) {
                                    this.cancel();
                                    return;
                                }

                                if (ticks <= 0) {
                                    if (!introEffect) {
                                        sourceLocation.getWorld().spawnParticle(Particle.EXPLOSION_NORMAL, sourceLocation, 3, 0.1, 0.1, 0.1, 0.01);
                                        introEffect = true;
                                    }
                                    return;
                                }

                                for (int i = 0; i <= 90; i += 3) {
                                    if (i == 0) {
                                        // A single dust speck per tick sinks faster over time: at
                                        // ticks 10 it is 10/(325×0.9) ≈ 0.03 blocks below the
                                        // source, at 50 it is 50/(325×0.5) ≈ 0.31.
                                        sourceLocation.getWorld().spawnParticle(Particle.REDSTONE, sourceLocation.clone().add(0, -(ticks / (325 * (1 - ticks / 100D))), 0), 1, 0.05 * (1 + size), 0.025, 0.05 * (1 + size), new Particle.DustOptions(Color.fromRGB(50, 0, 75), 1.0F));
                                    }

                                    // Only on the first drawing tick, a ring of END_ROD points is
                                    // placed at radius size. The loop variable is used directly as
                                    // an angle in radians.
                                    if (this.ticks == 1) {
                                        final Location loc = sourceLocation.clone();
                                        loc.setX(sourceLocation.getX() + (Math.cos(i) * size));
                                        loc.setZ(sourceLocation.getZ() + (Math.sin(i) * size));

                                        sourceLocation.getWorld().spawnParticle(Particle.END_ROD, loc, 0, 0D, 0D, 0D, 0D);
                                    }
                                }
                            }
                        }.runTaskTimer(PinataParty.getInstance(), 1L, 1L);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Pass false when the caller is already removing this pinata from the list itself.
     */
    public void remove(boolean unregisterPinata) {
        // Pass false when the caller already removes this pinata from the plugin list.
        if (unregisterPinata) {
            PinataParty.getInstance().pinatas.remove(this);
        }

        // Bars are emptied and hidden first, and the countdown stops, so a remove during the
        // countdown leaves nothing on screen and no summon follows.
        if (this.healthBossBar != null) {
            this.healthBossBar.removeAll();
            this.healthBossBar.setVisible(false);
        }

        if (this.countdownBossBar != null) {
            this.countdownBossBar.removeAll();
            this.countdownBossBar.setVisible(false);
        }

        if (this.countdownTask != null) {
            this.countdownTask.cancel();
        }

        if (this.hologram != null) {
            this.hologram.remove();
        }

        // The glow team entry is cleared before the llama is removed; remove is safe at any stage
        // because every part is null-checked.
        if (this.entity != null) {
            GlowHelper.unregisterTeam(this.entity);
            this.entity.remove();
        }

        // Releases the chunk ticket added by preSummonPinata on 1.14+.
        if (this.spawnLocation != null) {
            if (VersionHelper.getMajorVersionNumber() >= 14) {
                this.spawnLocation.getChunk().removePluginChunkTicket(PinataParty.getInstance());
            }
        }
    }

    /**
     * Only player damage from an EntityDamageByEntityEvent can lower the counter. A player hit
     * must pass the vote, permission, material and cooldown checks, then removes up to the
     * player's cached hit amount. Every call, player or not, then checks for death and, if alive,
     * rolls each ability in turn.
     */
    public void whenHit(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent) {
            EntityDamageByEntityEvent entityDamageEvent = (EntityDamageByEntityEvent) event;

            if (entityDamageEvent.getDamager() instanceof Player) {
                Player damager = (Player) entityDamageEvent.getDamager();
                this.lastHitter = damager;

                // vote restrictions
                if (CONFIG_RESTRICT_HITS_TO_VOTERS && !Common.hasPlayerVotedInXMilliseconds(damager, CONFIG_RESTRICT_HITS_TIME_PERIOD * 60L * 1000)) {
                    // Reached when the player hasn't voted within the window; minutes are turned
                    // into milliseconds, so 60 becomes 3,600,000.
                    new PluginMessage("pinata.need-to-vote")
                            .applyColor()
                            .send(damager);
                    return;
                }

                // Hit permission
                if (CONFIG_HIT_PERMISSION && !damager.hasPermission(CONFIG_HIT_PERMISSION_PERMISSION)) {
                    new PluginMessage("hit-permission")
                            .applyColor().send(damager);
                    return;
                }

                // Check if player holds correct material
                if (CONFIG_MATERIAL_WHITELIST && !CONFIG_MATERIAL_WHITELIST_MATERIALS.contains(damager.getInventory().getItemInMainHand().getType().toString())) {
                    new PluginMessage("incorrect-material")
                            .applyColor()
                            .send(damager);
                    return;
                }

                // cooldown
                if (CONFIG_COOLDOWN_PER_PLAYER) {
                    // Per-player mode: with a 0.5 s cooldown, a player whose last accepted hit was
                    // 300 ms ago is ignored, while others can still hit.
                    if (this.lastHitTimes.containsKey(damager.getUniqueId())) {
                        if (this.lastHitTimes.get(damager.getUniqueId()) + (CONFIG_COOLDOWN_TIME * 1000) > System.currentTimeMillis()) {
                            return;
                        }
                    }
                } else {
                    // Shared mode: any accepted hit blocks everyone for the cooldown, and the
                    // shared timestamp moves only when a hit is accepted.
                    if (this.hitCooldownGlobal + (CONFIG_COOLDOWN_TIME * 1000) > System.currentTimeMillis()) {
                        return;
                    }
                    this.hitCooldownGlobal = System.currentTimeMillis();
                }
                // Recorded for every accepted hit, even in shared mode, where nothing reads it.
                this.lastHitTimes.put(damager.getUniqueId(), System.currentTimeMillis());

                // add hitter
                if (!this.hitters.contains(damager.getUniqueId())) {
                    // Listed once no matter how many times the player hits; the list decides who
                    // receives death commands.
                    this.hitters.add(damager.getUniqueId());
                }

                // Players cached at spawn use their permission tier, and everyone else counts as
                // 1. A value of 0 or less deals nothing.
                int hitAmount = PlayerListener.pinataHitAmount.getOrDefault(damager.getUniqueId(), 1);
                if (hitAmount > 0) {
                    int oldHealth = this.health;
                    // Each point fires its own PinataHitEvent and runs hit commands only if not
                    // cancelled. Points past zero health are skipped: with 3 points and 2 health,
                    // only two are taken.
                    for (int i = 1; i <= hitAmount; i++) {
                        if (this.health >= 1) {
                            final PinataHitEvent hitEvent = new PinataHitEvent(this, damager);
                            Bukkit.getPluginManager().callEvent(hitEvent);
                            if (!hitEvent.isCancelled()) {
                                HIT_COMMANDS.dispatchCommands(damager);
                                this.health--;
                            }
                        }
                    }

                    // Only hits that lowered health reset the idle timer and play the hit sound.
                    if (oldHealth > this.health) {
                        this.lastHitTime = System.currentTimeMillis();
                        new PluginSound("pinata.hit-sound").send(this.entity);
                    }
                }
            }
        }

        // Reached by every damage event, so a counter already below 1 also ends the pinata here.
        // Returning skips the ability rolls on the killing hit.
        if (this.health < 1) {
            triggerDeath();
            return;
        }

        // Each ability is rolled on its own through checkForAbility, and a cancelled
        // PinataAbilityEvent returns at once, so abilities later in the list are not rolled on
        // that hit.
        if (PinataParty.getInstance().checkForAbility(RANDOM, "teleport")) {
            final Location loc = findLocation(0, CONFIG_ABILITIES_TELEPORT_RADIUS, CONFIG_ABILITIES_TELEPORT_MAX_Y, true);
            if (loc != null) {
                final PinataAbilityEvent abilityEvent = new PinataAbilityEvent(this, AbilityType.TELEPORT);
                Bukkit.getPluginManager().callEvent(abilityEvent);
                if (abilityEvent.isCancelled()) {
                    return;
                }

                new PluginSound("pinata-abilities.teleport.sound").send(this.entity);

                // Rings of 1.2-block radius rise 0.25 per tick from the old position. The ring at
                // 2.25 is still drawn as the task cancels, giving nine rings in all.
                new BukkitRunnable() {
                    double height = 0.0;
                    Location origin = entity.getLocation().clone();
                    double radius = 1.2;

                    public void run() {
                        this.height += 0.25;
                        if (this.height > 2) {
                            this.cancel();
                        }

                        for (double i = 0; i < Math.PI * 2; i += Math.PI / 16) {
                            entity.getWorld().spawnParticle(Particle.SPELL_INSTANT, this.origin.clone().add(this.radius * Math.cos(i), this.height, this.radius * Math.sin(i)), 0);
                        }
                    }
                }.runTaskTimer(PinataParty.getInstance(), 0L, 1L);

                // The search found an air block over solid, whitelisted ground; with no such spot
                // after its tries, the pinata stays put and nothing is announced.
                this.entity.teleport(loc);

                new PluginMessage("pinata.teleport")
                        .applyPlaceholders(
                                "%x%", "" + this.entity.getLocation().getBlockX(),
                                "%y%", "" + this.entity.getLocation().getBlockY(),
                                "%z%", "" + this.entity.getLocation().getBlockZ()
                        )
                        .applyColor()
                        .send(Bukkit.getOnlinePlayers());
            }
        }

        if (PinataParty.getInstance().checkForAbility(RANDOM, "knockback")) {
            final PinataAbilityEvent abilityEvent = new PinataAbilityEvent(this, AbilityType.KNOCKBACK);
            Bukkit.getPluginManager().callEvent(abilityEvent);
            if (abilityEvent.isCancelled()) {
                return;
            }

            new PluginSound("pinata-abilities.knockback.sound").send(this.entity);
            this.entity.getWorld().spawnParticle(Particle.CRIT, this.entity.getLocation(), 34, 0.75D, 0.75D, 0.75D, 0D);

            // Only real players are pushed; entities marked with "NPC" metadata are skipped.
            for (Entity entity : this.entity.getNearbyEntities(CONFIG_ABILITIES_KNOCKBACK_RADIUS, CONFIG_ABILITIES_KNOCKBACK_RADIUS, CONFIG_ABILITIES_KNOCKBACK_RADIUS)) {
                if (entity instanceof Player && !entity.hasMetadata("NPC")) {
                    // The push points from the llama to the player with length equal to the force,
                    // and the vertical part is then set to 0.3 × force. A force of 2 gives 2
                    // blocks per tick outward and 0.6 up.
                    entity.setVelocity(entity.getLocation().toVector().subtract(this.entity.getLocation().toVector()).normalize().multiply(CONFIG_ABILITIES_KNOCKBACK_FORCE).setY(CONFIG_ABILITIES_KNOCKBACK_FORCE * 0.3D));
                }
            }
        }

        if (PinataParty.getInstance().checkForAbility(RANDOM, "shoot-up")) {
            final PinataAbilityEvent abilityEvent = new PinataAbilityEvent(this, AbilityType.SHOOTUP);
            Bukkit.getPluginManager().callEvent(abilityEvent);
            if (abilityEvent.isCancelled()) {
                return;
            }

            new PluginSound("pinata-abilities.shoot-up.sound").send(this.entity);

            // Shoot-up adds the force to the llama's current vertical velocity instead of
            // replacing it.
            this.entity.setVelocity(this.entity.getVelocity().add(new Vector(0.0, CONFIG_ABILITIES_SHOOT_UP_FORCE, 0.0)));
            this.entity.getWorld().spawnParticle(Particle.SPELL_INSTANT, this.entity.getLocation(), 34, 0.75D, 0.75D, 0.75D, 0D);
        }

        if (PinataParty.getInstance().checkForAbility(RANDOM, "baby-transform")) {
            // Only an adult can shrink, so a pinata that is already a baby skips this ability and
            // fires no event.
            if (this.entity.isAdult()) {
                final PinataAbilityEvent abilityEvent = new PinataAbilityEvent(this, AbilityType.BABYTRANSFORM);
                Bukkit.getPluginManager().callEvent(abilityEvent);
                if (abilityEvent.isCancelled()) {
                    return;
                }

                // Seconds become ticks: min 5 and max 10 give 100 + r×101, truncated, so 100 to
                // 200 ticks.
                int babyTime = (int) ((CONFIG_ABILITIES_BABY_TRANSFORM_LENGTH_MINIMUM * 20D) + (RANDOM.nextDouble() * ((CONFIG_ABILITIES_BABY_TRANSFORM_LENGTH_MAXIMUM * 20D) - (CONFIG_ABILITIES_BABY_TRANSFORM_LENGTH_MINIMUM * 20D) + 1D)));

                new PluginSound("pinata-abilities.baby-transform.transform-in-sound").send(this.entity);
                this.entity.setBaby();

                // The delayed grow-back checks the llama is still alive and valid, since it may
                // have died or been removed meanwhile.
                Bukkit.getScheduler().runTaskLater(PinataParty.getInstance(), () -> {
                    if (!this.entity.isDead() && this.entity.isValid()) {
                        new PluginSound("pinata-abilities.baby-transform.transform-out-sound").send(this.entity);
                        this.entity.setAdult();
                    }
                }, babyTime);
            }
        }

        if (PinataParty.getInstance().checkForAbility(RANDOM, "speed-up")) {
            final PinataAbilityEvent abilityEvent = new PinataAbilityEvent(this, AbilityType.SPEEDUP);
            Bukkit.getPluginManager().callEvent(abilityEvent);
            if (abilityEvent.isCancelled()) {
                return;
            }

            // Same range formula as the baby transform, using Math.random instead of the shared
            // generator.
            int potionTime = (int) ((CONFIG_ABILITIES_SPEED_UP_LENGTH_MINIMUM * 20D) + (Math.random() * ((CONFIG_ABILITIES_SPEED_UP_LENGTH_MAXIMUM * 20D) - (CONFIG_ABILITIES_SPEED_UP_LENGTH_MINIMUM * 20D) + 1D)));

            if (this.cachedSpeedUpSpeedPotion == null) {
                // Potion amplifiers start at 0, so level 2 in the config becomes amplifier 1. The
                // effect is ambient and shows no particles.
                this.cachedSpeedUpSpeedPotion = new PotionEffect(PotionEffectType.SPEED, potionTime, CONFIG_ABILITIES_SPEED_UP_LEVEL - 1, true, false);
            }
            if (this.cachedSpeedUpDolphinsGracePotion == null && VersionHelper.getMajorVersionNumber() >= 13) {
                this.cachedSpeedUpDolphinsGracePotion = new PotionEffect(PotionEffectType.DOLPHINS_GRACE, potionTime, CONFIG_ABILITIES_SPEED_UP_LEVEL - 1, true, false, false);
            }

            // Each non-NPC player within the radius gets Speed and, on 1.13+, Dolphin's Grace.
            for (Entity entity : this.entity.getNearbyEntities(CONFIG_ABILITIES_SPEED_UP_RADIUS, CONFIG_ABILITIES_SPEED_UP_RADIUS, CONFIG_ABILITIES_SPEED_UP_RADIUS)) {
                if (entity instanceof Player && !entity.hasMetadata("NPC")) {
                    Player player = (Player) entity;
                    player.addPotionEffect(this.cachedSpeedUpSpeedPotion);
                    if (VersionHelper.getMajorVersionNumber() >= 13) {
                        player.addPotionEffect(this.cachedSpeedUpDolphinsGracePotion);
                    }
                }
            }

            new PluginSound("pinata-abilities.speed-up.sound").send(this.entity);
        }
    }

    /**
     * Picks a random column within ±radius of the llama and scans upward from maxY below its feet
     * to its current height. It accepts the first air block with a solid one below and, for
     * abilities, a whitelisted one. Failures recurse with a higher attempt count, so up to 21
     * columns are tried before null is returned.
     */
    private Location findLocation(int attempt, double teleportRadius, double maxY, boolean abilityCheck) {
        attempt += 1;
        // Example: llama at y 70 with maxY 10 starts the scan at y 60, and yMax is 70.
        Location loc = this.entity.getLocation().add((RANDOM.nextDouble() - 0.5D) * 2 * teleportRadius, -maxY, (RANDOM.nextDouble() - 0.5D) * 2 * teleportRadius);
        final double yMax = loc.getY() + maxY;

        // climb until an air block with solid ground below is found
        while (loc.getY() < yMax && (loc.getBlock().getType() != Material.AIR || loc.clone().add(0D, -1D, 0D).getBlock().getType() == Material.AIR)) {
            loc.add(0D, 1D, 0D);
        }

        // The climb can stop at yMax without a match, so the spot is checked again here. Only
        // Material.AIR counts as air.
        if (abilityCheck) {
            return (loc.getBlock().getType() == Material.AIR && loc.clone().add(0D, -1D, 0D).getBlock().getType() != Material.AIR && isMaterialWhitelistedForTeleport(loc.clone().add(0D, -1D, 0D).getBlock().getType())) ? loc : attempt > 20 ? null : findLocation(attempt, teleportRadius, maxY, true);
        } else {
            return (loc.getBlock().getType() == Material.AIR && loc.clone().add(0D, -1D, 0D).getBlock().getType() != Material.AIR) ? loc : attempt > 20 ? null : findLocation(attempt, teleportRadius, maxY, false);
        }
    }

    /**
     * Simply calls {@link Pinata#triggerDeath()}.
     */
    @Deprecated
    public void whenExploding() {
        this.triggerDeath();
    }

    /**
     * Fires PinataDieEvent, removes the pinata, then plays the explosion particles at the llama's
     * last location. It runs last-hit and death commands, launches fireworks, announces the death
     * and plays the death beat. The event is fired before removal so listeners still see the live
     * pinata.
     */
    public void triggerDeath() {
        final PinataDieEvent event = new PinataDieEvent(this);
        Bukkit.getPluginManager().callEvent(event);

        // Removal happens before the effects, so the hologram, bars and llama are gone when
        // players see the explosion; the entity reference is kept for its location.
        this.remove(true);

        this.entity.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, this.entity.getLocation().add(0D, 0.7D, 0D), 16, 2D, 2D, 2D);
        this.entity.getWorld().spawnParticle(Particle.END_ROD, this.entity.getLocation().add(0D, 0.7D, 0D), 32, 0D, 0D, 0D, 0.3D);
        this.entity.getWorld().spawnParticle(Particle.FIREWORKS_SPARK, this.entity.getLocation().add(0D, 0.7D, 0D), 32, 0D, 0D, 0D, 0.3D);

        if (lastHitter != null) {
            LAST_HIT_COMMANDS.dispatchCommands(lastHitter);
        }

        // Offline hitters are dropped: Bukkit.getPlayer returns null for them and the filter
        // removes them.
        DEATH_COMMANDS.dispatchCommands(hitters.stream().map(uuid -> Bukkit.getPlayer(uuid)).filter(Objects::nonNull).collect(Collectors.toSet()));

        // The first firework goes off 10 ticks after death and then one every 10 ticks until the
        // count is reached; an amount of 0 or less launches none.
        new BukkitRunnable() {
            Location loc = entity.getLocation().clone();
            int i = 0;
            double radius = 3;

            public void run() {
                this.i++;

                if (this.i > CONFIG_FIREWORK_DEATH_AMOUNT) {
                    this.cancel();
                    return;
                }

                // Each firework lands at a random spot up to 3 blocks from the death point on x
                // and z, at the same height.
                Firework fw = (Firework) this.loc.getWorld().spawnEntity(this.loc.clone().add((RANDOM.nextDouble() - 0.5) * 2 * this.radius, 0, (RANDOM.nextDouble() - 0.5) * 2 * this.radius), EntityType.FIREWORK);
                FireworkMeta fwm = fw.getFireworkMeta();

                fwm.setPower(2);
                fwm.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.BALL_LARGE).withColor(FIREWORK_COLORS[RANDOM.nextInt(FIREWORK_COLORS.length)]).build());

                // The "PinataParty" metadata marks the firework as one of this plugin's own.
                fw.setMetadata("PinataParty", new FixedMetadataValue(PinataParty.getInstance(), true));
                fw.setFireworkMeta(fwm);
            }
        }.runTaskTimer(PinataParty.getInstance(), 10L, 10L);

        new PluginMessage("die").applyColor().send(Bukkit.getOnlinePlayers());
        // The beat uses the llama's stored location after removal, with each note scheduled from
        // its own config entry.
        this.playBeat("death-beat");
    }

    /**
     * An empty whitelist accepts any material; otherwise the block's enum name must be listed
     * exactly.
     */
    private boolean isMaterialWhitelistedForTeleport(Material material) {
        return CONFIG_ABILITIES_TELEPORT_WHITELIST.isEmpty() || CONFIG_ABILITIES_TELEPORT_WHITELIST.contains(material.name());
    }

    /**
     * Reads a beat file: "main-note" names one Sound, upper-cased with '-' and ' ' turned into
     * '_'. Every other top-level key is a note, played at volume 2 with pitch from key.p after
     * key.d ticks. An unknown sound is logged and nothing plays.
     */
    private void playBeat(String name) {
        final FileConfiguration config = new YMLFile(name).getConfig();
        final String mainSoundName = config.getString("main-note").toUpperCase().replace("-", "_").replace(" ", "_");
        Sound mainSound;

        try {
            mainSound = Sound.valueOf(mainSoundName);
        } catch (Exception ex) {
            Common.tellConsole(true, "&cIncorrect Sound: \"%sound%\"".replace("%sound%", mainSoundName));
            return;
        }

        // Notes are scheduled independently, so file order doesn't matter; only each note's own
        // delay sets when it plays.
        for (String key : config.getKeys(false)) {
            if (!key.equalsIgnoreCase("main-note")) {
                Bukkit.getScheduler().runTaskLater(PinataParty.getInstance(), () -> this.entity.getLocation().getWorld().playSound(this.entity.getLocation(), mainSound, 2.0F, (float) config.getDouble(key + ".p")), config.getInt(key + ".d"));
            }
        }
    }
}
