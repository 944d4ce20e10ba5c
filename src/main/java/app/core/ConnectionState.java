/*
 * The VPN connection state: the first three are what the tile shows (by ordinal), the last is the
 * tunnel plugin's own stopped state.
 */
package app.core;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    V2RAY_DISCONNECTED
}
