// Stand-in for Minecraft 1.21.11's RenderPipeline: a named pipeline, nothing is drawn.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) { this.location = location; }

    @Override public String toString() { return location; }
}
