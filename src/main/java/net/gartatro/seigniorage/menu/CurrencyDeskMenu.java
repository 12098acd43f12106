/*
 * Carries a read-only snapshot of the player's currencies to the currency desk screen. On the
 * server, buildTabs turns EconomySavedData into tabs in this order: currencies owned by the
 * player's personal group, then currencies of other groups the player belongs to, then a create
 * tab while the player is under the owned-currency limit. writeScreenData puts those tabs, a
 * selected index and an optional status message into the open-menu buffer. The client constructor
 * decodes them through readTabs in the same field order, so the writer and the reader must change
 * together. The menu has no slots and never closes by itself.
 */
package net.gartatro.seigniorage.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.gartatro.seigniorage.SeigniorageConfig;
import net.gartatro.seigniorage.economy.Currency;
import net.gartatro.seigniorage.economy.EconomySavedData;
import net.gartatro.seigniorage.economy.Group;
import net.gartatro.seigniorage.economy.GroupMember;
import net.gartatro.seigniorage.economy.GroupRole;
import net.gartatro.seigniorage.money.MoneyKind;

/**
 * Has no container or slots. All state is fixed at construction and exposed only through the
 * accessors.
 */
public final class CurrencyDeskMenu extends AbstractContainerMenu {
    /**
     * An immutable copy of the tabs, in buildTabs order. The screen's selected index points into
     * this list.
     */
    private final List<TabData> tabs;
    private final int initialSelectedIndex;
    private final String statusMessage;

