// Stand-in for NeoForge's InputEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button;

        /**
         * The action is dropped here, though NeoForge keeps it.
         */
        protected MouseButton(int button, int action) { this.button = button; }

        public int getButton() { return button; }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) { super(button, action); }
        }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        /**
         * The horizontal delta is dropped; NeoForge keeps it.
         */
        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY) { this.scrollDeltaY = scrollDeltaY; }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }

    public static class Key extends InputEvent {
        private final int key, action;

        /**
         * Scan code and modifiers are dropped here.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        public int getKey() { return key; }
        public int getAction() { return action; }
    }

    /** The mod reads nothing from it; it only reacts to it being posted. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {}
    }
}
