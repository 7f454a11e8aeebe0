/*
 * Match moments for contextual ads: milestones, a wicket, and innings or drinks breaks.
 */
package com.dordelor.ads.contextual;

public enum ContextualAdEventType {
    TEAM_MILESTONE,
    PLAYER_MILESTONE,
    PLAYER_WICKET,
    INNINGS_BREAK,
    DRINKS_BREAK;
}
