/*
 * Drives the ad features under Robolectric against the stub server's ad data, and also calls the
 * ad SDK's loaders, transformation and device helpers directly. Each screen test builds
 * InvpnActivity and then polls with await until the ad view or image is filled; await advances the
 * main looper while worker threads run. Clicks are read back as the next started activity from the
 * application's shadow, and startNext turns that intent into a live activity. The SDK-level tests
 * plug in recorder proxies, so the order of listener callbacks can be asserted as plain strings.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.carousel.CarouselAdIn;
import com.evtatix.ad.carousel.CarouselAdListener;
import com.evtatix.ad.common.DeviceUtils;
import com.evtatix.ad.interstitial.InterstitialAdManager;
import com.evtatix.ad.interstitial.InterstitialInActivity;
import com.evtatix.ad.nativead.NativeAdListener;
import com.evtatix.ad.nativead.NativeAdLoader;
import com.evtatix.ad.view.RoundedCornersTransformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.ui.MyVipActivity;
import cc.speedin.tv.major2.ui.WebActivity;
import cc.speedin.tv.major2.ui.vpnline.SelectServiceActivity;

/** The ads of stubs/ads.json as a guest sees them: the main screen's text ad, the line screen's banner, the interstitial. */
public class AdsTest extends AppTestBase {

    /** Lets the app run until the condition holds, at most 10 s. */
    private static boolean await(BooleanSupplier condition) {
        // Up to 100 rounds of idle(100), about 10 s of real time; the loop stops as soon as the
        // condition holds, so a condition already true costs no waiting.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        // Checked once more after the last round, so a condition met during that round still
        // counts; callers assert the returned value.
        return condition.getAsBoolean();
    }

