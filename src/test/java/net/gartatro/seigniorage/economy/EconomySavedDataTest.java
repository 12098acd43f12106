/*
 * Checks EconomySavedData on its own, with no running server. Each test builds state in a fresh
 * instance through its put and add methods. It then does one of three things: round-trips that
 * state through a CompoundTag written to disk with NbtIo, feeds load a damaged tag, or asks for
 * the nearest withdrawal and payment totals a reserve can reach. The denomination helper builds a
 * Denomination for the shared currency id and also registers it in the shared data, so the
 * reserves below refer to denominations the data knows.
 */
package net.gartatro.seigniorage.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.gartatro.seigniorage.money.MoneyKind;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomySavedDataTest {
    /**
     * One whole currency unit in MoneyMath's fixed-point scale; every amount below is whole units
     * times this, so 5 * UNIT stands for exactly 5.
     */
    private static final long UNIT = MoneyMath.SCALE;
    /**
     * JUnit makes a new test instance per test method, so each test gets its own currency id and
     * its own empty data.
     */
    private final UUID currencyId = UUID.randomUUID();
    private final EconomySavedData data = new EconomySavedData();

    private Denomination denomination(String name, long units, MoneyKind kind) {
        // The value is given in whole units and scaled here, and the texture name follows the
        // kind.
        Denomination denomination = new Denomination(UUID.randomUUID(), currencyId, name, units * UNIT, kind,
                kind == MoneyKind.COIN ? "coin" : "bill", 0.1F, 0.5F, 0.7F, 60, 3L, 1L, true, false);
        // Registered as well as returned, so the data knows each denomination that a reserve in
        // the test holds by id.
        data.putDenomination(denomination);
        return denomination;
    }

    @Test
    void economySurvivesSaveAndLoadThroughNbt(@TempDir Path folder) throws Exception {
        Group group = data.ensurePersonalGroup(UUID.randomUUID(), "Alice");
        data.putCurrency(new Currency(currencyId, group.id(), "Crown", "CRW", "crown", 0b1010, 3L));
        Denomination five = denomination("Five", 5, MoneyKind.COIN);
        denomination("Ten", 10, MoneyKind.BILL);
        // Four of the five-unit coins, so the saved reserve refers to a denomination that is saved
        // too.
        data.putReserve(new Reserve(UUID.randomUUID(), 2500, Map.of(five.id(), 4L)));
        // Samples on day 2 and day 5 give the history a gap that must survive the round trip.
        data.recordIssuedValueSnapshot(currencyId, 2L, 10 * UNIT);
        data.recordIssuedValueSnapshot(currencyId, 5L, 25 * UNIT);
        PlayerRef bob = new PlayerRef(UUID.randomUUID(), "Bob");
        data.addGroupMember(new GroupMember(group.id(), bob, GroupRole.ADMINISTRATOR));
        data.addGroupInvite(new GroupInvite(UUID.randomUUID(), group.id(), currencyId, bob, new PlayerRef(UUID.randomUUID(), "Carl"), GroupRole.MEMBER));
        // Takes display id 1, so the saved counter stands at its next value; the loaded copy must
        // hand out 2 rather than restart at 1.
        data.allocateVoucherDisplayId();

        CompoundTag saved = data.save(new CompoundTag(), RegistryAccess.EMPTY);
        NbtIo.write(saved, folder.resolve("economy.dat"));
        EconomySavedData loaded = EconomySavedData.load(NbtIo.read(folder.resolve("economy.dat")), RegistryAccess.EMPTY);

        // Saving the loaded data must rebuild an equal tag, so load neither drops nor changes
        // anything that save wrote.
        assertEquals(saved, loaded.save(new CompoundTag(), RegistryAccess.EMPTY));
        assertEquals(data.currencies(), loaded.currencies());
        assertEquals(data.denominationsForCurrency(currencyId), loaded.denominationsForCurrency(currencyId));
        assertEquals(data.reserves(), loaded.reserves());
        assertEquals(data.issuedValueHistoryForCurrency(currencyId), loaded.issuedValueHistoryForCurrency(currencyId));
        assertEquals(data.groupMembers(), loaded.groupMembers());
        assertEquals(data.groupInvites(), loaded.groupInvites());
        assertEquals(2L, loaded.allocateVoucherDisplayId());
        // A non-empty file shows the tag really went through disk and back.
        assertTrue(Files.size(folder.resolve("economy.dat")) > 0);
    }

    @Test
    void unreadablePayloadLoadsAsEmptyEconomy() {
        CompoundTag tag = new CompoundTag();
        // The payload key holds a string instead of a compound, so load finds no readable section.
        tag.put("payload", StringTag.valueOf("not a compound"));
        EconomySavedData loaded = EconomySavedData.load(tag, RegistryAccess.EMPTY);
        assertTrue(loaded.currencies().isEmpty());
        // A fresh counter hands out 1 first, the same as new data.
        assertEquals(1L, loaded.allocateVoucherDisplayId());
    }

    @Test
    void anUnreadableEntryIsLeftOutAndTheRestLoaded() {
        Group group = data.ensurePersonalGroup(UUID.randomUUID(), "Alice");
        data.putCurrency(new Currency(currencyId, group.id(), "Crown", "CRW", "crown", 0b1010, 3L));
        data.putCurrency(new Currency(UUID.randomUUID(), group.id(), "Florin", "FLO", "florin", 0b0101, 3L));
        CompoundTag saved = data.save(new CompoundTag(), RegistryAccess.EMPTY);
        // Breaks the first saved currency's id so it no longer parses as a UUID; load must skip
        // only that currency and still restore the other one and the groups.
        saved.getCompound("payload").getList("currencies", Tag.TAG_COMPOUND).getCompound(0).putString("id", "not a uuid");

        EconomySavedData loaded = EconomySavedData.load(saved, RegistryAccess.EMPTY);
        assertEquals(1, loaded.currencies().size());
        assertEquals(data.groups(), loaded.groups());
    }

    @Test
    void aSeriesWithoutEntriesTakesItsFirstSampleNoEarlierThanItsStart() {
        // The series starts on day 10 but the sample comes for day 8; the single gap of 0 means
        // the sample is placed on the start day, not before it.
        CurrencyIssuedValueSeries series = new CurrencyIssuedValueSeries(currencyId, 10L, List.of(), List.of()).append(8L, 5 * UNIT);
        assertEquals(List.of(0), series.dayGaps());
        assertEquals(5 * UNIT, series.latestTotalIssuedValue());
    }

    @Test
    void closestWithdrawOptionsAroundTheTarget() {
        Denomination five = denomination("Five", 5, MoneyKind.COIN);
        Denomination two = denomination("Two", 2, MoneyKind.COIN);
        // Two fives and one two can make 0, 2, 5, 7, 10 or 12 units.
        Reserve reserve = new Reserve(UUID.randomUUID(), 2500, Map.of(five.id(), 2L, two.id(), 1L));

        // 8 falls between reachable totals: the nearest below is 5 + 2 = 7 and the nearest above
        // is 5 + 5 = 10.
        EconomySavedData.ReserveClosestWithdrawalOptions between = data.findClosestWithdrawOptions(reserve, currencyId, 8 * UNIT);
        assertEquals(7 * UNIT, between.lower().orElseThrow().totalValue());
        assertEquals(10 * UNIT, between.upper().orElseThrow().totalValue());

        // 7 is reachable exactly, so both sides are the same option: one five and one two, each
        // counted once.
        EconomySavedData.ReserveClosestWithdrawalOptions exact = data.findClosestWithdrawOptions(reserve, currencyId, 7 * UNIT);
        assertEquals(exact.lower(), exact.upper());
        assertEquals(List.of(1L, 1L), exact.lower().orElseThrow().entries().stream().map(EconomySavedData.ReserveWithdrawalEntry::count).toList());

        // 20 is more than the whole reserve of 12, so the lower option takes everything and
        // nothing lies above.
        EconomySavedData.ReserveClosestWithdrawalOptions above = data.findClosestWithdrawOptions(reserve, currencyId, 20 * UNIT);
        assertEquals(12 * UNIT, above.lower().orElseThrow().totalValue());
        assertTrue(above.upper().isEmpty());

        // A zero target has no positive total below it, and an unknown currency matches none of
        // the reserve's denominations, so it has no option above.
        assertTrue(data.findClosestWithdrawOptions(reserve, currencyId, 0L).lower().isEmpty());
        assertTrue(data.findClosestWithdrawOptions(reserve, UUID.randomUUID(), 5 * UNIT).upper().isEmpty());
    }

    @Test
    void closestPaymentOptionsNetTenderAgainstChange() {
        Denomination five = denomination("Five", 5, MoneyKind.COIN);
        Denomination two = denomination("Two", 2, MoneyKind.COIN);
        // The payer holds two fives and the register one two, so the change can only be 0 or 2.
        Reserve payer = new Reserve(UUID.randomUUID(), 2500, Map.of(five.id(), 2L));
        Reserve register = new Reserve(UUID.randomUUID(), 2500, Map.of(two.id(), 1L));

        // Target 7: tendering one five with no change nets 5 below; tendering both fives and
        // taking back the two nets 10 - 2 = 8 above.
        EconomySavedData.ReserveClosestPaymentOptions options = data.findClosestPaymentOptions(payer, register, currencyId, 7 * UNIT);
        assertEquals(5 * UNIT, options.lower().orElseThrow().netValue());
        EconomySavedData.ReservePaymentOption upper = options.upper().orElseThrow();
        assertEquals(8 * UNIT, upper.netValue());
        assertEquals(10 * UNIT, upper.tender().totalValue());
        assertEquals(2 * UNIT, upper.change().totalValue());

        Reserve empty = new Reserve(UUID.randomUUID(), 2500, Map.of());
        // With nothing to tender, the payer reaches no net amount at or above 7.
        assertTrue(data.findClosestPaymentOptions(empty, register, currencyId, 7 * UNIT).upper().isEmpty());
    }
}
