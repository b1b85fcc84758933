/*
 * Supplies the directory for temporary stream files, built from the app's files directory and the
 * names wearos_assets and streamtmp. Because it implements Supplier of Object, callers receive the
 * File as an Object and must cast it.
 */
package wearable.internal;

import android.content.Context;

import androidx.core.util.Supplier;

import com.google.android.gms.internal.wearable.ChildPaths;

import java.io.File;

public final class StreamTempDirProvider implements Supplier<Object> {
  public final Context context;

  public StreamTempDirProvider(Context context) {
    this.context = context;
  }

  /** Creates the stream temp directory and clears any files left in it. */
  @Override
  public final Object get() {
    Context context = this.context;
    File assetsDir = new File(ChildPaths.join(File.separator, context.getFilesDir(), "wearos_assets"));
    File tempDir = new File(ChildPaths.join(File.separator, assetsDir, "streamtmp"));
    // mkdirs returns false when the directory already exists, and that result is ignored here.
    tempDir.mkdirs();
    // listFiles gives null if the path is not a directory or cannot be read, and the cleanup is
    // then skipped.
    File[] files = tempDir.listFiles();
    if (files != null) {
      int index = 0;

      while (true) {
        int count = files.length;
        if (index >= count) {
          break;
        }

        // The boolean result is dropped, so an entry that cannot be deleted, such as a non-empty
        // subdirectory, silently stays.
        files[index].delete();
        ++index;
      }
    }

    return tempDir;
  }
}
