package wearable.internal;

import android.content.Context;

import com.google.android.gms.internal.wearable.m3_2;
import com.google.android.gms.internal.wearable.n3_2;
import com.google.android.gms.internal.wearable.q_2;

import java.io.File;

public final class StreamTempDirProvider implements q_2 {
  public final Context context;

  public StreamTempDirProvider(Context context) {
    this.context = context;
  }

  /** Creates the stream temp directory and clears any files left in it. */
  @Override
  public final Object a() {
    Context context = this.context;
    File assetsDir = new File(n3_2.a(m3_2.a(), context.getFilesDir(), "wearos_assets"));
    File tempDir = new File(n3_2.a(m3_2.a(), assetsDir, "streamtmp"));
    // The result of mkdirs is not checked. If the directory is still missing, listFiles returns
    // null and the same File is returned anyway.
    tempDir.mkdirs();
    File[] files = tempDir.listFiles();
    if (files != null) {
      int index = 0;

      while (true) {
        int count = files.length;
        if (index >= count) {
          break;
        }

        // Delete results are ignored, and a subdirectory that still holds files is not removed, so
        // leftovers can remain.
        files[index].delete();
        ++index;
      }
    }

    return tempDir;
  }
}
