package org.syvarel.hybridx;

class UnusedStub {}
