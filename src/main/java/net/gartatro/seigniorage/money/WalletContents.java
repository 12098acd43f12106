/*
 * Stores a wallet's items in exactly 27 slots, and saves and syncs only the non-empty slots, each
 * with its slot index. The constructor pads or truncates the list to 27 entries, replaces null
 * with an empty stack and copies each stack, so later changes to the caller's stacks do not reach
 * the record. Both codecs rebuild through fromStoredStacks, which puts each stored stack back at
 * its index and ignores bad entries.
 */
package net.gartatro.seigniorage.money;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record WalletContents(List<ItemStack> stacks) {
    public static final int SLOT_COUNT = 27;
    public static final WalletContents EMPTY = new WalletContents(List.of());

    /**
     * One saved entry: a slot index and the stack held in that slot.
     */
    private record StoredStack(int slot, ItemStack stack) {
        private static final Codec<StoredStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(StoredStack::slot),
                ItemStack.CODEC.fieldOf("stack").forGetter(StoredStack::stack)
        ).apply(instance, StoredStack::new));
    }

    /**
     * A missing stacks field decodes to all 27 slots empty.
     */
    public static final Codec<WalletContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StoredStack.CODEC.listOf().optionalFieldOf("stacks", List.of()).forGetter(WalletContents::storedStacks)
    ).apply(instance, WalletContents::fromStoredStacks));

    public static final StreamCodec<RegistryFriendlyByteBuf, WalletContents> STREAM_CODEC = StreamCodec.of(
            WalletContents::encode,
            WalletContents::decode
    );

    /**
     * Example: a list of 3 stacks gives copies of those 3 in slots 0 to 2 and empty stacks in
     * slots 3 to 26, and entries past index 26 are dropped.
     */
    public WalletContents {
        List<ItemStack> normalized = new ArrayList<>(SLOT_COUNT);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY;
            normalized.add(stack == null ? ItemStack.EMPTY : stack.copy());
        }
        stacks = List.copyOf(normalized);
    }

    /**
     * Writes the entry count, then each slot index followed by its stack, matching decode's read
     * order.
     */
    private static void encode(RegistryFriendlyByteBuf buf, WalletContents contents) {
        List<StoredStack> storedStacks = contents.storedStacks();
        ByteBufCodecs.VAR_INT.encode(buf, storedStacks.size());
        for (StoredStack stored : storedStacks) {
            ByteBufCodecs.VAR_INT.encode(buf, stored.slot());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stored.stack());
        }
    }

    private static WalletContents decode(RegistryFriendlyByteBuf buf) {
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        // Capacity is capped at 27, but all declared entries are still read; fromStoredStacks then
        // sorts out any extra or invalid ones.
        List<StoredStack> storedStacks = new ArrayList<>(Math.min(Math.max(0, size), SLOT_COUNT));
        for (int i = 0; i < size; i++) {
            storedStacks.add(new StoredStack(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
            ));
        }
        return fromStoredStacks(storedStacks);
    }

    /**
     * Lists the non-empty slots as copies, each with its index, in slot order.
     */
    private List<StoredStack> storedStacks() {
        List<StoredStack> storedStacks = new ArrayList<>();
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = this.stacks.get(i);
            if (!stack.isEmpty()) {
                storedStacks.add(new StoredStack(i, stack.copy()));
            }
        }
        return storedStacks;
    }

    /**
     * Indexes outside 0 to 26 and empty stacks are skipped, and when two entries name the same
     * slot the later one wins.
     */
    private static WalletContents fromStoredStacks(List<StoredStack> storedStacks) {
        List<ItemStack> stacks = new ArrayList<>(SLOT_COUNT);
        for (int i = 0; i < SLOT_COUNT; i++) {
            stacks.add(ItemStack.EMPTY);
        }

        for (StoredStack stored : storedStacks) {
            if (stored.slot() < 0 || stored.slot() >= SLOT_COUNT) {
                continue;
            }
            if (stored.stack() == null || stored.stack().isEmpty()) {
                continue;
            }
            stacks.set(stored.slot(), stored.stack().copy());
        }

        return new WalletContents(stacks);
    }
}
