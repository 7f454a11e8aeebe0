package one.cricket.app.live;

/**
 * An empty abstract class that declares nothing beyond its own type.
 */
public abstract class LiveTeamBase {
}
