package com.garredor.android.hammer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Under Robolectric no dex file lists the app's classes, so Sugar could not find its records.
 * This lists the classes in the class-path folders instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            list(new File(entry), "", names);
        }
        return names.toArray(new String[0]);
    }

    private static void list(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                list(files[i], prefix + name + ".", names);
            } else if (name.endsWith(".class")) {
                names.add(prefix + name.substring(0, name.length() - 6));
            }
        }
    }
}
