/*
 * Stand-in for the ID-card SDK (not served): the events of a scan in the caller's own view, which
 * the caller implements.
 */
package dalravex.engine;

import dalravex.exocrengine.EXIDCardResult;

public interface ViewEvent {
    void onCameraDenied();

    void onCardDetected(EXIDCardResult result);

    void onRecoErrorWithWrongSide();

    void onLightChanged(float light);

    void onTimeOut();

    void onBack();

    void onPauseRecognize();

    void refreshScanViewByRecoContnueWithSide(boolean isFront);
}
