/*
 * Checks that the mod's entity and block-entity renderers, run through the same
 * extract-then-submit steps as a frame, fill their render states from the entity and submit the
 * expected model, texture, scale or translation. The render helper takes each entity's renderer
 * from StandInClient's map and captures the state and every submitted node in a Frame. The tests
 * then change entity flags such as angry, stunned, variant or revealed between renders and read
 * the result off the first submission. Block entities go through a separate helper, because their
 * renderer creates an empty state and then extracts into it.
 */
package com.callevan.apeescape.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;
import com.callevan.apeescape.block.MonkeyHeadBlock;
import com.callevan.apeescape.client.TestClient;
import com.callevan.apeescape.client.model.CreeperDisguiseModel;
import com.callevan.apeescape.client.model.CreeperMonkeyModel;
import com.callevan.apeescape.client.model.MonkeyGreenModel;
import com.callevan.apeescape.client.model.MonkeyRedModel;
import com.callevan.apeescape.entity.CreeperMonkeyEntity;
import com.callevan.apeescape.entity.GreenMonkeyEntity;
import com.callevan.apeescape.entity.MonkeyEntity;
import com.callevan.apeescape.entity.PipotchiEntity;
import com.callevan.apeescape.entity.PipotronEntity;
import com.callevan.apeescape.entity.RedMonkeyEntity;
import com.callevan.apeescape.registry.ModBlockEntities;
import com.callevan.apeescape.registry.ModBlocks;
import com.callevan.apeescape.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInClient;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Each renderer fills its render state from its entity and poses its model (the animation helpers find their parts). */
class RenderingTest {

    /** What the level renderer does for one entity each frame: extract the state, then submit it. */
    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> Frame<S> render(T entity) {
        // The unchecked cast holds because the map is keyed by the entity's own type. S is
        // inferred from the caller's declared Frame type, so a mismatched S only fails later, with
        // a ClassCastException when the state is read.
        EntityRenderer<T, S> renderer = (EntityRenderer<T, S>) StandInClient.renderers().get(entity.getType());
        // Partial tick 0.5 is why the first test expects ageInTicks 7.5 for a tickCount of 7.
        S state = renderer.createRenderState(entity, 0.5F);
        // A fresh storage per call means the list holds only this render's submissions, so
        // getFirst is the main model.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), storage, new CameraRenderState());
        return new Frame<>(state, storage.submitted);
    }

    private record Frame<S>(S state, List<SubmitNodeStorage.Submitted> submitted) {}

    /**
     * Reads only the x component of the pose's scale, which is enough while the renderers scale
     * all axes equally (for example 0.6 for the red monkey).
     */
    private static float scaleOf(SubmitNodeStorage.Submitted submitted) {
        return submitted.pose().getScale(new Vector3f()).x;
    }

