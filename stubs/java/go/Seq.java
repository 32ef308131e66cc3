// Stands in for the gomobile VPN core's runtime bridge (go.Seq); no native code, so the context is not needed.
package go;

public class Seq {

    public static void setContext(Object ctx) {
    }
}
