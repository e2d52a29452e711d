/*
 * Common contract for making an entity glow, implemented by both the potion-effect handler and the
 * GlowAPI handler.
 */
package me.privoto.pp.utils.glow;

import org.bukkit.entity.LivingEntity;

public interface GlowHandler {

	public void setGlowing(LivingEntity entity);
}
