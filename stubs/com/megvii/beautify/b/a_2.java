// Stand-in for the Megvii beautify SDK (com.megvii.beautify): a(context, rawRes) copies a raw
// resource to a file in the app's files folder and returns the file's path.
package com.megvii.beautify.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {
    public static String a(Context context, int rawRes) throws IOException {
        File file = new File(context.getFilesDir(), context.getResources().getResourceEntryName(rawRes));
        try (InputStream in = context.getResources().openRawResource(rawRes); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
