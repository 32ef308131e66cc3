/*
 * Configures Glide for the app through its annotation processor. Every GlideUrl is fetched as an
 * InputStream by an OkHttp loader built on the shared client from OkHttpClientProvider, and Glide
 * modules declared in the manifest are not read.
 */
package cc.speedin.tv.major2.common.glidehttps;

import androidx.annotation.NonNull;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // load http(s) images through okhttp
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpClientProvider.getOkHttpClient()));
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Builder options stay at Glide's defaults.
        super.applyOptions(context, builder);
    }

    // Disable manifest parsing.
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
