// Stands in for the gomobile VPN core (Go package ine): checks the config and reports state, no tunnelling.
package ine;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class IneInstance {
    /** TUN setup the host parses: a,address,prefix d,dns m,mtu r,route,prefix (space separated). */
    private static final String VPN_SETUP_ARG = "m,1500 a,172.19.0.1,30 d,172.19.0.2 r,0.0.0.0,0";

    private final IneDelegate delegate;
    private volatile boolean running = false;

    public IneInstance(IneDelegate delegate) {
        this.delegate = delegate;
    }

    /** The stand-in loads no native files, so it needs neither the package nor its path. */
    public void setPackageName(String packageName) {
    }

    public void setPackageCodePath(String packageCodePath) {
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Refuses a config that is not a JSON object with at least one outbound, then asks the host for
     * the TUN (status 2) before returning.
     */
    public void start(String config, long flags) throws Exception {
        if (running) {
            throw new Exception("ine: already running");
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(config);
        } catch (RuntimeException e) {
            throw new Exception("ine: config is not JSON: " + e.getMessage());
        }
        if (!root.isJsonObject() || !root.getAsJsonObject().has("outbounds")
                || !root.getAsJsonObject().get("outbounds").isJsonArray()
                || root.getAsJsonObject().getAsJsonArray("outbounds").size() == 0) {
            throw new Exception("ine: config has no outbounds");
        }
        running = true;
        try {
            delegate.onStatusChanged(2, 0);
        } catch (Throwable e) {
            // the host could not set up the TUN: the start fails
            running = false;
            throw new Exception("ine: TUN setup failed: " + e, e);
        }
    }

    public String checkVersion() {
        return "ine stand-in 1.0";
    }

    public void shutdown() throws Exception {
        if (!running) {
            throw new Exception("ine: not running");
        }
        running = false;
    }

    public String getVPNSetupArg() {
        return VPN_SETUP_ARG;
    }
}