    @Test
    void everyRendererExtractsItsStateAndSubmitsItsModel() {
        // The client is closed by try-with-resources when the test ends, even if an assertion
        // fails.
        try (TestClient client = TestClient.alone()) {
            // drawn by vanilla renderers (the stand-in draws nothing) or invisible: the weak TNT, the barrel's falling block, the rescue carrier
            Set<EntityType<?>> drawsNothingOfItsOwn = Set.of(ModEntities.WEAK_TNT.get(), ModEntities.BALLOON_BARREL_ATTACHMENT.get(),
                    ModEntities.PIPOTCHI_RESCUE_CARRIER.get());
            // Walks every registered entity type and skips any outside the apeescape namespace, so
            // a newly registered mod entity is covered without changing this test.
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("apeescape")) continue;
                Entity entity = client.spawn(type, 1.5, 64, 2.5);
                // With old and current position equal, interpolating at partial tick 0.5 yields
                // the spawn position itself, which lets the next assertion compare coordinates
                // exactly.
                entity.setOldPosAndRot();
                entity.tickCount = 7;
                Frame<?> frame = render(entity);
                EntityRenderState state = (EntityRenderState) frame.state();
                String name = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
                assertEquals(new Vec3(1.5, 64, 2.5), new Vec3(state.x, state.y, state.z), name);
                assertEquals(7.5F, state.ageInTicks, name);
                // Works both ways: listed types must submit nothing, and every other mod entity
                // must submit at least one node.
                assertEquals(drawsNothingOfItsOwn.contains(type), frame.submitted().isEmpty(), name);
            }
        }
    }

    @Test
    void monkeysPickTheirColoursModelTextureAndSizeAndAnimateEveryPose() {
        ServerLevel level = TestWorld.level();
        RedMonkeyEntity red = TestWorld.spawn(ModEntities.RED_MONKEY.get(), level, 0, 64, 0);
        Frame<MonkeyRenderState> calm = render(red);
        assertInstanceOf(MonkeyRedModel.class, calm.submitted().getFirst().what());
        assertEquals(0.6F, scaleOf(calm.submitted().getFirst()), 1e-5);
        // The suffix includes the closing bracket of the render type's string form, so the texture
        // name has to end the string, not just appear in it.
        assertTrue(calm.submitted().getFirst().renderType().toString().endsWith("monkey-red.png]"));

        red.setAngry(true);
        red.setAlerted(true);
        Frame<MonkeyRenderState> angry = render(red);
        assertTrue(angry.state().isAngry && angry.state().isAlerted);
        assertTrue(angry.submitted().getFirst().renderType().toString().endsWith("monkey-red-alert.png]"));

        // Angry and alerted stay set, so this shows the stunned texture winning over the alert
        // texture.
        red.setStunned(true);
        Frame<MonkeyRenderState> stunned = render(red);
        assertTrue(stunned.state().isStunned);
        assertTrue(stunned.submitted().getFirst().renderType().toString().endsWith("monkey-red-stunned.png]"));

        GreenMonkeyEntity green = TestWorld.spawn(ModEntities.GREEN_MONKEY.get(), level, 0, 64, 0);
        green.setRocketing(true);
        green.setAlpha(true);
        Frame<MonkeyRenderState> rocketing = render(green);
        assertTrue(rocketing.state().isRocketing && rocketing.state().isAlpha);
        assertInstanceOf(MonkeyGreenModel.class, rocketing.submitted().getFirst().what());
        assertEquals(3F, scaleOf(rocketing.submitted().getFirst()), 1e-5, "alphas are drawn five times as big");

        // every colour in its alert and escaping poses
        for (EntityType<? extends MonkeyEntity> type : List.of(ModEntities.MONKEY.get(), ModEntities.YELLOW_MONKEY.get(), ModEntities.BLUE_MONKEY.get(),
                ModEntities.WHITE_MONKEY.get(), ModEntities.SKY_BLUE_MONKEY.get(), ModEntities.BLACK_MONKEY.get(), ModEntities.UNKNOWN_MONKEY.get())) {
            // Each colour renders with alerted and escaping both set and a nonzero tick count, so
            // the pose code runs its animation path; the render finishing without an exception is
            // part of what is checked.
            MonkeyEntity monkey = TestWorld.spawn(type, level, 0, 64, 0);
            monkey.setAlerted(true);
            monkey.setEscaping(true);
            monkey.tickCount = 13;
            Frame<MonkeyRenderState> escaping = render(monkey);
            assertTrue(escaping.state().isEscaping);
        }
    }

    @Test
    void disguisedMonkeysShowTheirDisguiseUntilRevealed() {
        ServerLevel level = TestWorld.level();
        CreeperMonkeyEntity creeper = TestWorld.spawn(ModEntities.CREEPER_MONKEY.get(), level, 0, 64, 0);
        // Before reveal() the first submitted model is the disguise model, not the monkey model.
        assertInstanceOf(CreeperDisguiseModel.class, render(creeper).submitted().getFirst().what());
        creeper.reveal();
        Frame<CreeperMonkeyRenderState> revealed = render(creeper);
        assertFalse(revealed.state().isDisguised);
        assertInstanceOf(CreeperMonkeyModel.class, revealed.submitted().getFirst().what());
    }

    @Test
    void pipotchiAndPipotronsDrawTheirVariant() {
        ServerLevel level = TestWorld.level();
        PipotchiEntity pipotchi = TestWorld.spawn(ModEntities.PIPOTCHI.get(), level, 0, 64, 0);
        pipotchi.setVariant(PipotchiEntity.Variant.RED);
        Frame<PipotchiRenderState> frame = render(pipotchi);
        assertEquals(PipotchiEntity.Variant.RED, frame.state().variant);
        assertTrue(frame.submitted().getFirst().renderType().toString().endsWith("pipotchi_red.png]"));

        PipotronEntity pipotron = TestWorld.spawn(ModEntities.PIPOTRON_BLUE.get(), level, 0, 64, 0);
        // The colour string "blue" comes from the PIPOTRON_BLUE entity type, and being guarded
        // switches to the alert texture.
        pipotron.setGuarded(true);
        Frame<PipotronRenderState> guarded = render(pipotron);
        assertEquals("blue", guarded.state().color);
        assertTrue(guarded.submitted().getFirst().renderType().toString().endsWith("alert-blue-pipotron.png]"));
    }

    @Test
    void monkeyHeadBlockEntityHangsHalfABlockOutFromTheWall() {
        try (TestClient client = TestClient.alone()) {
            BlockPos pos = new BlockPos(0, 65, 0);
            // Flag 3 is the standard combination of notifying neighbours and sending the change to
            // clients. The block has to be a wall-mounted variant facing east so that the renderer
            // applies its wall offset.
            client.level.setBlock(pos, ModBlocks.MONKEY_HEAD.get().defaultBlockState()
                    .setValue(MonkeyHeadBlock.FACE, AttachFace.WALL).setValue(MonkeyHeadBlock.FACING, Direction.EAST), 3);
            BlockEntity head = client.level.getBlockEntity(pos);
            // Checks that placing the block created the matching block entity before its renderer
            // is looked up by that type.
            assertEquals(ModBlockEntities.MONKEY_HEAD.get(), head.getType());
            submitBlockEntity(head);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void submitBlockEntity(T blockEntity) {
        BlockEntityRenderer<T, S> renderer = (BlockEntityRenderer<T, S>) StandInClient.blockEntityRenderers().get(blockEntity.getType());
        // Block-entity renderers start from an empty state and fill it in extractRenderState,
        // unlike the entity path, which does both in createRenderState.
        S state = renderer.createRenderState();
        // Partial tick 0, camera at the origin, and null for the last argument.
        renderer.extractRenderState(blockEntity, state, 0, Vec3.ZERO, null);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), storage, new CameraRenderState());
        SubmitNodeStorage.Submitted part = storage.submitted.getFirst();
        assertInstanceOf(ModelPart.class, part.what());
        // Vector3f equality compares components exactly, so any rounding in the renderer's offsets
        // would fail this check.
        assertEquals(new Vector3f(0.25F, 0.25F, 0.5F), part.pose().getTranslation(new Vector3f()));
    }
}
