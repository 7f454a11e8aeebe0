package one.cricket.app.player;

import java.io.Serializable;

/**
 * An upcoming or recent match in a player's details; PlayerDetails only keeps lists of them.
 */
class MatchSummary implements Serializable {
}
