/*
 * Checks ProtagonistLevel against one server player: XP percentages rolling over into levels, the
 * vanilla experience added per level, Pipo Circuits queued every third level, the Pipotron entry
 * flag at level 15, and claiming a circuit into the inventory. Refusals are read back as the last
 * LabFeedbackPayload recorded by NetworkRegistry, and that record is cleared after each test.
 */
package com.callevan.apeescape.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.network.LabFeedbackPayload;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Protagonist XP rolls over into levels; level thresholds grant Pipo Circuits and the Pipotron entry. */
class ProtagonistLevelTest {
    private final ServerPlayer player = TestWorld.player(TestWorld.level());

    @AfterEach
    void clearSent() {
        // sent() is reached statically, so clearing it keeps lastFeedback from returning a message
        // left by an earlier test.
        NetworkRegistry.sent().clear();
    }

    private String lastFeedback() {
        return NetworkRegistry.sent().stream().filter(s -> s.payload() instanceof LabFeedbackPayload)
                .map(s -> ((LabFeedbackPayload) s.payload()).message().getString()).reduce((a, b) -> b).orElse("");
    }

    @Test
    void xpRollsOverAtEachHundredPercent() {
        // 99.5% stays below the threshold; the next 0.5% makes exactly 100, which rolls to level 2
        // with 0% left.
        ProtagonistLevel.addXpPercent(player, 99.5f);
        assertEquals(1, ProtagonistLevel.getLevel(player));
        ProtagonistLevel.addXpPercent(player, 0.5f);
        assertEquals(2, ProtagonistLevel.getLevel(player));
        assertEquals(0f, ProtagonistLevel.getXpPercent(player));

        // From level 2 at 0%, 250% passes two thresholds to reach level 4 with 50% left over.
        ProtagonistLevel.addXpPercent(player, 250f);
        assertEquals(4, ProtagonistLevel.getLevel(player));
        assertEquals(50f, ProtagonistLevel.getXpPercent(player));
        // For example, level 4 gives 15 × 1.3 = 19.5, counted as 19.
        assertEquals(16 + 18 + 19, player.totalExperience); // vanilla XP per level reached: 15 * (1 + (L - 1) / 10)

        // A negative amount leaves the stored percentage as it was.
        ProtagonistLevel.addXpPercent(player, -30f);
        assertEquals(50f, ProtagonistLevel.getXpPercent(player));
    }

    @Test
    void everyThirdLevelGrantsACircuitAndLevelFifteenThePipotronEntry() {
        // From level 1, 1300% reaches level 14 and crosses levels 3, 6, 9 and 12.
        ProtagonistLevel.addXpPercent(player, 1300f);
        assertEquals(14, ProtagonistLevel.getLevel(player));
        assertEquals(4, ProtagonistLevel.getPendingPipoCircuits(player)); // levels 3, 6, 9, 12
        assertFalse(ProtagonistLevel.isPipotronEntryUnread(player));
        // One more 100% reaches level 15, which adds the fifth circuit and marks the Pipotron
        // entry as unread.
        ProtagonistLevel.addXpPercent(player, 100f);
        assertEquals(5, ProtagonistLevel.getPendingPipoCircuits(player));
        assertTrue(ProtagonistLevel.isPipotronEntryUnread(player));
    }

    @Test
    void claimingACircuitNeedsOneReadyAndRoomForIt() {
        assertFalse(ProtagonistLevel.claimPendingPipoCircuit(player));
        assertEquals("No Pipo Circuits are ready yet.", lastFeedback());

        // 200% reaches level 3, so exactly one circuit is pending.
        ProtagonistLevel.addXpPercent(player, 200f);
        // Fills slots 0 to 35 with full stacks of bone, leaving no room for the circuit.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.BONE, 64));
        assertFalse(ProtagonistLevel.claimPendingPipoCircuit(player));
        assertEquals("Make room in your inventory first.", lastFeedback());
        // A refused claim keeps the circuit pending.
        assertEquals(1, ProtagonistLevel.getPendingPipoCircuits(player));

        // Freeing one slot is enough; the circuit lands in that slot.
        player.getInventory().setItem(7, ItemStack.EMPTY);
        assertTrue(ProtagonistLevel.claimPendingPipoCircuit(player));
        assertEquals(0, ProtagonistLevel.getPendingPipoCircuits(player));
        assertTrue(player.getInventory().getItem(7).is(ModItems.PIPO_CIRCUIT.get()));
    }
}
