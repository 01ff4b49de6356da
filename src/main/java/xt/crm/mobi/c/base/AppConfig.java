/*
 * Lazily built singleton holding the key-value pairs read as UTF-8 from the
 * client_config.properties asset; Controller reads its settings through it.
 */
package xt.crm.mobi.c.base;

import android.content.Context;

import com.controller.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;

/**
 * The values of assets/client_config.properties, read once.
 */
public final class AppConfig {
    private static AppConfig instance;
    private final Properties properties = new Properties();

    private AppConfig(Context context) {
        // try-with-resources closes the asset stream even when loading fails.
        try (Reader reader = new InputStreamReader(context.getAssets().open("client_config.properties"),
                StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Synchronized lazy creation; only the first call's context is used, and later calls ignore
     * theirs.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (Objects.isNull(instance)) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    public static AppConfig from(Context context) {
        return getInstance(context);
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
