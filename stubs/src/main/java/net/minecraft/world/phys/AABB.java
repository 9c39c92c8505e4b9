// Stand-in for Minecraft 1.21.11's AABB: only the members this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }

    public static AABB ofSize(Vec3 c, double w, double h, double d) {
        return new AABB(c.x - w / 2, c.y - h / 2, c.z - d / 2, c.x + w / 2, c.y + h / 2, c.z + d / 2);
    }

    public AABB inflate(double dx, double dy, double dz) { return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
    public AABB expandTowards(Vec3 v) {
        return new AABB(v.x < 0 ? minX + v.x : minX, v.y < 0 ? minY + v.y : minY, v.z < 0 ? minZ + v.z : minZ,
                v.x > 0 ? maxX + v.x : maxX, v.y > 0 ? maxY + v.y : maxY, v.z > 0 ? maxZ + v.z : maxZ);
    }
    public boolean intersects(AABB o) { return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ; }
    public boolean contains(Vec3 v) { return v.x >= minX && v.x < maxX && v.y >= minY && v.y < maxY && v.z >= minZ && v.z < maxZ; }

    /** Entry point of the segment from..to into this box, if any. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double t = entry(from, to, null);
        return t < 0 ? Optional.empty() : Optional.of(from.lerp(to, t));
    }

    /** Nearest entry of the segment into the boxes (block-local, placed at pos); null when none is hit. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double best = 2; Direction[] face = new Direction[1], bestFace = new Direction[1];
        for (AABB b : boxes) {
            double t = b.move(pos).entry(from, to, face);
            if (t >= 0 && t < best) { best = t; bestFace[0] = face[0]; }
        }
        return best > 1 ? null : new BlockHitResult(from.lerp(to, best), bestFace[0], pos, false);
    }

    // Slab test: the segment parameter (0..1) where it enters the box, -1 on a miss; face gets the side entered.
    private double entry(Vec3 from, Vec3 to, Direction[] face) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ}, a = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double t0 = 0, t1 = 1; int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) { if (a[i] < lo[i] || a[i] > hi[i]) return -1; continue; }
            double u = (lo[i] - a[i]) / d[i], v = (hi[i] - a[i]) / d[i];
            if (Math.min(u, v) > t0) { t0 = Math.min(u, v); axis = i; }
            t1 = Math.min(t1, Math.max(u, v));
            if (t0 > t1) return -1;
        }
        // When the segment starts inside the box, t0 stays 0 and this counts as a hit at the
        // start, facing against the motion; Minecraft's box clipping reports no hit then.
        if (face != null) face[0] = axis < 0 ? Direction.getApproximateNearest(-d[0], -d[1], -d[2])
                : Direction.values()[axis == 0 ? (d[0] > 0 ? 4 : 5) : axis == 1 ? (d[1] > 0 ? 0 : 1) : (d[2] > 0 ? 2 : 3)];
        return t0;
    }

    @Override public boolean equals(Object o) { return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ; }
    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }
    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
