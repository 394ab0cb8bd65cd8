/*
 * Declares a bridge module that adds no members to BaseModule.
 */
package org.syvarel.hybridx.bridge;

public class DeviceManager extends BaseModule {
}
