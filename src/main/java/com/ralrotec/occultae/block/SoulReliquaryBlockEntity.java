package com.ralrotec.occultae.block;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.card.ReliquaryCardItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.ralrotec.occultae.soul.FilterEntry;
import com.ralrotec.occultae.soul.SoulContainers;
import com.ralrotec.occultae.soul.SoulCosts;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulSummons;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * The Soul Reliquary's body: a grid machine that, while powered, takes the
 * soul of filtered mobs dying inside its area and queues it for return.
 */
@EventBusSubscriber(modid = "occultae")
public class SoulReliquaryBlockEntity extends AbstractGridBlockEntity implements MenuProvider, MemoryCardConfigurable {

    /** Mobs that never yield a soul. */
    public static final TagKey<EntityType<?>> SOULLESS = TagKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("occultae", "soulless"));

    /** Maximum number of filter entries. */
    public static final int FILTER_SLOTS = 18;

    /** Every loaded Reliquary per level, so the death hook finds its altars
     *  without scanning the world. Weak keys so unloading the level drops its set. */
    private static final Map<Level, Set<SoulReliquaryBlockEntity>> LOADED = new WeakHashMap<>();

    /** Souls collected so far - a running total for the onlooker. */
    private long soulsCollected;

    /** Which mobs this Reliquary will take a soul from: single types or tags,
     *  either as the accept list or, once blacklisted, as the mobs it spares. */
    private final List<FilterEntry> filter = new ArrayList<>();
    /**
     * False means the filter is the accept list; true means listed mobs are spared. A save without
     * the flag loads as false.
     */
    private boolean blacklist;

    /** Soul Containers put into the Reliquary: absorbed for their souls and
     *  returned empty. */
    private final IItemHandler soulContainerInput = new SoulContainerInput();
    /**
     * Automation only offers stacks that hold a soul; whatever insertItem gives back is queued for
     * return, so nothing is left in the handler.
     */
    private final ResourceHandler<ItemResource> soulContainerHandler =
            AutomationInput.processor(stack -> SoulContainers.storedEntity(stack).isPresent(),
                    stack -> queueReturn(soulContainerInput.insertItem(0, stack, false)));

    /** Reliquary cards: range and amplify upgrades. */
    public static final int UPGRADE_SLOTS = 2;
    /**
     * Two card slots, one card each. Any change is saved and pushed to clients, since range cards
     * alter the synced radius.
     */
    private final ItemStackHandler upgrades = new ItemStackHandler(UPGRADE_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (!(stack.getItem() instanceof ReliquaryCardItem card)) {
                return false;
            }
            // Other slots may already hold the same kind: a card's count caps it.
            int sameType = 0;
            // The slot being filled is skipped, so swapping the card already in it is allowed.
            for (int i = 0; i < getSlots(); i++) {
                if (i != slot && getStackInSlot(i).is(stack.getItem())) {
                    sameType += getStackInSlot(i).getCount();
                }
            }
            // With a max of 2 and one matching card in the other slot, sameType is 1 and the card
            // fits; with a max of 1 it is refused.
            return sameType < card.effect().max();
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        protected void onContentsChanged(int slot) {
            setChanged();
            syncToClient();
        }
    };

    /** Client-side copy of the server's harvest radius, sent with the filter
     *  sync. -1 until first sync. */
    private int clientRadius = -1;
    /** Server-side: the radius last pushed to clients. */
    private int sentRadius = -1;

    public SoulReliquaryBlockEntity(BlockPos pos, BlockState state) {
        // Every face but the top is passed to the grid base class.
        super(ModRegistry.SOUL_RELIQUARY_BE.get(), pos, state,
                EnumSet.complementOf(EnumSet.of(Direction.UP)), 4.0);
    }

    public IItemHandler soulContainerInput() {
        return soulContainerInput;
    }

    public ResourceHandler<ItemResource> soulContainerHandler() {
        return soulContainerHandler;
    }

    /** Souls collected so far - a running total for the onlooker. */
    public long soulsCollected() {
        return soulsCollected;
    }

    public ItemStackHandler upgrades() {
        return upgrades;
    }

    /** Installed cards of one effect, capped at the effect's max. */
    public int cardCount(ReliquaryCardItem.Effect effect) {
        int count = 0;
        // Counts occupied slots, one per card, not stack sizes.
        for (int i = 0; i < upgrades.getSlots(); i++) {
            if (upgrades.getStackInSlot(i).getItem() instanceof ReliquaryCardItem card
                    && card.effect() == effect) {
                count += 1;
            }
        }
        // Capped, so surplus cards of one effect add nothing; two range cards with a max of 1
        // count as 1.
        return Math.min(count, effect.max());
    }

    /** Half-width of the harvested cube: the base, plus two per ascension rank
     *  above Foliot, plus two per range card, plus Glasya-Labolas' bonus. */
    public int harvestRadius() {
        // The client uses the server's radius once received; at -1 it falls through and computes
        // its own.
        if (level != null && level.isClientSide() && clientRadius >= 0) {
            return clientRadius;
        }
        // Tiers at or below Foliot give 0, never a negative rank.
        int ascended = Math.max(0, ascension().ordinal() - ChamberTier.FOLIOT.ordinal());
        int glasya = ConclaveThroneBlockEntity.isActive(mainNode.getGrid(), Demon.GLASYA_LABOLAS)
                ? Config.CONCLAVE_GLASYA_RADIUS.get() : 0;
        // With a base of 5, one rank above Foliot, one range card and no Glasya-Labolas: 5 + 2 + 2
        // = 9, a 19-block cube.
        return Config.ALTAR_RADIUS.get() + 2 * ascended + 2 * cardCount(ReliquaryCardItem.Effect.RANGE) + glasya;
    }

    /** The harvested cube centred on the block. */
    public AABB harvestArea() {
        // Inflating the one-block box reaches the radius past each face, so the side is 2r + 1, as
        // describeStatus shows.
        return new AABB(worldPosition).inflate(harvestRadius());
    }

    /** Marid ascension halves the strike's power cost. */
    public double soulCostFactor() {
        return ascension() == ChamberTier.MARID ? 0.5 : 1.0;
    }

    /** Souls a kill bottles: 1 base, plus one per Amplify card. */
    public int soulsPerKill() {
        return 1 + cardCount(ReliquaryCardItem.Effect.AMPLIFY);
    }

    /** Energy factor per strike: each Amplify card compounds the factor. */
    public double amplifierEnergyFactor() {
        // With a factor of 1.5 and two Amplify cards the strike costs 1.5 × 1.5 = 2.25 times as
        // much.
        return Math.pow(Config.ALTAR_AMPLIFIER_ENERGY.get(), cardCount(ReliquaryCardItem.Effect.AMPLIFY));
    }

    /** Players, armor stands, bosses and soulless mobs never yield a soul. */
    public static boolean isAlwaysSpared(EntityType<?> type) {
        // Works on the type alone, so the filter can refuse entries before any mob exists.
        return type == EntityType.PLAYER || type == EntityType.ARMOR_STAND
                || type.builtInRegistryHolder().is(Tags.EntityTypes.BOSSES)
                || type.builtInRegistryHolder().is(SOULLESS);
    }

    /** Whether this mob's death yields a soul at all. */
    public static boolean yieldsSoul(LivingEntity entity) {
        // Summoned mobs and mobs whose soul was already taken yield nothing.
        return !(entity instanceof Player) && !(entity instanceof ArmorStand)
                && !isAlwaysSpared(entity.getType()) && !SoulSummons.isSoulSummoned(entity)
                && !SoulSummons.isSoulTaken(entity);
    }

    /** Yields a soul and passes this altar's filter (the always-spared are
     *  rejected at configuration time). */
    public boolean canHarvest(LivingEntity entity) {
        if (!yieldsSoul(entity)) {
            return false;
        }
        return passesFilter(entity.getType());
    }

    /** Takes one victim's soul: requires an active node, a harvestable victim
     *  and a pending queue that isn't overfull, then pays power for the strike. */
    public boolean harvest(ServerLevel server, LivingEntity victim) {
        if (!mainNode.isActive() || !canHarvest(victim)) {
            return false;
        }
        // A grid already holding many unspent souls lets the strike pass.
        if (getPendingKeys().size() > 32) {
            return false;
        }
        // Glasya-Labolas on the throne: no power charge for the strike, and two souls.
        boolean slaughter = ConclaveThroneBlockEntity
                .isActive(mainNode.getGrid(), Demon.GLASYA_LABOLAS);
        // A strike costing 100 under Marid with a 1.5 amplifier factor costs 100 × 0.5 × 1.5 = 75.
        // Without power nothing is marked and the next altar may try.
        if (!slaughter && !consumePower(SoulCosts.strike(victim.getType())
                * soulCostFactor() * amplifierEnergyFactor())) {
            return false;
        }
        // The toll is paid: only now is the mob marked.
        SoulSummons.markSoulTaken(victim);
        // Two Amplify cards give 3 souls; under Glasya-Labolas that doubles to 6.
        collectSoul(SoulKey.of(victim.getType()), soulsPerKill() * (slaughter ? 2 : 1));
        server.sendParticles(ParticleTypes.SOUL, victim.getX(),
                victim.getY() + victim.getBbHeight() / 2.0, victim.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
        // A null player means every nearby player hears it.
        server.playSound(null, worldPosition, SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.BLOCKS, 1.0f, 1.0f);
        return true;
    }

    /** Death hook: offers the victim to the loaded Reliquaries whose area
     *  contains it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Lowest priority lets every other handler cancel the death first; a cancelled death
        // yields no soul. Client levels are never registered.
        if (event.isCanceled() || !(victim.level() instanceof ServerLevel server)) {
            return;
        }
        Set<SoulReliquaryBlockEntity> altars = LOADED.get(server);
        if (altars == null || altars.isEmpty()) {
            return;
        }
        // The harvest filter runs lazily after sorting, so harvest is tried only until the first
        // success; the result of findFirst is unused.
        altars.stream()
                .filter(altar -> !altar.isRemoved() && altar.harvestArea().contains(victim.position()))
                // Two altars sharing an area must not both bottle the same
                // death: the nearest that succeeds claims it.
                .sorted(Comparator.comparingDouble(
                        altar -> altar.getBlockPos().getCenter().distanceToSqr(victim.position())))
                .filter(altar -> altar.harvest(server, victim))
                .findFirst();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            // Registered only server-side. The inner set holds altars weakly too, so one dropped
            // without removal still leaves it.
            LOADED.computeIfAbsent(level, l -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal and chunk unload both unregister; removing an altar already gone does nothing.
        forget();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        forget();
    }

    private void forget() {
        if (level != null) {
            Set<SoulReliquaryBlockEntity> altars = LOADED.get(level);
            if (altars != null) {
                altars.remove(this);
            }
        }
    }

    @Override
    protected void tickWork(int tickCounter) {
        // Runs once every 20 ticks.
        if (tickCounter % 20 != 0) {
            return;
        }
        // Ascension, Glasya-Labolas or cards can move the radius; it is re-sent only when it
        // differs from what getUpdateTag last sent.
        if (harvestRadius() != sentRadius) {
            syncToClient();
        }
        if (level instanceof ServerLevel server && Config.ALTAR_CLEAN_STUCK.get()) {
            cleanStuckMobs(server);
        }
    }

    /** When each mob in the area was first seen dying, by UUID - bounded by
     *  the mobs actually in the area. */
    private final Map<UUID, Long> dyingSince = new HashMap<>();

    /** A mob the cleaner looks at: dead or dying but not yet removed, and not
     *  always spared. */
    public static boolean isStuckCandidate(LivingEntity entity) {
        return entity.isDeadOrDying()
                && !entity.isRemoved()
                && !isAlwaysSpared(entity.getType());
    }

    /** Mobs stuck dying for longer than the configured time are harvested if
     *  they still carry a soul, then discarded. */
    private void cleanStuckMobs(ServerLevel server) {
        long now = server.getGameTime();
        Set<UUID> seen = new HashSet<>();
        for (LivingEntity entity : server.getEntitiesOfClass(
                LivingEntity.class, harvestArea(), SoulReliquaryBlockEntity::isStuckCandidate)) {
            seen.add(entity.getUUID());
            // The clock starts at first sighting, not at death, and checks happen every 20 ticks.
            // With 100 stuck ticks, a mob first seen at tick 1000 goes on the first pass at or
            // after 1100.
            long since = dyingSince.computeIfAbsent(entity.getUUID(), u -> now);
            if (now - since < Config.ALTAR_STUCK_TICKS.get()) {
                continue;
            }
            // A carcass worth a soul is charged before it leaves.
            // Soulless stuck mobs skip this - there's nothing to swallow.
            if (canHarvest(entity) && !harvest(server, entity)) {
                continue;
            }
            server.sendParticles(ParticleTypes.POOF, entity.getX(),
                    entity.getY() + entity.getBbHeight() / 2.0, entity.getZ(), 8, 0.2, 0.3, 0.2, 0.02);
            entity.discard();
            // Dropped from seen so retainAll forgets its timestamp.
            seen.remove(entity.getUUID());
        }
        // Mobs that left the area, recovered or were removed lose their timestamp; coming back
        // restarts the clock.
        dyingSince.keySet().retainAll(seen);
    }

    // --- Harvest filter: which mobs yield a soul -----------------------------

    /** Why a type was or wasn't added to the filter. */
    public enum FilterResult {
        ADDED,
        ALREADY,
        FULL,
        /** Never yields a soul. */
        ALWAYS_SPARED,
        /** The chosen tag has no members. */
        EMPTY_TAG
    }

    public List<FilterEntry> filter() {
        return Collections.unmodifiableList(filter);
    }

    public boolean isBlacklist() {
        return blacklist;
    }

    /** The filter in effect: in whitelist mode an empty filter takes every
     *  soulful mob - a fresh Reliquary bottles souls without configuration.
     *  A blacklist works the other way: entries guard mobs, the rest are fair
     *  game, whether the list is empty or not. */
    public boolean passesFilter(EntityType<?> type) {
        boolean listed = filter.stream().anyMatch(e -> e.matches(type));
        // Whitelist, empty: all pass. Whitelist, listed: only listed pass. Blacklist, empty or
        // not: all but the listed pass.
        return blacklist ? !listed : filter.isEmpty() || listed;
    }

    /** Adds one mob to the filter: always-spared mobs are rejected. */
    public FilterResult addToFilter(EntityType<?> type) {
        // Tag entries aren't screened; their always-spared members are still refused at harvest by
        // yieldsSoul.
        if (isAlwaysSpared(type)) {
            return FilterResult.ALWAYS_SPARED;
        }
        return add(FilterEntry.mob(type));
    }

    /** Adds a tag to the filter. */
    public FilterResult addTagToFilter(TagKey<EntityType<?>> tag) {
        FilterEntry entry = FilterEntry.tag(tag);
        // Membership is checked when the tag is added.
        return entry.members().isEmpty() ? FilterResult.EMPTY_TAG : add(entry);
    }

    private FilterResult add(FilterEntry entry) {
        // The duplicate check comes first, so a full filter still answers ALREADY for an entry it
        // holds.
        if (filter.contains(entry)) {
            return FilterResult.ALREADY;
        }
        if (filter.size() >= FILTER_SLOTS) {
            return FilterResult.FULL;
        }
        filter.add(entry);
        filterChanged();
        return FilterResult.ADDED;
    }

    public boolean removeFromFilter(int index) {
        // Also catches -1 from indexOf: nothing changes and false is returned.
        if (index < 0 || index >= filter.size()) {
            return false;
        }
        filter.remove(index);
        filterChanged();
        return true;
    }

    /** Removes exactly this mob - never a tag entry that merely contains it. */
    public boolean removeFromFilter(EntityType<?> type) {
        // Matches only a single-mob entry equal to this type.
        return removeFromFilter(filter.indexOf(FilterEntry.mob(type)));
    }

    /** Flips the filter between whitelist (harvest only what's listed) and
     *  blacklist (spare what's listed). */
    public void toggleFilterMode() {
        blacklist = !blacklist;
        filterChanged();
    }

    // --- Memory card configuration (clone / export / import) -----------------

    @Override
    public String settingsKind() {
        return "soul_altar";
    }

    @Override
    public void exportSettings(ValueOutput out) {
        saveFilter(out);
        MemoryCardSupport.exportUpgrades(upgrades, out);
    }

    @Override
    public void importSettings(ValueInput in, Player player) {
        // The imported filter replaces the current one wholesale.
        loadFilter(in);
        MemoryCardSupport.importUpgrades(upgrades, in, player);
        filterChanged();
    }

    private void filterChanged() {
        setChanged();
        syncToClient();
    }

    /** Bottles one soul. */
    private void collectSoul(SoulKey soul) {
        // Used for containers: one soul each, untouched by Amplify cards.
        collectSoul(soul, 1);
    }

    /** Queues the souls for return and adds them to the onlooker's counter. */
    private void collectSoul(SoulKey soul, int count) {
        queueReturn(soul, count);
        soulsCollected += count;
        setChanged();
    }

    void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // UPDATE_CLIENTS sends the block to clients only, with no neighbour updates; the
            // unchanged state makes it a resend of this block entity's data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- Soul Container absorption -------------------------------------------

    /** The Reliquary's mouth for Soul Containers: accepts only filled
     *  containers and reports them consumed; the emptied containers are
     *  queued for return. */
    private final class SoulContainerInput implements IItemHandler {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Nothing is ever held, so there is nothing to show or extract.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (SoulContainers.storedEntity(stack).isEmpty()) {
                return stack;
            }
            if (simulate) {
                // Simulation reports every filled stack as fully taken without trying absorption.
                return ItemStack.EMPTY;
            }
            // Absorb one container at a time until the stack is used up or one fails.
            ItemStack remaining = stack.copy();
            while (!remaining.isEmpty() && absorbContainer(remaining)) {
            }
            return remaining;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        public int getSlotLimit(int slot) {
            return 64;
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            return SoulContainers.storedEntity(stack).isPresent();
        }
    }

    /** Takes one Soul Container's soul in (server-side): the soul is
     *  collected and the emptied container is queued back out. */
    public boolean absorbContainer(ItemStack stack) {
        // Only the server absorbs; on the client the insert loop ends at once and the stack comes
        // back whole.
        if (level == null || level.isClientSide()) {
            return false;
        }
        // If extraction yields nothing, the stack is left as is and false stops the insert loop.
        return SoulContainers.extract(stack).map(extraction -> {
            collectSoul(extraction.soul());
            queueReturn(extraction.emptyContainer());
            stack.shrink(1);
            return true;
        }).orElse(false);
    }

    @Override
    List<Component> describeStatus() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("message.occultae.reliquary.title"));
        // Radius 4 gives a 9 × 9 × 9 area.
        int side = 2 * harvestRadius() + 1;
        lines.add(Component.translatable("message.occultae.reliquary.area", side, side, side));
        lines.add(Component.translatable("message.occultae.reliquary.souls", soulsCollected));
        lines.add(Component.translatable(blacklist ? "message.occultae.reliquary.filter_blacklist"
                : "message.occultae.reliquary.filter_whitelist", filter.size()));
        addNetworkStatus(lines);
        return lines;
    }

    /** Upgrade cards drop with the Reliquary. */
    @Override
    public List<ItemStack> getDropsOnRemoval() {
        List<ItemStack> drops = new ArrayList<>(super.getDropsOnRemoval());
        for (int i = 0; i < upgrades.getSlots(); i++) {
            if (!upgrades.getStackInSlot(i).isEmpty()) {
                // Copies are dropped; the upgrade slots keep their cards.
                drops.add(upgrades.getStackInSlot(i).copy());
            }
        }
        return drops;
    }

    @Override
    public Component getDisplayName() {
        return machineName();
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SoulReliquaryMenu(containerId, inventory, this);
    }

    // --- Persistence & client sync -------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("soulsCollected", soulsCollected);
        upgrades.serialize(output.child("upgrades"));
        saveFilter(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without the counter starts at 0.
        soulsCollected = input.getLongOr("soulsCollected", 0L);
        // Stored stacks that aren't valid cards for the next free slot are
        // queued for return rather than lost.
        input.child("upgrades").ifPresent(t -> {
            ItemStackHandler old = new ItemStackHandler();
            old.deserialize(t);
            // Slots are cleared first so cards from before the load can't linger.
            for (int i = 0; i < UPGRADE_SLOTS; i++) {
                upgrades.setStackInSlot(i, ItemStack.EMPTY);
            }
            int next = 0;
            for (int i = 0; i < old.getSlots(); i++) {
                ItemStack stack = old.getStackInSlot(i);
                if (stack.isEmpty()) {
                    continue;
                }
                if (next < UPGRADE_SLOTS && upgrades.isItemValid(next, stack)) {
                    upgrades.setStackInSlot(next, stack.copy());
                    next++;
                } else {
                    queueReturn(stack.copy());
                }
            }
        });
        // Any items saved under "weapon" are queued for return.
        input.child("weapon").ifPresent(t -> {
            ItemStackHandler old = new ItemStackHandler();
            old.deserialize(t);
            for (int i = 0; i < old.getSlots(); i++) {
                if (!old.getStackInSlot(i).isEmpty()) {
                    queueReturn(old.getStackInSlot(i).copy());
                }
            }
        });
        loadFilter(input);
    }

    private void saveFilter(ValueOutput output) {
        // Each entry is stored as its serialized string.
        output.store("filter", Codec.STRING.listOf(), filter.stream().map(FilterEntry::serialize).toList());
        output.putBoolean("blacklist", blacklist);
    }

    private void loadFilter(ValueInput input) {
        filter.clear();
        for (var parsed : input.read("filter", Codec.STRING.listOf()).orElse(List.of())) {
            FilterEntry entry = FilterEntry.parse(parsed);
            // Unparseable entries and any beyond FILTER_SLOTS are dropped.
            if (entry != null && filter.size() < FILTER_SLOTS) {
                filter.add(entry);
            }
        }
        // A save without the flag loads as a whitelist.
        blacklist = input.getBooleanOr("blacklist", false);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get only filter, mode and radius; the soul counter and cards aren't sent.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveFilter(output);
        // Recording what was sent stops tickWork from resending the same radius.
        sentRadius = harvestRadius();
        output.putInt("radius", sentRadius);
        return output.buildResult();
    }

    public void handleUpdateTag(ValueInput input) {
        loadFilter(input);
        // -1 when the tag carries no radius: the client then computes its own.
        clientRadius = input.getIntOr("radius", -1);
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the getUpdateTag contents.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(Connection net, ValueInput input) {
        // The packet and the chunk-load tag both go through handleUpdateTag.
        handleUpdateTag(input);
    }
}
