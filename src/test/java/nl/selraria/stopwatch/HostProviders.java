package nl.selraria.stopwatch;

import android.os.Environment;
import android.provider.MediaStore;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Registers the system's providers that a device has and Robolectric does not: the media store and
 * the external storage documents of the folder picker (stand-ins in stubs/); reports external
 * storage mounted, as a device does (Robolectric starts with it removed), and puts the storage
 * volumes (memory cards) in the test's temporary folder instead of the host's /storage.
 */
final class HostProviders {

    private HostProviders() {
    }

    static void register() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("storage"));
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }
}
