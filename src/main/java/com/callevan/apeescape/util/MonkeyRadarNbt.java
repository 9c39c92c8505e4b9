package com.callevan.apeescape.util;

/**
 * NBT keys for the monkey radar tag.
 */
public final class MonkeyRadarNbt {
    private MonkeyRadarNbt() {}

    /** Radar target block coordinates. */
    public static final String PIPOTCHI_RADAR_X = "PipotchiRadarX";
    public static final String PIPOTCHI_RADAR_Y = "PipotchiRadarY";
    public static final String PIPOTCHI_RADAR_Z = "PipotchiRadarZ";
    /** Dimension id of the radar target. */
    public static final String PIPOTCHI_RADAR_DIM = "PipotchiRadarDim";
}
