/*
 * Makes a living entity glow in a randomly chosen color through the GlowAPI library. Only the
 * players in that entity's world are passed as viewers.
 */
package me.privoto.pp.utils.glow;

import java.util.Random;

import org.bukkit.entity.LivingEntity;
import org.inventivetalent.glow.GlowAPI;

public class GlowApiHook implements GlowHandler {

	private static final Random RANDOM = new Random();
	private static final GlowAPI.Color[] GLOW_COLORS = new GlowAPI.Color[] { 
		GlowAPI.Color.AQUA, GlowAPI.Color.BLACK, GlowAPI.Color.BLUE,
		GlowAPI.Color.DARK_AQUA, GlowAPI.Color.DARK_BLUE, GlowAPI.Color.DARK_GRAY,
		GlowAPI.Color.DARK_GREEN, GlowAPI.Color.DARK_PURPLE, GlowAPI.Color.DARK_RED,
		GlowAPI.Color.GOLD, GlowAPI.Color.GRAY, GlowAPI.Color.GREEN,
		GlowAPI.Color.PURPLE, GlowAPI.Color.RED, GlowAPI.Color.WHITE,
		GlowAPI.Color.YELLOW
	};

	@Override
	public void setGlowing(LivingEntity entity) {
		// nextInt(16) picks an index from 0 to 15 with equal odds, so each listed color is equally
		// likely. The viewer list is the world's players at the moment of the call.
		GlowAPI.setGlowing(entity, GLOW_COLORS[RANDOM.nextInt(GLOW_COLORS.length)], entity.getWorld().getPlayers());
	}
}
