// Stand-in for com.amazonaws.mobile.config.AWSConfiguration of aws-android-sdk-core (not served here).
// Reads a raw JSON resource (res/raw/awsconfiguration.json) and hands out the sections of one
// configuration name ("Default").
package com.amazonaws.mobile.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AWSConfiguration {

    private final JSONObject configuration;
    private final String configurationName;

    public AWSConfiguration(Context context, int configResourceId, String configurationName) {
        this.configurationName = configurationName;
        try (InputStream in = context.getResources().openRawResource(configResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            this.configuration = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read awsconfiguration", e);
        }
    }

    public String getConfiguration() {
        return configurationName;
    }

    /** The section {@code key}, entry {@code configurationName}; null when absent. */
    public JSONObject optJsonObject(String key) {
        JSONObject section = configuration.optJSONObject(key);
        return section == null ? null : section.optJSONObject(configurationName);
    }
}
