/*
 * Stand-in for the ID-card SDK (not served): a recognition result. Only the standardised card
 * image is read by the app.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;

public class EXIDCardResult {
    public Bitmap stdCardIm;
}
