// Stand-in for Minecraft's BowItem: drawn while ammunition is found (Player.getProjectile), shoots an arrow when let go.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.hasInfiniteMaterials() && player.getProjectile(player.getItemInHand(hand)).isEmpty()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.SUCCESS;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /** Posts ArrowLooseEvent (cancel: no shot); a draw of 3 ticks or more uses one ammunition (not when free) and fires an arrow. */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) {
            return false;
        }
        ItemStack ammo = player.getProjectile(stack);
        if (ammo.isEmpty()) {
            return false;
        }
        ArrowLooseEvent event = NeoForge.EVENT_BUS.post(new ArrowLooseEvent(player, stack, level, getUseDuration(stack, entity) - timeLeft));
        float power = event.getCharge() / 20.0F;
        if (event.isCanceled() || (power * power + power * 2.0F) / 3.0F < 0.1F) {
            return false;
        }
        if (!player.hasInfiniteMaterials() && !(ammo.getItem() instanceof ArrowItem arrow && arrow.isInfinite(ammo, stack, player))) {
            ammo.shrink(1);
        }
        // Minecraft's bow also loses one durability, plays a sound and gives the arrow a speed set
        // by the draw. This stub adds a motionless arrow entity and does none of those.
        Entity arrow = new Entity(EntityType.ARROW, level);
        arrow.snapTo(player.getX(), player.getY() + player.getBbHeight() * 0.85 - 0.1, player.getZ(), player.getYRot(), player.getXRot());
        level.addFreshEntity(arrow);
        return true;
    }
}
