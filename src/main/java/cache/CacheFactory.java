package cache;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * ExoPlayer data sources that keep what they play in one app-wide disk cache (samples and
 * previews are fetched once).
 */
public final class CacheFactory {

    private static final long MAX_CACHE_BYTES = 100L * 1024 * 1024;
    private static SimpleCache cache;

    private CacheFactory() {
    }

    private static synchronized SimpleCache getCache(Context context) {
        if (cache == null) {
            Context app = context.getApplicationContext();
            cache = new SimpleCache(new File(app.getCacheDir(), "media-cache"),
                    new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
                    new StandaloneDatabaseProvider(app));
        }
        return cache;
    }

    /**
     * A factory reading through the shared cache from files, assets or http(s).
     */
    public static DataSource.Factory create(Context context) {
        return new CacheDataSource.Factory()
                .setCache(getCache(context))
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context.getApplicationContext()))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }
}
