// Stand-in for Minecraft's LivingEntity: an entity with health, effects, equipment, a used item, and a loot table it drops
// on death (no armour, invulnerability frames or death animation).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.jetbrains.annotations.Nullable;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private @Nullable Player lastHurtByPlayer;
    private boolean dead;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    /** The type's base value of the attribute, or the attribute's default when the type has none. */
    protected double getAttributeBaseValue(Holder<Attribute> attribute) {
        return DefaultAttributes.hasSupplier(getType()) && DefaultAttributes.getSupplier(getType()).hasAttribute(attribute)
                ? DefaultAttributes.getSupplier(getType()).getBaseValue(attribute)
                : attribute.value().getDefaultValue();
    }

    /**
     * Reads only the base value, so modifiers never change it, unlike Minecraft, where they do
     * (health boost, for one).
     */
    public float getMaxHealth() {
        return (float) getAttributeBaseValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Always replaces any instance of the same effect and returns true, unlike Minecraft, which
     * can refuse an effect and merges a new instance into an existing one.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return getType().getDefaultLootTable();
    }

    /** Takes the damage from health; at zero the entity dies. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        if (source.getEntity() instanceof Player player) {
            // Kept until overwritten, unlike Minecraft, which forgets the player about 100 ticks
            // after the hit; here any earlier player hit still earns experience.
            lastHurtByPlayer = player;
        }
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** LivingDeathEvent first (cancelled: nothing happens); then loot, experience and drops; all but players leave the level. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled() || isRemoved() || dead) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
            if (!(this instanceof Player)) {
                discard();
            }
        }
    }

    /** The loot table's items, experience for a player's kill (LivingExperienceDropEvent), then LivingDropsEvent over the items. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only the loot table drops; equipment is never dropped here, while Minecraft drops a
        // player's inventory and a mob's equipment by its drop chances.
        List<ItemEntity> drops = new ArrayList<>();
        getLootTable().ifPresent(key -> {
            LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                    .withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source)
                    .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                    .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer).create(LootContextParamSets.ENTITY);
            for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(params)) {
                ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
                item.setDefaultPickUpDelay();
                drops.add(item);
            }
        });
        if (lastHurtByPlayer != null) {
            LivingExperienceDropEvent experience = NeoForge.EVENT_BUS.post(
                    new LivingExperienceDropEvent(this, lastHurtByPlayer, getBaseExperienceReward(level)));
            if (!experience.isCanceled()) {
                ExperienceOrb.award(level, position(), experience.getDroppedExperience());
            }
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    /** Landing: LivingFallEvent may cancel or rescale; the damage is the distance past 3 blocks times the multiplier. */
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, damageMultiplier));
        // The 3 is fixed here, unlike Minecraft's safe fall distance attribute and jump boost
        // reduction; 5.5 blocks at multiplier 1 gives ceil(2.5) = 3.
        int damage = event.isCanceled() ? 0 : (int) Math.ceil((event.getDistance() - 3.0) * event.getDamageMultiplier());
        return damage > 0 && level() instanceof ServerLevel server && hurtServer(server, source, damage);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && useItem.isEmpty()) {
            useItem = stack;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    /** Lets go of the item in use (a bow shoots). */
    public void releaseUsingItem() {
        ItemStack released = useItem;
        useItem = ItemStack.EMPTY;
        if (!released.isEmpty()) {
            released.getItem().releaseUsing(released, level(), this, useItemRemaining);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!useItem.isEmpty()) {
            // The count only falls, past zero too, and the use never finishes, unlike Minecraft,
            // where reaching zero completes it (food is eaten).
            useItemRemaining--;
        }
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            if (!effect.tick()) {
                effects.remove(effect.getEffect());
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Active effects are not saved here, unlike Minecraft.
        output.putFloat("Health", health);
        ValueOutput items = output.child("equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                items.store(slot.getName(), ItemStack.CODEC, stack);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        ValueInput items = input.childOrEmpty("equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItemSlot(slot, items.read(slot.getName(), ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
