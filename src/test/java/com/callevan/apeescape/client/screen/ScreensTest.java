package com.callevan.apeescape.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.biomenav.PipotchiBiomeType;
import com.callevan.apeescape.client.ModKeyBindings;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.client.render.PipotchiRenderState;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.menu.LabMenu;
import com.callevan.apeescape.mission.MissionManager;
import com.callevan.apeescape.mission.ProtagonistLevel;
import com.callevan.apeescape.network.MarkPipotronEntrySeenPayload;
import com.callevan.apeescape.network.TradeShortsPayload;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModEntities;
import com.callevan.apeescape.registry.ModItems;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

/** The Lab and Pipotchi screens, opened on their menus, lay out their pages from the menu data and act through the menu. */
class ScreensTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer sp = TestWorld.player(level);

    /**
     * Draws once with the mouse at 0,0 and a partial tick of 0. The returned graphics lists the
     * texts, blits and entities that were drawn.
     */
    private static GuiGraphics draw(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        screen.renderWithTooltipAndSubtitles(g, 0, 0, 0);
        return g;
    }

    private static boolean shows(GuiGraphics g, String text) {
        return g.texts.stream().anyMatch(t -> t.text().equals(text));
    }

    private static boolean blits(GuiGraphics g, String texture) {
        // Matches any texture whose path contains the given text.
        return g.blits.stream().anyMatch(b -> b.texture().getPath().contains(texture));
    }

    private static void click(Screen screen, double x, double y) {
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    /** The player uses the Lab console; the client opens the Lab screen on the menu the server opened. */
    private LabScreen openLab(TestClient client) {
        BlockPos pos = new BlockPos(3, 64, 0);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, ModBlocks.LAB_BLOCK.get().defaultBlockState(), 3);
        // The server opens the menu on use, and the client's screen is already set by the next
        // line.
        level.getBlockState(pos).useWithoutItem(level, sp, new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false));
        return assertInstanceOf(LabScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void labMissionBoardShowsTheMissionsAndCompletesThroughTheMenu() {
        try (TestClient client = TestClient.of(sp)) {
            LabScreen screen = openLab(client);
            // The Lab panel is 304 by 216, centred. All click targets are offsets from this
            // corner.
            int left = (screen.width - 304) / 2, top = (screen.height - 216) / 2;
            GuiGraphics g = draw(screen);
            assertTrue(shows(g, "Capture 5 Monkeys"), "the first visit offers the intro mission");
            assertTrue(shows(g, "0/5"));
            assertTrue(blits(g, "checkmark-disable"), "the complete button is greyed out");

            // not done yet: the complete button (middle row, where the lone intro mission sits) does nothing
            int bx = MissionPageLayout.getCompleteButtonX(left) + 9, by = MissionPageLayout.getCompleteButtonY(left, top, 1) + 9;
            click(screen, bx, by);
            assertFalse(MissionManager.hasCompletedFirstMission(sp));

            // five captures reach the open menu, the button completes the mission and the board shows the three tiers
            for (int i = 0; i < 5; i++) MissionManager.onMonkeyCapturedTotal(sp);
            g = draw(screen);
            assertFalse(blits(g, "checkmark-disable"));
            click(screen, bx, by);
            assertTrue(MissionManager.hasCompletedFirstMission(sp));
            g = draw(screen);
            // Each mission in the menu's synced tag has to show its desc. A missing desc falls
            // back to "?" and fails the check.
            for (CompoundTag mission : MissionPage.getMissionsFromTag(((LabMenu) client.player.containerMenu).getMissionTag()))
                assertTrue(shows(g, mission.getStringOr("desc", "?")), mission.toString());
            assertFalse(shows(g, "Capture 5 Monkeys"));
        }
    }

    @Test
    void pipopediaListsPipotronsFromLevel15AndMarksTheEntrySeen() throws Exception {
        // Level is 1 plus whole hundreds of XP percent, so 1400% gives level 15.
        ProtagonistLevel.addXpPercent(sp, 1400);
        assertTrue(ProtagonistLevel.isPipotronEntryUnread(sp));
        try (TestClient client = TestClient.of(sp)) {
            LabScreen screen = openLab(client);
            int left = (screen.width - 304) / 2, top = (screen.height - 216) / 2;
            // Opens the Pipopedia tab near the panel's lower left. The +14 aims inside its button.
            click(screen, left + 26 + 14, top + 216 - 28 - 18 + 14);
            assertTrue(shows(draw(screen), "Yellow Monkey"));

            // further down the list, past the monkeys: the Pipotrons entry, flagged; clicking it marks it seen
            screen.mouseScrolled(left + 30, top + 60, 0, -5);
            GuiGraphics g = draw(screen);
            assertTrue(shows(g, "ALERT!"));
            GuiGraphics.Text row = g.texts.stream().filter(t -> t.text().equals("Pipotrons")).findFirst().orElseThrow();
            // Text positions are local to their pose, so they are transformed into screen
            // coordinates. The +2 lowers the click onto the text line.
            Vector2f at = row.pose().transformPosition(new Vector2f(row.x(), row.y() + 2));
            click(screen, at.x, at.y);
            // The mark-seen request has to be the last packet sent to the server.
            assertInstanceOf(MarkPipotronEntrySeenPayload.class, NetworkRegistry.sent().stream().filter(s -> s.toServer()).toList().getLast().payload());
            assertFalse(ProtagonistLevel.isPipotronEntryUnread(sp));
            g = draw(screen);
            assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("apeescape.pipopedia.entry.pipotrons")), "the entry's page is open");
            assertFalse(shows(g, "ALERT!"));
        }
    }

    @Test
    void tradePageShowsTheProtagonistLevelAndTradesTheChosenAmount() throws Exception {
        ProtagonistLevel.addXpPercent(sp, 250);
        try (TestClient client = TestClient.of(sp)) {
            client.player.getInventory().setItem(0, new ItemStack(ModItems.RED_SHORTS.get(), 4));
            LabScreen screen = openLab(client);
            int left = (screen.width - 304) / 2, top = (screen.height - 216) / 2;
            // the trade tab is hidden in the mod's screen; the page is reached as its tab would reach it
            Field page = LabScreen.class.getDeclaredField("currentPage");
            page.setAccessible(true);
            page.setInt(screen, 2);
            GuiGraphics g = draw(screen);
            assertTrue(shows(g, "Protagonist Lv.3"));
            // 250% gives level 1 + 2 = 3, with 50% toward the next level.
            assertTrue(shows(g, "50%"));

            // The right end of the slider selects all 4 red shorts held.
            click(screen, left + 65 + 160 - 4, top + 106 + 10);   // slider to its right end: all 4 shorts
            click(screen, left + 120 + 35, top + 130 + 10);       // Trade
            List<NetworkRegistry.Sent> toServer = NetworkRegistry.sent().stream().filter(s -> s.toServer()).toList();
            assertEquals(4, assertInstanceOf(TradeShortsPayload.class, toServer.getLast().payload()).amount());
        }
    }

    /** The player presses P: the client asks the server, which opens the menu of its Pipotchi; the client shows its screen. */
    private static Screen pressP(TestClient client) {
        // The key is held for exactly one client tick, then released so it is not still down on
        // later ticks.
        ModKeyBindings.PIPOTCHI_MENU.setDown(true);
        client.tick();
        ModKeyBindings.PIPOTCHI_MENU.setDown(false);
        return assertInstanceOf(PipotchiScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void pipotchiScreenPagesAndButtonsActThroughTheMenu() {
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 2.5, 65, 0.5);
        pipotchi.setOwner(sp.getUUID());
        try (TestClient client = TestClient.of(sp)) {
            client.mirror(pipotchi);
            Screen screen = pressP(client);
            // The Pipotchi panel is 180 by 166, centred.
            int left = (screen.width - 180) / 2, top = (screen.height - 166) / 2;

            // inventory page: the Pipotchi itself is drawn; Flutter Hold toggles on the entity
            GuiGraphics g = draw(screen);
            assertInstanceOf(PipotchiRenderState.class, g.entities.getFirst());
            boolean flutter = pipotchi.isFlutterHoldEnabled();
            // Flutter Hold is clicked at absolute 2,2, not at an offset from the panel.
            click(screen, 2, 2);
            assertEquals(!flutter, pipotchi.isFlutterHoldEnabled());

            // Navigate shows the biome page; a biome starts the guide and closes the menu
            click(screen, left - 14, top + 54);
            assertTrue(shows(draw(screen), "Where should we head?"));
            // The first biome button picks Plains.
            click(screen, left + 26 + 32 + 12, top + 46 + 12);
            assertTrue(pipotchi.isGuidingBiome());
            assertEquals(PipotchiBiomeType.PLAINS, pipotchi.getGuidedBiomeType());
            // Picking a biome closes the server menu as well.
            assertNull(sp.containerMenu);
            assertNull(Minecraft.getInstance().screen, "the screen closed with the menu");

            // opened again while guiding: Cancel stops the guide; Stay leaves the Pipotchi behind
            screen = pressP(client);
            draw(screen);
            click(screen, left - 14, top + 54);
            assertFalse(pipotchi.isGuidingBiome());
            screen = pressP(client);
            click(screen, left - 15, top + 30);
            // Stay sets the Pipotchi's mode to 2 and closes the menu.
            assertEquals(2, pipotchi.getMode());
            assertNull(sp.containerMenu);
        }
    }
}
