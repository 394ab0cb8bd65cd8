/*
 * Stand-in for the ID-card SDK's native OCR engine (not served, and native): it takes the image
 * extraction settings and reports them in the log, the only trace a native engine leaves here.
 */
package dalravex.exocrengine;

import android.util.Log;

public class DALRAVEXEngine {
    public static void nativeSetExtractImageMode2(int mode, int margin) {
        Log.d("DALRAVEXEngine", "extract image mode " + mode + ", margin " + margin);
    }
}
