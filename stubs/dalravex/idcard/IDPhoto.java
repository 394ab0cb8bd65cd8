/*
 * Stand-in for the ID-card SDK's still-photo recogniser (an OCR engine, not served). It reads no
 * text: a photo large enough to hold a readable card gives a result carrying the photo as the
 * standardised card image (856 x 540, the card's proportions); a smaller one is not recognised.
 */
package dalravex.idcard;

import android.graphics.Bitmap;

import dalravex.exocrengine.EXIDCardResult;

public class IDPhoto {
    static final int CARD_WIDTH = 856;
    static final int CARD_HEIGHT = 540;

    public EXIDCardResult photoRec(Bitmap photo) {
        if (photo == null || photo.getWidth() < CARD_WIDTH / 2 || photo.getHeight() < CARD_HEIGHT / 2) {
            return null;
        }
        EXIDCardResult result = new EXIDCardResult();
        result.stdCardIm = Bitmap.createScaledBitmap(photo, CARD_WIDTH, CARD_HEIGHT, true);
        return result;
    }
}
