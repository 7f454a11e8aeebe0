package one.cricket.app.crictalk;

import java.util.ArrayList;

/**
 * One approved CricTalk post as CricTalkFragment reads it from the match's posts; for a poll, its options
 * and vote total, and the option this user picked ("" none, "`" still loading).
 */
class CricTalkObject
{
    String id, caption, type;
    int upvotes, downvotes, totalVotes;
    ArrayList<PollOptionsObject> options;
    String selectedOption="";
    CricTalkObject(String _id, String _caption, int _upvotes, int _downvotes, int _totalVotes, String _type, ArrayList<PollOptionsObject> _options)
    {
        id=_id;
        caption=_caption;
        upvotes=_upvotes;
        downvotes=_downvotes;
        totalVotes=_totalVotes;
        type=_type;
        options=_options;
    }
}
