// Stand-in for Minecraft's Direction: the six block faces, with their axes.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, AxisDirection.NEGATIVE),
    UP("up", Axis.Y, AxisDirection.POSITIVE),
    NORTH("north", Axis.Z, AxisDirection.NEGATIVE),
    SOUTH("south", Axis.Z, AxisDirection.POSITIVE),
    WEST("west", Axis.X, AxisDirection.NEGATIVE),
    EAST("east", Axis.X, AxisDirection.POSITIVE);

    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(String name, Axis axis, AxisDirection axisDirection) {
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
        for (Direction direction : values()) {
            if (direction.axis == axis && direction.axisDirection == axisDirection) {
                return direction;
            }
        }
        throw new IllegalArgumentException(axis + " " + axisDirection);
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public Direction getOpposite() {
        return fromAxisAndDirection(axis, axisDirection == AxisDirection.POSITIVE ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE);
    }

    /** Turned clockwise seen from above; only for horizontal directions. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        // An UP or DOWN direction throws from getClockWise here, so the message speaks of
        // Y-rotated facing; Minecraft's own switch throws the same exception type, naming CCW
        // facing.
        return getClockWise().getOpposite();
    }

    public int getStepX() {
        return axis == Axis.X ? axisDirection.getStep() : 0;
    }

    public int getStepY() {
        return axis == Axis.Y ? axisDirection.getStep() : 0;
    }

    public int getStepZ() {
        return axis == Axis.Z ? axisDirection.getStep() : 0;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }
}
