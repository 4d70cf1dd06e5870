// Stand-in for AE2's IPathingService: the grid's channel assignment.
package appeng.api.networking.pathing;

public interface IPathingService {
    ChannelMode getChannelMode();
}
