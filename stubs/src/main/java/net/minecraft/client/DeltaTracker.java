// Stand-in for Minecraft's DeltaTracker (not the game's code): the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    static DeltaTracker constant(float value) {
        return new DeltaTracker() {
            @Override
            public float getGameTimeDeltaTicks() {
                return value;
            }

            @Override
            public float getGameTimeDeltaPartialTick(boolean runsNormally) {
                return value;
            }

            @Override
            public float getRealtimeDeltaTicks() {
                return value;
            }
        };
    }
}
