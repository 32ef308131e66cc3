// Stand-in for the ad server (AdManager.setBaseUrl): v4/ad/adDetail.do from stubs/ads.json, and the ads' placeholder images and pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * stubs/ads.json: "ads" = the AdsIn of each position, "images" = path -> {width, height, color}.
 * Relative imgUrls/url are answered as this server's own base URL + path.
 */
public class AdApi implements StubServer.Api {

    @Override
    public void register(StubServer s) {
        JsonObject data = StubServer.readJson("ads.json");
        JsonArray ads = data.getAsJsonArray("ads");

        // Request: edition, os, idfa, mac, position [ids], time, userId. Reply: the ads of the positions asked that exist.
        s.handle("v4/ad/adDetail.do", r -> {
            JsonElement asked = r.params.get("position");
            if (asked == null || !asked.isJsonArray() || asked.getAsJsonArray().isEmpty()) {
                return r.refuse(-1, "No ad position given");
            }
            Set<Long> positions = new HashSet<>();
            for (JsonElement p : asked.getAsJsonArray()) {
                positions.add(p.getAsLong());
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : ads) {
                if (positions.contains(e.getAsJsonObject().get("position").getAsLong())) {
                    out.add(withBase(e.getAsJsonObject(), r.baseUrl()));
                }
            }
            JsonObject f = new JsonObject();
            f.add("ad", out);
            return StubServer.ok(f);
        });

        for (Map.Entry<String, JsonElement> image : data.getAsJsonObject("images").entrySet()) {
            JsonObject spec = image.getValue().getAsJsonObject();
            byte[] png = png(spec.get("width").getAsInt(), spec.get("height").getAsInt(), Color.decode(spec.get("color").getAsString()));
            s.handleRaw(image.getKey(), r -> StubServer.Raw.png(png));
        }
        for (JsonElement e : ads) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("info")) {
                JsonObject content = c.getAsJsonObject();
                String url = content.get("url").getAsString();
                if (!url.contains("://")) {
                    StubServer.Raw page = StubServer.Raw.html(content.get("name").getAsString(), content.get("desc").getAsString());
                    s.handleRaw(url, r -> page);
                }
            }
        }
    }

    /** A copy of the ad whose relative image and click URLs point at base. */
    private static JsonObject withBase(JsonObject ad, String base) {
        JsonObject copy = ad.deepCopy();
        for (JsonElement c : copy.getAsJsonArray("info")) {
            JsonObject content = c.getAsJsonObject();
            JsonArray imgs = new JsonArray();
            for (JsonElement img : content.getAsJsonArray("imgUrls")) {
                imgs.add(absolute(img.getAsString(), base));
            }
            content.add("imgUrls", imgs);
            content.addProperty("url", absolute(content.get("url").getAsString(), base));
        }
        return copy;
    }

    private static String absolute(String url, String base) {
        return url.contains("://") ? url : base + url;
    }

    static byte[] png(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        return StubServer.png(img);
    }
}