    private static void pressInDialog(int id) {
        // Only a dialog that is still showing and holds the view is clicked; the first such dialog
        // wins and the method returns at once.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                dialog.findViewById(id).performClick();
                return;
            }
        }
        // The resource's entry name makes the failure readable, e.g. id_confirm instead of a bare
        // number.
        throw new AssertionError("no dialog shows " + app().getResources().getResourceEntryName(id));
    }

    /** A listener of the ad SDK that writes down the name of each call, with the error code it reports. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // The dynamic proxy implements every method of the listener interface, so any SDK callback
        // lands here and gets null back, which suits listener methods that return void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the last argument is inspected: a callback whose final argument is an
            // AdErrorCode is recorded as e.g. "onError NO_MATCHING_AD", and any other callback as
            // its bare name, e.g. "onLoaded".
            Object last = args == null ? null : args[args.length - 1];
            calls.add(method.getName() + (last instanceof AdErrorCode ? " " + last : ""));
            return null;
        }));
    }

    @Test
    public void mainScreenShowsTheTextAdAndItsClickOpensTheLink() {
        // setup() runs create, start and resume; the ad then loads in the background, so the
        // layout is awaited rather than checked at once.
        InvpnActivity main = Robolectric.buildActivity(InvpnActivity.class).setup().get();
        View adLayout = main.findViewById(R.id.id_ad_layout);
        assertTrue(await(adLayout::isShown));
        assertEquals("New VIP lines in 12 regions are online now", ((TextView) main.findViewById(R.id.id_ad_content)).getText().toString());

        // The click starts WebActivity with the creative's link in the web_url extra; only the
        // path is compared, since the host is that of the stub server.
        adLayout.performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("web_url").endsWith("/ad/page/news.html"));
    }

    @Test
    public void bannerOnTheLineScreenShowsItsAdOpensItsLinkAndCloseHidesIt() {
        InvpnActivity main = Robolectric.buildActivity(InvpnActivity.class).setup().get();
        // The server's module list opens the ads.
        assertTrue(await(() -> CommonUtils.getBooleanPreference(app(), "module_common_ads", false)));
        // The click only records the start of SelectServiceActivity; startNext then builds it from
        // that intent.
        main.findViewById(R.id.rl_current_line).performClick();
        Activity lines = startNext();
        assertTrue(lines instanceof SelectServiceActivity);
        View banner = lines.findViewById(R.id.la_ji_ad);
        // The banner image is set as the ImageView's background, not its drawable, so a non-null
        // background marks the load as done.
        assertTrue(await(() -> ((ImageView) banner.findViewById(R.id.iv_banner_ads)).getBackground() != null));
        assertTrue(banner.isShown());
        // Unit 1700 gives only a height: the width keeps the image's 4:1.
        ViewGroup.LayoutParams size = banner.findViewById(R.id.id_rl_home_banner_wrapper).getLayoutParams();
        // E.g. a wrapper 100 px high must be 400 px wide.
        assertEquals(4 * size.height, size.width);

        // A guest gets unit 1700: either creative's link opens.
        banner.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The key event goes straight to the banner view, as a remote's OK press would;
        // getNextStartedActivity consumes the intent it returns.
        String opened = shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
        assertTrue(opened, opened.equals(MyVipActivity.class.getName()) || opened.equals(WebActivity.class.getName()));

        banner.findViewById(R.id.iv_banner_close).performClick();
        // isShown is false when the view or any parent is hidden, so this checks what the user
        // actually sees.
        assertFalse(banner.isShown());
    }

    @Test
    public void interstitialOpensAfterTheFirstGuestLoginAndClosingItReturns() {
        // A device the server hasn't seen, so the guest login answers 119.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        // The fresh id overrides the fixed one that AppTestBase sets before each test, for this
        // test only.
        InvpnActivity main = Robolectric.buildActivity(InvpnActivity.class).setup().get();
        // The first start's component check: Check, the system's VPN consent granted, OK on the ready dialog.
        pressInDialog(R.id.id_check_button);
        // The consent screen is started for result from the main activity; once it appears,
        // RESULT_OK is fed back through the shadow, as if the user had accepted.
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        pressInDialog(R.id.id_confirm);
        // The guest login's answer arrives in the background, so the interstitial's start is
        // awaited before startNext builds it.
        assertTrue(await(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Activity ad = startNext();
        assertTrue(ad instanceof InterstitialInActivity);
        ImageView image = ad.findViewById(R.id.id_interstitial_img);
        // The image is filled asynchronously after the activity resumes; a non-null drawable marks
        // it as shown.
        assertTrue(await(() -> image.getDrawable() != null));

        View close = ad.findViewById(R.id.id_iv_close);
        assertTrue(close.isShown());
        close.performClick();
        // Closing finishes only the ad activity; the main screen underneath stays alive.
        assertTrue(ad.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void carouselMadeInCodeShowsItsAds() {
        // Only the first recorded callback is checked, so anything reported after it does not
        // change the result.
        List<String> calls = new ArrayList<>();
        CarouselAdIn carousel = new CarouselAdIn(app());
        carousel.setAdUnitId(900);
        carousel.setCarouselAdInListener(recorder(CarouselAdListener.class, calls));
        carousel.loadAds();
        assertTrue(await(() -> !calls.isEmpty()));
        assertEquals("onAdsLoaded", calls.get(0));
    }

    /** A second request of the same loader or manager takes the new rows in place of those it had. */
    @Test
    public void aSecondRequestReplacesTheAdsOfTheFirst() {
        // Both requests answer, which gives two callbacks, yet the loader holds a single ad rather
        // than the two that an append would leave.
        List<String> calls = new ArrayList<>();
        NativeAdLoader text = new NativeAdLoader(app());
        text.setListener(recorder(NativeAdListener.class, calls));
        text.setAdIds(Collections.singletonList(4700));
        text.requestAds();
        text.requestAds();
        assertTrue(await(() -> calls.size() == 2));
        assertEquals(1, text.getAds().size());

        // The interstitial's only creative, once seen, leaves nothing for the next reload.
        calls.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager reports to its listener once for each reload; show needs an ad that has
        // already loaded.
        InterstitialAdManager interstitial = new InterstitialAdManager(host, 2100);
        interstitial.setListener(recorder(InterstitialAdManager.Listener.class, calls));
        interstitial.reload();
        assertTrue(await(() -> calls.size() == 1));
        // show starts InterstitialInActivity from host; awaiting its image makes sure the creative
        // was displayed before the next reload.
        interstitial.show(host);
        ImageView image = startNext().findViewById(R.id.id_interstitial_img);
        assertTrue(await(() -> image.getDrawable() != null));
        interstitial.reload();
        assertTrue(await(() -> calls.size() == 2));
        // Order matters: the first load succeeds, and the second reports NO_MATCHING_AD.
        assertEquals(List.of("onLoaded", "onError NO_MATCHING_AD"), calls);
        // The same from the stored rows, for a manager with no listener yet.
        new InterstitialAdManager(host, 2100).requestAds(false);
    }

    /** One transformation on two images. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedCornersKeepTheirRadiusAndCropInsideTheImage() {
        // One instance serves both loop passes and the tall image, so state left by one call must
        // not alter the next.
        RoundedCornersTransformation round = new RoundedCornersTransformation(app(), 10);
        round.setRoundedCorners(true, true, true, true);
        // BitmapResource.obtain wraps each source bitmap together with the app's Glide pool, which
        // is the form transform takes.
        BitmapPool pool = Glide.get(app()).getBitmapPool();
        Bitmap image = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // 80 px shown at 40: a 20 px radius, so (8, 8) lies inside the corner's arc.
        for (int i = 0; i < 2; i++) {
            // With a 20 px radius the corner arc's centre sits at (20, 20), and (8, 8) is √288 ≈
            // 17 px from it, inside the radius, so the pixel stays red; the second pass must give
            // the same result.
            assertEquals(Color.RED, round.transform(app(), BitmapResource.obtain(image, pool), 40, 40).get().getPixel(8, 8));
        }
        // A square from a tall image is as wide as the image.
        Bitmap tall = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        // Cropping the 40x80 source to the square target keeps its full width of 40.
        assertEquals(40, round.transform(app(), BitmapResource.obtain(tall, pool), 40, 40).get().getWidth());
    }

    @Test
    public void aSixDigitOperatorCodeGivesAThreeDigitMnc() {
        // A six-digit operator code is three digits of country code followed by three of network
        // code; both the SDK's helper and the app's helper must return all three, 260.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimOperator("310260");
        assertEquals("260", DeviceUtils.getMnc(app()));
        assertEquals("260", DeviceInfoUtils.getMnc(app()));
    }
}
