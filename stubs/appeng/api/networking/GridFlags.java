// Stand-in for AE2's GridFlags: node properties (needs a channel; carries dense channel capacity).
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL,
    DENSE_CAPACITY
}
