// Stands in for the gomobile VPN core's runtime bridge (go.Seq); no native code, keeps the context.
package go;

public class Seq {
    private static Object context;

    public static void setContext(Object ctx) {
        context = ctx;
    }
}
