// Stand-in for the path helper of play-services-wearable: the path of a named child of a directory.
package com.google.android.gms.internal.wearable;

import java.io.File;

public final class ChildPaths {

    public static String join(String separator, File directory, String name) {
        return directory.getPath() + separator + name;
    }
}
