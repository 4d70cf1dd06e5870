// Stand-in for AE2's AECableType: the look of the cable a node host asks its neighbours to connect with.
package appeng.api.util;

public enum AECableType {
    NONE,
    GLASS,
    SMART,
    DENSE_SMART
}
