/*
 * Declares an empty package-private class with no members.
 */
package org.syvarel.hybridx.bridge;

class EmptyModuleB {
}
