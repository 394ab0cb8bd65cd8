package com.wellebex.armo.sdk.interfaces.event;

/** A network answer handed to a widget. */
public interface INetworkEvent {
}
