/*
 * Makes a living entity glow with the vanilla glowing potion effect, reusing one shared effect
 * instance for every call.
 */
package me.privoto.pp.utils.glow;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DefaultGlow implements GlowHandler {

	/**
	 * The level-0 effect lasts 100000 ticks, which is about 83 minutes at 20 ticks per second.
	 */
	private static final PotionEffect GLOW = new PotionEffect(PotionEffectType.GLOWING, 100000, 0);

	@Override
	public void setGlowing(LivingEntity entity) {
		entity.addPotionEffect(GLOW);
	}
}
