package org.syvarel.hybridx.bridge;

class EmptyModuleA {
}
