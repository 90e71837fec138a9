/*
 * Caches one string preference under a fixed key: the first read loads it from the owner's shared
 * preferences, and each write updates both storage and the cache.
 */
package app.measurement;

import android.content.SharedPreferences;

import com.google.android.gms.common.internal.j;

public final class StringPreference
{
    public final String key;
    public boolean loaded;
    public String cachedValue;
    public final MeasurementPrefs owner;
    
    public StringPreference(final MeasurementPrefs owner, final String key) {
        super();
        this.owner = owner;
        j.e(key);
        this.key = key;
    }
    
    public final String getCachedValue() {
        // loaded is set even when the stored value is null, so a missing key is read only once.
        // Later changes made outside this object are not seen.
        if (!this.loaded) {
            this.loaded = true;
            this.cachedValue = this.owner.getPreferences().getString(this.key, (String)null);
        }
        return this.cachedValue;
    }
    
    public final void setCachedValue(final String str) {
        final SharedPreferences.Editor edit = this.owner.getPreferences().edit();
        edit.putString(this.key, str);
        // apply writes to disk in the background, and the cache is updated at once so the next
        // read sees the new value.
        edit.apply();
        this.cachedValue = str;
    }
}
