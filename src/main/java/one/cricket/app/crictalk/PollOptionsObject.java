/*
 * Holds one poll option: its map key, display text and vote count.
 */
package one.cricket.app.crictalk;

class PollOptionsObject
{
    String optionId, optionText;
    int votes;
}
