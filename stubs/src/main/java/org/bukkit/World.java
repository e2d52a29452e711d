/*
 * A class here, where Bukkit's World is an interface; the block type depends only on height.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Stand-in for a flat world: solid ground at y 64 and below, air above, the floor at -64 as in
 * 1.17 and later. It holds its entities and its chunks.
 */
public class World {
    public static final int GROUND = 64;

    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        // Fixed at -64 for every world here, the nether included, whose floor in the game is 0.
        return -64;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, GROUND + 1, 0);
    }

    public Material getTypeAt(int y) {
        return y <= GROUND ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), key -> new Chunk(this, x, z));
    }

    public List<Chunk> getLoadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) players.add((Player) entity);
        }
        return players;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        // Any type but LLAMA and ARMOR_STAND gives a Firework, unlike Bukkit, which spawns the
        // type asked for.
        Entity entity = type == EntityType.LLAMA ? new Llama(at) : type == EntityType.ARMOR_STAND ? new ArmorStand(at) : new Firework(at);
        addEntity(entity);
        return entity;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        // Only the count is kept, with location, offsets and data ignored; Bukkit throws
        // IllegalArgumentException for data of the wrong type.
        Bukkit.getServer().countParticles(particle, count);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        spawnParticle(particle, location, count);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        spawnParticle(particle, location, count);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
        spawnParticle(particle, location, count);
    }

    /**
     * Heard by the players of this world within 16 blocks per unit of volume (at least 16).
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        double range = 16 * Math.max(1, volume);
        List<String> hearers = new ArrayList<>();
        for (Player player : getPlayers()) {
            if (player.getLocation().distance(location) <= range) {
                player.getHeardSounds().add(sound);
                hearers.add(player.getName());
            }
        }
        Bukkit.getServer().print("[sound] " + sound + " volume " + volume + " pitch " + pitch + " at " + location.toBlockString() + " to " + hearers);
    }

    /**
     * Fireworks fly for 10 ticks per unit of power plus 10, then explode: 5 damage to each living
     * entity within 5 blocks, unless the damage event is cancelled.
     */
    public void tick() {
        for (Entity entity : entities) {
            if (!(entity instanceof Firework)) continue;
            Firework firework = (Firework) entity;
            if (firework.tickAndCheckExplosion()) {
                List<String> hits = new ArrayList<>();
                for (Entity near : firework.getNearbyEntities(5, 5, 5)) {
                    if (!(near instanceof LivingEntity)) continue;
                    EntityDamageByEntityEvent event = Bukkit.getServer().damage(firework, near, EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, 5);
                    hits.add(near.getName() + (event.isCancelled() ? " (damage cancelled)" : " (" + event.getDamage() + " damage)"));
                }
                Bukkit.getServer().print("[firework] #" + firework.getEntityId() + " exploded at " + firework.getLocation().toBlockString() + ", hitting " + hits);
                firework.remove();
            }
        }
    }
}
