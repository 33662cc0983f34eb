/*
 * Declares settings storage filled from a successful ConfigParseResult. It holds long values by
 * key, per-job RemoteConfig lookup, a default set, enable flags and ready and lock state.
 * applyConfig can throw the checked JSONException.
 */
package app.storage;

import config.ConfigOverrides;
import config.ConfigParseResult;
import config.RemoteConfig;
import config.TaskConfig;

import org.json.JSONException;

public interface SettingsStore {
    void applyConfig(ConfigParseResult.ConfigParseSuccess parseResult) throws JSONException;
    void reset();
    boolean hasKey(String key);
    void putLong(String key, long value);
    RemoteConfig getJobConfig(String jobName);
    RemoteConfig getDefaultSet();
    boolean isEnabled();
    void setEnabled(boolean enabled);
    boolean isSdkEnabled();
    void flush();
    TaskConfig getProfile();
    ConfigOverrides getSnapshot();
    long getLong(String key);
    boolean isReady();
    boolean isLocked();
}
