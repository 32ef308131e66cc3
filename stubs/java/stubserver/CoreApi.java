// Stand-in for the back end's start-up endpoints: module switches, client config, DNS, pay resource, and its images (speed test, QQ group code).
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Random;

/**
 * data.json "core": {"modules": [names for fields.open], "clientConf": {client config fields}}.
 * The client config's "domain" (the API host the app then uses) is this server's own base URL.
 */
public class CoreApi implements StubServer.Api {

    private String googlePublicKey;
    private byte[] speedTestImage;

    @Override
    public void register(StubServer s) {
        JsonObject core = s.section("core");

        s.handle("v4/client/moduleCheck.do", r -> {
            JsonObject f = new JsonObject();
            f.add("open", StubServer.array(core, "modules"));
            return StubServer.ok(f);
        });

        s.handle("v4/client/conf.do", r -> {
            JsonObject f = core.has("clientConf") ? core.getAsJsonObject("clientConf").deepCopy() : new JsonObject();
            f.addProperty("domain", r.baseUrl());
            return StubServer.ok(f);
        });

        // Backup address of a host: this server's own host:port, whatever domain is asked.
        s.handle("v4/utils/dns.do", r -> {
            if (r.str("domain").isEmpty()) {
                return r.refuse(-1, "No domain given");
            }
            JsonObject f = new JsonObject();
            f.addProperty("domain", r.str("domain"));
            f.addProperty("ip", r.host);
            return StubServer.ok(f);
        });

        // The public half of a key pair this server makes for itself at start.
        s.handle("v4/pay/resource.do", r -> {
            if (googlePublicKey == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                googlePublicKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
            }
            JsonObject f = new JsonObject();
            f.addProperty("googlePublicKey", googlePublicKey);
            return StubServer.ok(f);
        });

        // AppConstants.SPEED_TEST_IMAGE_URLS: noise, so that its size is what is downloaded.
        s.handleRaw("img/speed_test.png", r -> {
            if (speedTestImage == null) {
                speedTestImage = png(160, 160, new Random(7));
            }
            return StubServer.Raw.png(speedTestImage);
        });

        // QQTwoDimensionCodeActivity's group code: a plain placeholder.
        byte[] qqGroupCode = AdApi.png(240, 240, new Color(0x12B7F5));
        s.handleRaw("client/tvQrCode.png", r -> StubServer.Raw.png(qqGroupCode));
    }

    /** A PNG of w x h pixels of random colours. */
    private static byte[] png(int w, int h, Random random) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        return StubServer.png(img);
    }
}
