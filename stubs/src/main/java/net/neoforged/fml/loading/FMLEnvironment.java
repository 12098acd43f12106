// Stand-in for FML's FMLEnvironment (not the library): the side this JVM runs; the stand-in loader sets it.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** One JVM holds the integrated server and the client, as single player does, so CLIENT unless told otherwise. */
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;

    private FMLEnvironment() {
    }
}
