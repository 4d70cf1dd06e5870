/*
 * Exposes an AE2 storage view over a per-id key counter held in one SavedData on the overworld.
 * get loads or creates the shared Vaults data and fetches or creates the counter for the id. It
 * wraps that counter with its owner so insert and extract can mark the save dirty when they change
 * it. Views for the same id share the map's counter object, so they see each other's changes.
 * Vaults converts the map to and from a list of id and stack entries for its codec, dropping
 * non-positive amounts in both directions.
 */
package com.ralrotec.occultae.conclave;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * A Bune's private vault: an unbounded ME storage addressed by an id.
 *
 * <p>Backed by {@link SavedData} in the overworld, keyed by that id, so the
 * contents persist independently of any block.
 */
public final class BuneVault implements MEStorage {

	/** Codec for a vault's id. */
	public static final Codec<UUID> ID_CODEC = UUIDUtil.CODEC;

	private final Vaults owner;
	/**
	 * This is the live counter stored in Vaults.vaults, so mutations land directly in the saved
	 * data.
	 */
	private final KeyCounter contents;

	private BuneVault(Vaults owner, KeyCounter contents) {
		this.owner = owner;
		this.contents = contents;
	}

	public static BuneVault get(MinecraftServer server, UUID id) {
		// computeIfAbsent loads the data from the save or creates an empty Vaults through
		// Vaults::new.
		Vaults vaults = server.overworld().getDataStorage().computeIfAbsent(Vaults.TYPE);
		return new BuneVault(vaults, vaults.vaults.computeIfAbsent(id, k -> new KeyCounter()));
	}

	/**
	 * Sums the stored amount of every key, while types counts distinct keys.
	 */
	public long totalAmount() {
		long total = 0;
		for (var entry : contents)
			total += entry.getLongValue();
		return total;
	}

	public int types() {
		return contents.size();
	}

	@Override
	public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
		// Unbounded — limited only by the stored amount overflowing a long.
		long stored = contents.get(what);
		// The accepted amount is capped so stored plus accepted never exceeds Long.MAX_VALUE. For
		// example, stored = MAX - 10 and amount = 50 accepts 10. A non-positive amount gives
		// accepted <= 0, so nothing changes.
		long accepted = Math.min(amount, Long.MAX_VALUE - stored);
		// SIMULATE only reports what would be accepted; only MODULATE mutates and marks the save
		// dirty.
		if (accepted > 0 && mode == Actionable.MODULATE) {
			contents.add(what, accepted);
			owner.setDirty();
		}
		return accepted;
	}

	@Override
	public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
		// Capped at the stored amount. An absent key reads 0, so taken is 0 and nothing changes.
		long taken = Math.min(amount, contents.get(what));
		if (taken > 0 && mode == Actionable.MODULATE) {
			contents.remove(what, taken);
			// removeZeros drops the emptied key so types and getAvailableStacks stop listing it.
			if (contents.get(what) <= 0)
				contents.removeZeros();
			owner.setDirty();
		}
		return taken;
	}

	@Override
	public void getAvailableStacks(KeyCounter out) {
		// Adds into the caller's counter rather than replacing its contents.
		out.addAll(contents);
	}

	@Override
	public Component getDescription() {
		return Component.translatable("conclave.occultae.bune_vault");
	}

	/** All vaults, one per id, in one save file. */
	static final class Vaults extends SavedData {

		private record Entry(UUID id, List<GenericStack> contents) {
			static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
					UUIDUtil.CODEC.fieldOf("id").forGetter(Entry::id),
					GenericStack.FAULT_TOLERANT_LIST_CODEC.fieldOf("contents").forGetter(Entry::contents)
			).apply(i, Entry::new));
		}

		static final Codec<Vaults> CODEC = RecordCodecBuilder.create(i -> i.group(
				Entry.CODEC.listOf().fieldOf("vaults").forGetter(Vaults::entries)
		).apply(i, Vaults::fromEntries));

		static final SavedDataType<Vaults> TYPE = new SavedDataType<>(
				Identifier.fromNamespaceAndPath("occultae", "bune_vaults"),
				Vaults::new,
				CODEC);

		/**
		 * One counter per vault id. Each BuneVault holds a reference to its entry here.
		 */
		private final Map<UUID, KeyCounter> vaults = new HashMap<>();

		private static Vaults fromEntries(List<Entry> entries) {
			Vaults vaults = new Vaults();
			for (Entry entry : entries) {
				KeyCounter contents = new KeyCounter();
				for (GenericStack stack : entry.contents()) {
					// Null and non-positive stacks from a save are dropped on load.
					if (stack != null && stack.amount() > 0) // skip missing and empty stacks
						contents.add(stack.what(), stack.amount());
				}
				vaults.vaults.put(entry.id(), contents);
			}
			return vaults;
		}

		private List<Entry> entries() {
			List<Entry> entries = new ArrayList<>();
			vaults.forEach((id, contents) -> {
				List<GenericStack> stacks = new ArrayList<>();
				for (var entry : contents) {
					// Only positive amounts are written, so emptied keys never reach the save
					// file.
					if (entry.getLongValue() > 0)
						stacks.add(new GenericStack(entry.getKey(), entry.getLongValue()));
				}
				entries.add(new Entry(id, stacks));
			});
			return entries;
		}
	}
}
