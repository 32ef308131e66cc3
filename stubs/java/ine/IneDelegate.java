// Stands in for the gomobile VPN core's callback interface (Go package ine), implemented by the app.
package ine;

public interface IneDelegate {
    /** status 2: the core asks the host to set up the TUN from IneInstance.getVPNSetupArg(). */
    long onStatusChanged(long status, long code);

    long protect(long fd);
}
