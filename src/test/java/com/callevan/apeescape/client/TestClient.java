package com.callevan.apeescape.client;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.client.hud.TimerMissionHudLayer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The stand-in client for one test: a fresh client level and local player (the server player's UUID, as in
 * single player), the server's entities mirrored into it; {@link #close()} puts the started client back.
 */
public final class TestClient implements AutoCloseable {
    private final Minecraft mc;
    private final ClientLevel oldLevel;
    private final LocalPlayer oldPlayer;
    public final ClientLevel level;
    public final LocalPlayer player;

    /**
     * The level and player are built and added before mc.level and mc.player are swapped. The old
     * level's registries are reused so the entity types resolve.
     */
    private TestClient(ServerPlayer server) {
        TestWorld.host();
        mc = Minecraft.getInstance();
        oldLevel = mc.level;
        oldPlayer = mc.player;
        level = new ClientLevel(Level.OVERWORLD, oldLevel.registryAccess());
        player = new LocalPlayer(level);
        if (server != null) {
            // The UUID is copied so that ownership set with the server player's UUID matches the
            // client player.
            player.setUUID(server.getUUID());
            player.setPos(server.position());
        }
        level.addFreshEntity(player);
        mc.level = level;
        mc.player = player;
        // Cleared before the login event, so packets sent by the login are kept and earlier ones
        // are dropped.
        NetworkRegistry.sent().clear();
        // alone() posts no login, so nothing is synced to that client.
        if (server != null) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(server));
    }

    /** A client whose player is the given server player's client side, logged in (the login syncs its data). */
    public static TestClient of(ServerPlayer server) {
        return new TestClient(server);
    }

    /** A client alone (no server player connected to it matters). */
    public static TestClient alone() {
        return new TestClient(null);
    }

    /** The client's copy of a server entity: in single player it has the server's id, UUID and synced data. */
    public <T extends Entity> T mirror(T entity) {
        // The same instance is added, so later server-side changes such as setMode show on the
        // client at once.
        level.addFreshEntity(entity);
        return entity;
    }

    /** An entity only the client has (made by its registered type in the client level). */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Draws one registered HUD layer as the GUI does each frame. */
    public static GuiGraphics drawLayer(String path) {
        GuiGraphics g = new GuiGraphics();
        // Layers are looked up under the "apeescape" namespace. An unknown path throws rather than
        // drawing nothing.
        StandInClient.guiLayers().stream().filter(l -> l.name().equals(Identifier.fromNamespaceAndPath("apeescape", path)))
                .findFirst().orElseThrow().layer().render(g, DeltaTracker.ONE);
        return g;
    }

    /** Ends one client tick for the local player, as the client does after the player's own tick. */
    public void tick() {
        player.tick();
    }

    @Override
    public void close() {
        // The client is restored and key state and the cached mission tag are reset, so nothing
        // from one test leaks into the next.
        mc.setScreen(null);
        mc.level = oldLevel;
        mc.player = oldPlayer;
        for (KeyMapping k : StandInClient.keyMappings()) release(k);
        release(mc.options.keyJump);
        release(mc.options.keyUse);
        release(mc.options.keyAttack);
        NetworkRegistry.sent().clear();
        TimerMissionHudLayer.setCachedMissionTag(null);
    }

    private static void release(KeyMapping key) {
        key.setDown(false);
        // Each consumeClick takes one queued click, so looping until it returns false leaves none.
        while (key.consumeClick()) {
            // drop clicks the test left
        }
    }
}