    /**
     * Client-side constructor. Java evaluates arguments left to right, so the tabs are read first,
     * then the selected index, then the message flag and text. This is the order in which
     * writeScreenData wrote them. When no message was sent, the status becomes "".
     */
    public CurrencyDeskMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(
                containerId,
                inventory,
                readTabs(buffer),
                buffer.readVarInt(),
                buffer.readBoolean() ? buffer.readUtf(512) : ""
        );
    }

    public CurrencyDeskMenu(int containerId, Inventory inventory, List<TabData> tabs, int initialSelectedIndex, String statusMessage) {
        super(ModMenuTypes.CURRENCY_DESK.get(), containerId);
        this.tabs = List.copyOf(tabs);
        // Clamps the index into range, or gives -1 when there are no tabs. For example, with 3
        // tabs an index of 5 becomes 2 and -1 becomes 0.
        this.initialSelectedIndex = tabs.isEmpty() ? -1 : Math.max(0, Math.min(initialSelectedIndex, tabs.size() - 1));
        this.statusMessage = statusMessage == null ? "" : statusMessage;
    }

    /**
     * Server-side instance. It builds its own tabs and always selects the first one; the preferred
     * index reaches only the client, through the buffer.
     */
    public static CurrencyDeskMenu createServer(int containerId, Inventory inventory, ServerPlayer player) {
        List<TabData> tabs = buildTabs(player);
        return new CurrencyDeskMenu(containerId, inventory, tabs, tabs.isEmpty() ? -1 : 0, "");
    }

    public static void openFor(ServerPlayer player) {
        openFor(player, "", -1);
    }

    /**
     * The provider lambda ignores its player argument and builds from the captured player. The
     * tabs are built once for the server menu and again inside writeScreenData, and the two lists
     * match only if the saved data does not change in between. A preferred index of -1 or out of
     * range falls back to the first tab.
     */
    public static void openFor(ServerPlayer player, String statusMessage, int preferredSelectedIndex) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> createServer(containerId, inventory, player),
                Component.translatable("menu.seigniorage.currency_desk")
        ), buffer -> writeScreenData(buffer, player, statusMessage, preferredSelectedIndex));
    }

    public static void writeScreenData(RegistryFriendlyByteBuf buffer, ServerPlayer player) {
        writeScreenData(buffer, player, "", -1);
    }

    /**
     * Field order here must match readTabs exactly. The string limits (16 for codes, 32 for
     * template ids, 64 for names, 512 for the message) are the same limits the reader passes.
     */
    public static void writeScreenData(RegistryFriendlyByteBuf buffer, ServerPlayer player, String statusMessage, int preferredSelectedIndex) {
        List<TabData> tabs = buildTabs(player);
        buffer.writeVarInt(tabs.size());
        for (TabData tab : tabs) {
            buffer.writeEnum(tab.kind());
            // A presence flag comes before the UUID because create tabs carry a null currency id.
            buffer.writeBoolean(tab.currencyId() != null);
            if (tab.currencyId() != null) {
                buffer.writeUUID(tab.currencyId());
            }
            buffer.writeUtf(tab.code(), 16);
            buffer.writeUtf(tab.label(), 64);
            buffer.writeUtf(tab.unitName(), 64);
            buffer.writeVarInt(tab.symbolBitmap16());
            buffer.writeLong(tab.createdEpochDay());
            buffer.writeEnum(tab.role());
            buffer.writeLong(tab.totalIssuedValue());
            buffer.writeLong(tab.totalDecommissionedValue());
            // The count of day gaps is written before the history start day, and the gaps follow
            // both. readTabs reads the same three items in the same order.
            buffer.writeVarInt(tab.issuedValueHistoryDayGaps().size());
            buffer.writeLong(tab.issuedValueHistoryStartEpochDay());
            for (int gap : tab.issuedValueHistoryDayGaps()) {
                buffer.writeVarInt(gap);
            }
            // The deltas get their own count, so the two history lists may differ in length.
            buffer.writeVarInt(tab.issuedValueHistoryValueDeltas().size());
            for (long delta : tab.issuedValueHistoryValueDeltas()) {
                buffer.writeLong(delta);
            }
            buffer.writeVarInt(tab.denominations().size());
            for (DenominationData denomination : tab.denominations()) {
                buffer.writeUUID(denomination.id());
                buffer.writeUtf(denomination.name(), 64);
                buffer.writeLong(denomination.scaledValue());
                buffer.writeLong(denomination.issuedCount());
                buffer.writeBoolean(denomination.issuanceOrdered());
                buffer.writeBoolean(denomination.discontinued());
                buffer.writeEnum(denomination.kind());
                buffer.writeUtf(denomination.templateId(), 32);
                buffer.writeFloat(denomination.baseHue());
                buffer.writeFloat(denomination.baseSaturation());
                buffer.writeFloat(denomination.baseBrightness());
                buffer.writeVarInt(denomination.finish());
            }
            buffer.writeVarInt(tab.members().size());
            for (MemberData member : tab.members()) {
                buffer.writeUtf(member.playerName(), 64);
                buffer.writeEnum(member.role());
            }
        }
        // An empty tab list sends -1. Otherwise an out-of-range preference becomes 0.
        int selectedIndex = tabs.isEmpty() ? -1 : resolveSelectedIndex(tabs, preferredSelectedIndex);
        buffer.writeVarInt(selectedIndex);
        // Null or blank messages send only a false flag. The client then sees an empty status.
        boolean hasMessage = statusMessage != null && !statusMessage.isBlank();
        buffer.writeBoolean(hasMessage);
        if (hasMessage) {
            buffer.writeUtf(statusMessage, 512);
        }
    }

    /**
     * Rebuilds the tabs to find the create tab. When the owned-currency limit hides it, findFirst
     * yields null, and indexOf(null) returns -1 because no tab is null.
     */
    public static int createTabIndexFor(ServerPlayer player) {
        List<TabData> tabs = buildTabs(player);
        return tabs.indexOf(tabs.stream().filter(tab -> tab.kind() == TabKind.CREATE).findFirst().orElse(null));
    }

    /**
     * Returns the position the currency would have in a freshly built tab list, or -1 for a null
     * id or a currency the player cannot see. Create tabs never match, because they carry a null
     * id.
     */
    public static int tabIndexForCurrency(ServerPlayer player, UUID currencyId) {
        if (currencyId == null) {
            return -1;
        }
        List<TabData> tabs = buildTabs(player);
        for (int index = 0; index < tabs.size(); index++) {
            if (Objects.equals(tabs.get(index).currencyId(), currencyId)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Mirrors writeScreenData. The DenominationData and MemberData arguments are read left to
     * right in the order they were written, so reordering either record's components breaks
     * decoding.
     */
    private static List<TabData> readTabs(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        List<TabData> tabs = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            TabKind kind = buffer.readEnum(TabKind.class);
            UUID currencyId = buffer.readBoolean() ? buffer.readUUID() : null;
            String code = buffer.readUtf(16);
            String label = buffer.readUtf(64);
            String unitName = buffer.readUtf(64);
            int symbolBitmap16 = buffer.readVarInt();
            long createdEpochDay = buffer.readLong();
            GroupRole role = buffer.readEnum(GroupRole.class);
            long totalIssuedValue = buffer.readLong();
            long totalDecommissionedValue = buffer.readLong();
            // The gap count is read before the start day, to match the order in which they were
            // written.
            int dayGapCount = buffer.readVarInt();
            long issuedValueHistoryStartEpochDay = buffer.readLong();
            List<Integer> issuedValueHistoryDayGaps = new ArrayList<>(dayGapCount);
            for (int historyIndex = 0; historyIndex < dayGapCount; historyIndex++) {
                issuedValueHistoryDayGaps.add(buffer.readVarInt());
            }
            int deltaCount = buffer.readVarInt();
            List<Long> issuedValueHistoryValueDeltas = new ArrayList<>(deltaCount);
            for (int historyIndex = 0; historyIndex < deltaCount; historyIndex++) {
                issuedValueHistoryValueDeltas.add(buffer.readLong());
            }
            int denominationCount = buffer.readVarInt();
            List<DenominationData> denominations = new ArrayList<>(denominationCount);
            for (int denominationIndex = 0; denominationIndex < denominationCount; denominationIndex++) {
                denominations.add(new DenominationData(
                        buffer.readUUID(),
                        buffer.readUtf(64),
                        buffer.readLong(),
                        buffer.readLong(),
                        buffer.readBoolean(),
                        buffer.readBoolean(),
                        buffer.readEnum(MoneyKind.class),
                        buffer.readUtf(32),
                        buffer.readFloat(),
                        buffer.readFloat(),
                        buffer.readFloat(),
                        buffer.readVarInt()
                ));
            }
            int memberCount = buffer.readVarInt();
            List<MemberData> members = new ArrayList<>(memberCount);
            for (int memberIndex = 0; memberIndex < memberCount; memberIndex++) {
                members.add(new MemberData(buffer.readUtf(64), buffer.readEnum(GroupRole.class)));
            }
            tabs.add(new TabData(kind, currencyId, code, label, unitName, symbolBitmap16, createdEpochDay, role, totalIssuedValue, totalDecommissionedValue, issuedValueHistoryStartEpochDay, issuedValueHistoryDayGaps, issuedValueHistoryValueDeltas, denominations, members));
        }
        return tabs;
    }

    /**
     * Builds the tabs from the saved data in three stages: owner tabs, member tabs, then the
     * optional create tab. Owner and member tabs are each sorted by currency code, ignoring case.
     */
    private static List<TabData> buildTabs(ServerPlayer player) {
        EconomySavedData data = EconomySavedData.get(player.serverLevel());
        UUID playerId = player.getUUID();
        // A player with no personal group gets no owner tabs and counts as owning zero currencies
        // below.
        UUID personalGroupId = data.personalGroup(playerId).map(Group::id).orElse(null);

        List<TabData> tabs = new ArrayList<>();
        if (personalGroupId != null) {
            // Each owner tab has the fixed role OWNER, whatever the membership records say.
            data.currenciesOwnedByGroup(personalGroupId).stream()
                    .sorted(Comparator.comparing(Currency::code, String.CASE_INSENSITIVE_ORDER))
                    .map(currency -> new TabData(
                            TabKind.OWNER,
                            currency.id(),
                            currency.code(),
                            currency.name(),
                            currency.unitName(),
                            currency.symbolBitmap16(),
                            currency.createdEpochDay(),
                            GroupRole.OWNER,
                            data.totalIssuedValueForCurrency(currency.id()),
                            data.totalDecommissionedValueForCurrency(currency.id()),
                            data.issuedValueHistoryForCurrency(currency.id()).startEpochDay(),
                            data.issuedValueHistoryForCurrency(currency.id()).dayGaps(),
                            data.issuedValueHistoryForCurrency(currency.id()).valueDeltas(),
                            data.denominationsForCurrency(currency.id()).stream().map(denomination -> new DenominationData(
                                    denomination.id(),
                                    denomination.name(),
                                    denomination.scaledValue(),
                                    denomination.issuedCount(),
                                    denomination.issuanceOrdered(),
                                    denomination.discontinued(),
                                    denomination.kind(),
                                    denomination.templateId(),
                                    denomination.baseHue(),
                                    denomination.baseSaturation(),
                                    denomination.baseBrightness(),
                                    denomination.finish()
                            )).toList(),
                            data.groupMembers(currency.ownerGroupId()).stream().map(member -> new MemberData(member.player().lastKnownName(), member.role())).toList()
                    ))
                    .forEach(tabs::add);
        }

        // Keyed by currency id with putIfAbsent, so a currency reached through several groups
        // gives only one member tab.
        Map<UUID, Currency> memberCurrencies = new LinkedHashMap<>();
        for (GroupMember member : data.groupMembers()) {
            // Scans every membership record and keeps only this player's memberships outside the
            // personal group.
            if (!member.player().playerId().equals(playerId) || Objects.equals(member.groupId(), personalGroupId)) {
                continue;
            }
            for (Currency currency : data.currenciesOwnedByGroup(member.groupId())) {
                memberCurrencies.putIfAbsent(currency.id(), currency);
            }
        }
        memberCurrencies.values().stream()
                .sorted(Comparator.comparing(Currency::code, String.CASE_INSENSITIVE_ORDER))
                .map(currency -> new TabData(
                        TabKind.MEMBER,
                        currency.id(),
                        currency.code(),
                        currency.name(),
                        currency.unitName(),
                        currency.symbolBitmap16(),
                        currency.createdEpochDay(),
                        data.getGroupMember(currency.ownerGroupId(), playerId).map(GroupMember::role).orElse(GroupRole.MEMBER),
                        data.totalIssuedValueForCurrency(currency.id()),
                        data.totalDecommissionedValueForCurrency(currency.id()),
                        data.issuedValueHistoryForCurrency(currency.id()).startEpochDay(),
                        data.issuedValueHistoryForCurrency(currency.id()).dayGaps(),
                        data.issuedValueHistoryForCurrency(currency.id()).valueDeltas(),
                        data.denominationsForCurrency(currency.id()).stream().map(denomination -> new DenominationData(
                                denomination.id(),
                                denomination.name(),
                                denomination.scaledValue(),
                                denomination.issuedCount(),
                                denomination.issuanceOrdered(),
                                denomination.discontinued(),
                                denomination.kind(),
                                denomination.templateId(),
                                denomination.baseHue(),
                                denomination.baseSaturation(),
                                denomination.baseBrightness(),
                                denomination.finish()
                        )).toList(),
                        data.groupMembers(currency.ownerGroupId()).stream().map(member -> new MemberData(member.player().lastKnownName(), member.role())).toList()
                ))
                .forEach(tabs::add);

        // The create tab appears only below the configured cap. For example, with a cap of 3,
        // owning 2 adds it and owning 3 leaves it out.
        int ownedCount = personalGroupId == null ? 0 : data.currenciesOwnedByGroup(personalGroupId).size();
        if (ownedCount < SeigniorageConfig.MAX_OWNED_CURRENCIES_PER_PLAYER.get()) {
            // Placeholder values: a null id, empty strings and lists, and zero totals. The only
            // text is the "Create Currency" label.
            tabs.add(new TabData(TabKind.CREATE, null, "", "Create Currency", "", 0, 0L, GroupRole.MEMBER, 0L, 0L, 0L, List.of(), List.of(), List.of(), List.of()));
        }
        return tabs;
    }


    public List<TabData> tabs() {
        return tabs;
    }

    public int initialSelectedIndex() {
        return initialSelectedIndex;
    }

    public String statusMessage() {
        return statusMessage;
    }

    /**
     * There are no slots, so shift-click never moves anything.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu is not tied to a block or item, so it stays open until the player closes it.
        return true;
    }

    /**
     * OWNER and MEMBER tabs show an existing currency. CREATE is the placeholder tab for making a
     * new one.
     */
    public enum TabKind {
        OWNER,
        MEMBER,
        CREATE
    }

    /**
     * A snapshot of one currency for the client. The issued-value history is passed as a start day
     * plus lists of day gaps and value deltas, copied as they come from the saved data.
     */
    public record TabData(TabKind kind, UUID currencyId, String code, String label, String unitName, int symbolBitmap16, long createdEpochDay, GroupRole role, long totalIssuedValue, long totalDecommissionedValue, long issuedValueHistoryStartEpochDay, List<Integer> issuedValueHistoryDayGaps, List<Long> issuedValueHistoryValueDeltas, List<DenominationData> denominations, List<MemberData> members) {
    }

    /**
     * Per-denomination issuance state and appearance values, copied from the saved denomination.
     */
    public record DenominationData(UUID id, String name, long scaledValue, long issuedCount, boolean issuanceOrdered, boolean discontinued, MoneyKind kind, String templateId, float baseHue, float baseSaturation, float baseBrightness, int finish) {
    }

    /**
     * Uses the member's last known name, so the client needs no player lookup.
     */
    public record MemberData(String playerName, GroupRole role) {
    }

    /**
     * Keeps a valid preference and otherwise picks the first tab. The callers check beforehand
     * that the list is not empty.
     */
    private static int resolveSelectedIndex(List<TabData> tabs, int preferredSelectedIndex) {
        if (preferredSelectedIndex >= 0 && preferredSelectedIndex < tabs.size()) {
            return preferredSelectedIndex;
        }
        return 0;
    }
}
