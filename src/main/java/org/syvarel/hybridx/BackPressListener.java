/*
 * Callback that HybridWebViewBridge.back() invokes when page script asks to go back.
 */
package org.syvarel.hybridx;

public interface BackPressListener {
    void onBack();
}
