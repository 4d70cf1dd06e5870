// Stand-in for AE2's ChannelMode: how many channels a grid carries.
package appeng.api.networking.pathing;

public enum ChannelMode {
    DEFAULT,
    INFINITE
}
