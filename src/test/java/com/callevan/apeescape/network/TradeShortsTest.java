/*
 * Sends a TradeShortsPayload from the client side and checks the server player's result: shorts
 * are removed from the inventory and each one adds 1% protagonist XP. One test asks for more than
 * is held, the other trades with none held.
 */
package com.callevan.apeescape.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client's TradeShortsPayload trades the player's shorts for protagonist XP, 1% each. */
class TradeShortsTest {
    private final ServerPlayer player = TestWorld.player(TestWorld.level());

    @AfterEach
    void clearSent() {
        NetworkRegistry.sent().clear();
    }

    @Test
    void tradesUpToTheAmountHeld() {
        player.getInventory().add(new ItemStack(ModItems.GREEN_SHORTS.get(), 2));
        player.getInventory().add(new ItemStack(ModItems.WHITE_SHORTS.get(), 1));
        // Asks for five with three held (two green, one white), so shorts of any colour count and
        // only three are traded, giving 3%.
        ClientPacketDistributor.sendToServer(new TradeShortsPayload(5));
        assertEquals(0, MissionManager.getShortsCount(player.getInventory()));
        assertEquals(3f, ProtagonistLevel.getXpPercent(player));
    }

    @Test
    void refusesWhenNoShortsAreHeld() {
        ClientPacketDistributor.sendToServer(new TradeShortsPayload(1));
        assertEquals(0f, ProtagonistLevel.getXpPercent(player));
        // This refusal reaches the player as a chat message rather than as a LabFeedbackPayload.
        assertEquals("No monkey shorts to trade!", player.getMessages().getLast().getString());
    }
}
