// Stand-in for Minecraft 1.21.11's InteractionResult: only the members this mod calls.
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    default boolean consumesAction() { return false; }

    /** swings: the hand swings (SUCCESS) or not (CONSUME). */
    record Success(boolean swings) implements InteractionResult {
        @Override public boolean consumesAction() { return true; }
    }
    record Fail() implements InteractionResult {}
    record Pass() implements InteractionResult {}
}
