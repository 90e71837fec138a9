package kim.uno.app.util;

import android.content.Context;

import com.a.a.e_2;
import com.a.a.f_2;

public final class GlideConfiguration implements com.a.a.f.a_2 {
  @Override
  public void a(Context context, e_2 builder) { }

  @Override
  public void a(Context context, f_2 glide) { }
}
