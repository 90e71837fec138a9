/*
 * A Glide module whose applyOptions and registerComponents hooks are both empty, so the builder
 * and component registry keep Glide's defaults.
 */
package kim.uno.app.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public final class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) { }

  @Override
  public void registerComponents(Context context, Glide glide) { }
}
