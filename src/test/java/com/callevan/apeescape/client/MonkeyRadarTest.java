/*
 * Drives the Monkey Radar without TestClient: the constructor swaps in a new client level and
 * local player, and an AfterEach restores the originals. Monkeys are created only on the client,
 * near the player. Each click is two PlayerTickEvent.Post posts, with the key down and then up,
 * which is when the radar's input handler sees a click. The HUD layer is then rendered straight
 * into a recording GuiGraphics.
 */
package com.callevan.apeescape.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.hud.MonkeyRadarHudLayer;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The held Monkey Radar targets the nearest monkey, use/attack cycle it, and its HUD layer shows the target's distance. */
class MonkeyRadarTest {
    private final Minecraft mc;
    private final ClientLevel startedLevel;
    private final LocalPlayer startedPlayer;

    MonkeyRadarTest() {
        // The host starts first, so the game exists before Minecraft.getInstance() is read.
        TestWorld.host();
        mc = Minecraft.getInstance();
        startedLevel = mc.level;
        startedPlayer = mc.player;
        // The new level reuses the running level's registries, so entity types and items resolve
        // as usual.
        mc.level = new ClientLevel(Level.OVERWORLD, startedLevel.registryAccess());
        mc.player = new LocalPlayer(mc.level);
        mc.player.setPos(0.5, 64, 0.5);
        mc.level.addFreshEntity(mc.player);
        // Clearing the screen keeps an open screen from taking the input the handler reads.
        mc.setScreen(null);
    }

    @AfterEach
    void restoreClient() {
        mc.level = startedLevel;
        mc.player = startedPlayer;
    }

    private MonkeyEntity monkeyAt(double x, double z) {
        // Created in the client level only, so no server entity backs these monkeys.
        MonkeyEntity monkey = ModEntities.MONKEY.get().create(mc.level, EntitySpawnReason.COMMAND);
        monkey.setPos(x, 64, z);
        mc.level.addFreshEntity(monkey);
        return monkey;
    }

    /** A click of the key, as the radar input handler sees it at the end of two client ticks. */
    private void click(KeyMapping key) {
        key.setDown(true);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(mc.player));
        key.setDown(false);
        // The second post, with the key up, completes the click the handler acts on.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(mc.player));
    }

    @Test
    void targetsTheNearestMonkeyCyclesAndShowsItsDistance() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MONKEY_RADAR.get()));
        MonkeyRadarTargeting.setTargetPipotchi(false);
        MonkeyEntity far = monkeyAt(0.5, 20.5);
        MonkeyEntity near = monkeyAt(0.5, 3.5);
        // Distances from the player are 20, 3 and 8, so the order by distance is near, middle,
        // far.
        MonkeyEntity middle = monkeyAt(8.5, 0.5);

        assertEquals(near, MonkeyRadarTargeting.getTarget(mc.player).monkey());
        click(mc.options.keyUse);
        assertEquals(middle, MonkeyRadarTargeting.getTarget(mc.player).monkey());
        click(mc.options.keyUse);
        MonkeyRadarTargeting.TargetResult target = MonkeyRadarTargeting.getTarget(mc.player);
        assertEquals(far, target.monkey());
        // Exactly 20: the player is at z 0.5 and the far monkey at z 20.5, with the same x and y.
        assertEquals(20.0, target.distance(), 1e-9);
        assertEquals(0.5f, target.proximity(), "in range but not close");
        click(mc.options.keyAttack);
        assertEquals(middle, MonkeyRadarTargeting.getTarget(mc.player).monkey(), "attack cycles back");
        click(mc.options.keyAttack);
        assertEquals(near, MonkeyRadarTargeting.getTarget(mc.player).monkey());

        GuiGraphics graphics = new GuiGraphics();
        // At 3 blocks the near monkey is close, so the label shows "- 3m" and is drawn red.
        MonkeyRadarHudLayer.render(graphics, DeltaTracker.ONE);
        GuiGraphics.Text text = graphics.texts.getFirst();
        assertEquals(near.getName().getString() + " - 3m", text.text());
        assertEquals(0xFFFF5555, text.color(), "red when close");
    }
}
