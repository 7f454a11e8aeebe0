/*
 * Turns a list of Commentary records into RecyclerView rows of eleven kinds: balls, over
 * summaries, new or debut players, team and player milestones, plain text, dismissals, chase
 * targets, innings breaks and inline ads. getItemViewType picks a kind from each record's adFlag
 * and trimmed commentaryId, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder asks for the kind again and fills that holder's views from the record. The
 * matchType and seriesType set through setMatchAndSeriesTypes are shared by every bind: they
 * choose ball labels, over headings and career labels, and they travel as extras when a tap opens
 * PlayerProfileActivity. They must be set before the first row is bound, because binding calls
 * matchType.equals.
 */
package one.cricket.app.commentary;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;

import java.util.ArrayList;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.live.RecentAdapter;
import one.cricket.app.player.PlayerProfileActivity;

/**
 * Each view-type constant below maps to one holder class in onCreateViewHolder and one case in
 * onBindViewHolder, so adding a kind means touching getItemViewType and both switches.
 */
public class CommentaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used to inflate layouts, resolve theme attributes, load drawables and start the profile
     * activity.
     */
    private Context context;
    /**
     * Raw list; every read casts the element to Commentary, so any other element type fails with a
     * ClassCastException when it is counted, typed or bound.
     */
    private ArrayList items;
    private MyApplication app;
    /**
     * Holds only the most recently created ad holder; each ad row still gets its own holder.
     */
    private InlineBannerAdHolder bannerHolder;
    /**
     * Both stay null until setMatchAndSeriesTypes runs; they are compared with equals during
     * binding and copied into profile intents.
     */
    private String matchType, seriesType;
    /**
     * These are final fields with constant initializers, so they count as constant expressions and
     * can serve as case labels; dropping final would stop the switch statements from compiling.
     */
    final int viewTypeBall = 1;
    final int viewTypeOver=2;
    final int viewTypeNewBowler=3;
    final int viewTypeTeamMilestone=4;
    final int viewTypePlayerMilestone=5;
    final int viewTypePlainText=6;
    final int viewTypeDismissal=7;
    final int viewTypeChase=8;
    final int viewTypeInningsOver=9;
    final int viewTypeDebut=10;
    final int viewTypeAd=11;


    /**
     * Splits on a literal dot (the regex escape is needed because a bare dot matches any
     * character), so "1.4.W" gives ["1", "4", "W"]; trailing empty pieces are dropped by
     * String.split and an empty input gives a single empty element.
     */
    private ArrayList toSegments(String form) {
        String[] split = form.split("\\.");
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < split.length; i++) {
            arrayList.add(split[i]);
        }
        return arrayList;
    }

    /**
     * Match and series types are not taken here; setMatchAndSeriesTypes has to follow before the
     * list is shown.
     */
    public CommentaryAdapter(Context context, ArrayList items, MyApplication app) {
        this.context = context;
        this.items = items;
        this.app = app;
    }

    /**
     * Takes the last path segment and keeps the part before its first dot, so "a/b/123.png" gives
     * "123" and a URL with no slash or dot comes back whole; an empty string gives an empty id.
     */
    private String getPlayerIdFromUrl(String url) {
        String[] pathParts = url.split("/");
        String[] nameParts = pathParts[pathParts.length - 1].split("\\.");
        return nameParts[0];
    }

    private Context getContext() {
        return context;
    }

    /**
     * Opens the profile as player_type "1" and uses commentary.detail as the team key; the View
     * argument is not read.
     */
    private void openPlayerProfile(String playerID, Commentary commentary, View view) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", playerID);
        intent.putExtra("player_type", "1");
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchType);
        intent.putExtra("team_fkey", commentary.detail);
        context.startActivity(intent);
    }

    /**
     * Sends the record's batterName, not a parsed URL id, as player_id, with player_type fixed at
     * "1".
     */
    private void openCommentaryPlayerProfile(Commentary commentary, View v) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", commentary.batterName);
        intent.putExtra("player_type", "1");
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchType);
        intent.putExtra("team_fkey", commentary.detail);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as openCommentaryPlayerProfile: batterName as player_id, type "1" and
     * detail as team key.
     */
    private void openDismissalPlayerProfile(Commentary commentary, View v) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", commentary.batterName);
        intent.putExtra("player_type", "1");
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchType);
        intent.putExtra("team_fkey", commentary.detail);
        context.startActivity(intent);
    }

    /**
     * Same as openPlayerProfile except that player_type comes from the caller: "1" on the batting
     * path, "0" on the bowling path in the bind code.
     */
    private void openProfileOfType(String playerID, String type, Commentary commentary, View v) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", playerID);
        intent.putExtra("player_type", type);
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchType);
        intent.putExtra("team_fkey", commentary.detail);
        context.startActivity(intent);
    }

    /**
     * Used for taps on the player image; the extras match openProfileOfType exactly.
     */
    private void openProfileOfTypeFromImage(String playerID, String type, Commentary commentary, View v) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", playerID);
        intent.putExtra("player_type", type);
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchType);
        intent.putExtra("team_fkey", commentary.detail);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // One row per list element, ads included, because ads sit in the same list flagged by
        // adFlag.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad flag is tested first, so an ad record is shown as an ad whatever its commentaryId
        // says.
        if (((Commentary) items.get(position)).adFlag){
            return viewTypeAd;
        }
        // Ids are trimmed before comparing, so " b " still counts as a ball row; a null
        // commentaryId would throw here.
        if ((((Commentary) items.get(position)).commentaryId.trim().equals("b"))) {
            return viewTypeBall;
        } else if (((Commentary) items.get(position)).commentaryId.trim().equals("o")) {
            return viewTypeOver;
        }
        // A new player without any matches played is shown as a debut
        else if (((Commentary) items.get(position)).commentaryId.trim().equals("ps") &&
                (((Commentary) items.get(position)).rateText.equals("") ||
                        ((Commentary) items.get(position)).rateText.equals("0"))) {
            // This test must stay ahead of the plain "ps" test below, or every "ps" record would
            // become a new-bowler row. For example, rateText "0" gives the debut layout, while
            // rateText "12" falls through to viewTypeNewBowler.
            return viewTypeDebut;
        }
        else if (((Commentary) items.get(position)).commentaryId.trim().equals("ps")) {
            return viewTypeNewBowler;
        } else if (((Commentary) items.get(position)).commentaryId.trim().equals("tm")) {
            return viewTypeTeamMilestone;
        }
        else if (((Commentary) items.get(position)).commentaryId.trim().equals("pm")) {
            return viewTypePlayerMilestone;
        } else if (((Commentary) items.get(position)).commentaryId.trim().equals("t")) {
            return viewTypePlainText;
        } else if (((Commentary) items.get(position)).commentaryId.trim().equals("w")) {
            return viewTypeDismissal;
        }else if (((Commentary) items.get(position)).commentaryId.trim().equals("tc")) {
            return viewTypeChase;
        }else if (((Commentary) items.get(position)).commentaryId.trim().equals("ic")) {
            return viewTypeInningsOver;
        }
        // Unknown ids get the base adapter's default type 0, which onCreateViewHolder serves
        // through its default branch and onBindViewHolder leaves unfilled.
        return super.getItemViewType(position);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the record rather than read from the holder, so it has
        // to agree with the type used when the holder was created, or the casts below fail.
        switch (getItemViewType(position)) {
            case viewTypeBall:
                CommentaryBallTypeHolder ballTypeHolder = (CommentaryBallTypeHolder) holder;
                Commentary commentary = (Commentary) items.get(position);
                // The raw timeText is shown unless matchType is "4", in which case
                // StaticHelper.toBallCount rewrites it and " b" is appended.
                String battingTeamFkey = commentary.timeText;
                if (matchType.equals("4")) {
                    battingTeamFkey = "" + StaticHelper.toBallCount(commentary.timeText, true)+" b";
                }
                ballTypeHolder.overText.setText(battingTeamFkey);
                ballTypeHolder.resultText.setText(commentary.ballText);
                // Title and subtitle are parsed as HTML, so markup in them is rendered rather than
                // shown as text.
                ballTypeHolder.titleText.setText(Html.fromHtml(commentary.title));
                ballTypeHolder.descriptionText.setText(Html.fromHtml(commentary.subtitle));

                // One TypedValue is reused for every attribute lookup in this case; each
                // resolveAttribute overwrites its data before it is read.
                TypedValue typedValueTxt=new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.iplTextColor,typedValueTxt,true);


                // The same filled-circle drawable gets a tint that depends on the ball: the danger
                // colour for a wicket, the primary colour for a four and the success colour for a
                // six.
                Drawable filledCircleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.filled_circle);
                if (commentary.ballText.trim().equals("W")) {
                    // White is only a fallback: when the drawable loads, the text colour is
                    // replaced at once by default_side_background, so white stays only if
                    // getDrawable returned null.
                    ballTypeHolder.resultText.setTextColor(Color.parseColor("#ffffff"));
                    if (filledCircleDrawable != null) {
                        getContext().getTheme().resolveAttribute(R.attr.dangerColour,typedValueTxt,true);
                        int color=typedValueTxt.data;
                        filledCircleDrawable.setTint(color);
                        ballTypeHolder.resultText.setBackground(filledCircleDrawable);
                        getContext().getTheme().resolveAttribute(R.attr.default_side_background,typedValueTxt,true);
                        int sidebarColor=typedValueTxt.data;
                        ballTypeHolder.resultText.setTextColor(sidebarColor);
                    }
                } else if (commentary.ballText.trim().equals("6") || commentary.ballText.trim().equals("4")) {

                    ballTypeHolder.resultText.setTextColor(Color.parseColor("#ffffff"));
                    if (commentary.ballText.trim().equals("4")){
                        if (filledCircleDrawable != null) {
                            getContext().getTheme().resolveAttribute(R.attr.primarycolour,typedValueTxt,true);
                            int color=typedValueTxt.data;
                            filledCircleDrawable.setTint(color);
                            ballTypeHolder.resultText.setBackground(filledCircleDrawable);

                            getContext().getTheme().resolveAttribute(R.attr.default_side_background,typedValueTxt,true);
                            int sidebarColor=typedValueTxt.data;
                            ballTypeHolder.resultText.setTextColor(sidebarColor);
                        }
                    }else {
                        if (filledCircleDrawable != null) {
                            getContext().getTheme().resolveAttribute(R.attr.successColour,typedValueTxt,true);
                            int color=typedValueTxt.data;
                            filledCircleDrawable.setTint(color);
                            ballTypeHolder.resultText.setBackground(filledCircleDrawable);

                            getContext().getTheme().resolveAttribute(R.attr.default_side_background,typedValueTxt,true);
                            int sidebarColor=typedValueTxt.data;
                            ballTypeHolder.resultText.setTextColor(sidebarColor);
                        }
                    }


                } else {
                    // Every other ball result, such as "0", "1" or "2", gets an outlined circle
                    // and secondary side colouring, so this black is overwritten a few lines
                    // later.
                    ballTypeHolder.resultText.setTextColor(Color.parseColor("#000000"));
                    // The outlined circle is a theme attribute read from the AppTheme style
                    // resource rather than from the context's current theme; if the attribute is
                    // absent, getResourceId yields 0.
                    int[] attrsCB = {R.attr.outline_filled_semi_rounded_circle};
                    TypedArray tacb = getContext().getTheme()
                            .obtainStyledAttributes(R.style.AppTheme, attrsCB);
                    int drawableResCB = tacb.getResourceId(0, 0);

                    Drawable outlinedCircle = ContextCompat
                            .getDrawable(getContext(), drawableResCB);
                    // The TypedArray has to be recycled once the resource id has been read; the
                    // drawable is already loaded by then.
                    tacb.recycle();

                    ballTypeHolder.resultText.setBackground(outlinedCircle);

                    getContext().getTheme().resolveAttribute(R.attr.default_side_backgroundSecondary,typedValueTxt,true);
                    int sidebarTxtColor=typedValueTxt.data;
                    ballTypeHolder.resultText.setTextColor(sidebarTxtColor);
                    // For a dot ball the trimmed "0" is written, so padding around it is dropped;
                    // other values are written exactly as they arrived, untrimmed.
                    if (commentary.ballText.trim().equals("0")) {
                        ballTypeHolder.resultText.setText("0");
                    } else {
                        ballTypeHolder.resultText.setText(commentary.ballText);
                    }

                }
                break;
            case viewTypeOver:
                CommentaryOverTypeHolder overTypeHolder = (CommentaryOverTypeHolder) holder;

                Commentary commentaryOver = (Commentary) items.get(position);
                // Over rows reuse Commentary fields under other names: overText fills the team
                // name, imageUrl the score and teamName the runs line.
                overTypeHolder.teamNameText.setText(commentaryOver.overText);
                overTypeHolder.scoreText.setText(commentaryOver.imageUrl);
                // With matchType "4" the heading counts fives with an English ordinal suffix, so
                // "2" shows "2nd  FIVE" and "5" shows "5th  FIVE"; other match types show "OVER "
                // followed by the number.
                if (matchType.equals("4")) {

                    if (commentaryOver.timeText.equals("1")) {
                        overTypeHolder.overText.setText(commentaryOver.timeText + "st " + " FIVE");
                    } else if (commentaryOver.timeText.equals("2")) {
                        overTypeHolder.overText.setText(commentaryOver.timeText + "nd " + " FIVE");
                    } else if (commentaryOver.timeText.equals("3")) {
                        overTypeHolder.overText.setText(commentaryOver.timeText + "rd " + " FIVE");
                    } else {
                        overTypeHolder.overText.setText(commentaryOver.timeText + "th " + " FIVE");
                    }
                } else {
                    overTypeHolder.overText.setText("OVER " + commentaryOver.timeText);
                }

                // The runs text shows teamName followed by " Runs", for example "12" becomes "12
                // Runs".
                overTypeHolder.runsText.setText(commentaryOver.teamName + " Runs");

                // Each of the four player fields is skipped when it is empty or the literal text
                // "null"; a skipped view is not cleared, so it keeps whatever text the recycled
                // holder last held. These isEmpty calls assume the fields are non-null.
                if (!commentaryOver.playerImage.isEmpty()) {
                    if (!commentaryOver.playerImage.equals("null")) {
                        overTypeHolder.firstPlayerText.setText(commentaryOver.playerImage);
                    }
                }
                if (!commentaryOver.runsText.isEmpty()) {
                    if (!commentaryOver.runsText.equals("null")) {
                        overTypeHolder.secondPlayerText.setText(commentaryOver.runsText);
                    }
                }
                if (!commentaryOver.teamImage.isEmpty()) {
                    if (!commentaryOver.teamImage.equals("null")) {
                        overTypeHolder.firstPlayerScoreText.setText(commentaryOver.teamImage);
                    }
                }
                if (!commentaryOver.wicketText.isEmpty()) {
                    if (!commentaryOver.wicketText.equals("null")) {
                        overTypeHolder.secondPlayerScoreText.setText(commentaryOver.wicketText);
                    }
                }

                // Only the recent-balls string is null-checked before use; it is split on dots by
                // toSegments, and a new RecentAdapter is attached on every bind.
                if (commentaryOver.playerName != null) {
                    if (!commentaryOver.playerName.equals("null")) {

                        RecentAdapter recentAdapter;
                        recentAdapter = new RecentAdapter(getContext(),
                                toSegments(commentaryOver.playerName), matchType);
                        overTypeHolder.recentBallsList.setAdapter(recentAdapter);

                    }
                }
                break;
            case viewTypeNewBowler:
                CommentaryNewBatsmanBowlerType newBatsmanBowlerType
                        = (CommentaryNewBatsmanBowlerType) holder;
                Commentary commentaryNewBatsmanBowler = (Commentary) items.get(position);

                // The player id is the file name of the image URL held in valueText, the same id
                // used for the profile taps further down.
                String playerIDBowler = getPlayerIdFromUrl(commentaryNewBatsmanBowler.valueText);


                // ballsText gets " yrs" appended, so "27" shows as "27 yrs".
                newBatsmanBowlerType.ageText.setText(commentaryNewBatsmanBowler.ballsText + " yrs");
                newBatsmanBowlerType.nameText.setText(commentaryNewBatsmanBowler.playerId);

                // Slashes are turned into dashes, so "a/b" shows as "a-b"; an empty result leaves
                // the span view untouched, as do the empty checks on extraText and rateText below.
                String noBallArtifacts = commentaryNewBatsmanBowler.batterImage.replace("/", "-");
                if (!noBallArtifacts.equals("")) {
                    newBatsmanBowlerType.careerSpanText.setText(noBallArtifacts);
                }
                if (!commentaryNewBatsmanBowler.extraText.equals("")) {
                    newBatsmanBowlerType.statText.setText(commentaryNewBatsmanBowler.extraText);
                }

                if (!commentaryNewBatsmanBowler.rateText.equals("")) {
                    newBatsmanBowlerType.matchesText.setText(commentaryNewBatsmanBowler.rateText);
                }

                // With a CDN base configured, the image URL is rebuilt from the parsed id;
                // otherwise the raw valueText URL is loaded as is.
                if (app.hasCdnBaseUrl()) {
                    newBatsmanBowlerType.playerImage.setImageURI(app.getPlayerImageUrl(playerIDBowler, false));
                } else {
                    newBatsmanBowlerType.playerImage.setImageURI(commentaryNewBatsmanBowler.valueText);
                }

                // The team logo and both gradient colours are looked up by team key (detail);
                // Color.parseColor throws IllegalArgumentException if a returned colour string
                // cannot be parsed.
                newBatsmanBowlerType.teamImage.setImageURI(app.getTeamImageUrl(commentaryNewBatsmanBowler.detail));
                int[] colorsBowler = {
                        Color.parseColor(app.getTeamDownColour(commentaryNewBatsmanBowler.detail)),
                        Color.parseColor(app.getTeamUpColor(commentaryNewBatsmanBowler.detail))
                };
                // The gradient runs from the team's down colour at bottom-left to its up colour at
                // top-right, with square corners.
                GradientDrawable gdBowler = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR, colorsBowler);
                gdBowler.setCornerRadius(0f);

                newBatsmanBowlerType.teamBackground.setBackground(gdBowler);

                // The career label depends on matchType and, for "0" and "3", on seriesType.
                // Unlisted series fall to the last else of each group, and a matchType outside "0"
                // to "4" leaves the label as the layout or the last bind set it.
                if (matchType.equals("1")) {
                    newBatsmanBowlerType.careerLabelText.setText("ODI Career");
                } else if (matchType.equals("0")) {
                    // This nested chain needs seriesType to be non-null whenever matchType is "0";
                    // the same holds for "3".
                    if (seriesType.equals("5")) {
                        newBatsmanBowlerType.careerLabelText.setText("IPL Carrer");
                    } else if (seriesType.equals("7")) {
                        newBatsmanBowlerType.careerLabelText.setText("CPL Carrer");
                    } else if (seriesType.equals("6")) {
                        newBatsmanBowlerType.careerLabelText.setText("BBL Carrer");
                    } else if (seriesType.equals("8")) {
                        newBatsmanBowlerType.careerLabelText.setText("NPL Carrer");
                    }
                    else if (seriesType.equals("9")) {
                        newBatsmanBowlerType.careerLabelText.setText("BPL Carrer");
                    }else if (seriesType.equals("10")) {
                        newBatsmanBowlerType.careerLabelText.setText("Abu Dhabi Carrer");
                    }else if (seriesType.equals("11")) {
                        newBatsmanBowlerType.careerLabelText.setText("PSL Carrer");
                    }else if (seriesType.equals("12")) {
                        newBatsmanBowlerType.careerLabelText.setText("QPL");
                    }else if (seriesType.equals("16")) {
                        newBatsmanBowlerType.careerLabelText.setText("TNPL");
                    }else if (seriesType.equals("17")) {
                        newBatsmanBowlerType.careerLabelText.setText("KPL");
                    }
                    else {
                        newBatsmanBowlerType.careerLabelText.setText("T20I Career");
                    }
                } else if (matchType.equals("2")) {
                    newBatsmanBowlerType.careerLabelText.setText("Test Career");
                } else if (matchType.equals("3")) {
                    if (seriesType.equals("10")) {
                        newBatsmanBowlerType.careerLabelText.setText("Abu Dhabi Carrer");
                    } else if (seriesType.equals("14")) {
                        newBatsmanBowlerType.careerLabelText.setText("VPL");
                    } else if (seriesType.equals("15")) {
                        newBatsmanBowlerType.careerLabelText.setText("D. T10");
                    } else {

                        newBatsmanBowlerType.careerLabelText.setText("T10 Career");
                    }
                } else if (matchType.equals("4")) {
                    newBatsmanBowlerType.careerLabelText.setText("The Hundred");
                }

                // Starts as "0" on the bowling path and changes to "1" only when scoreText is "1";
                // the chosen value becomes the profile's player_type.
                String playerType = "0";
                // scoreText "1" picks the batting labels (runs, strike rate) and the bat icon; any
                // other value, empty included, picks the bowling labels (wickets, economy) and the
                // ball icon.
                if (commentaryNewBatsmanBowler.scoreText.equals("1")) {
                    newBatsmanBowlerType.statLabelText.setText(getContext().getString(R.string.fp_runs));
                    newBatsmanBowlerType.rateLabelText.setText(getContext().getString(R.string.strike_rate));
                    newBatsmanBowlerType.headingText.setText("New batsman on crease");
                    newBatsmanBowlerType.roleIcon.setImageResource(R.drawable.ic_bat_performance);
                    playerType = "1";
                } else {
                    newBatsmanBowlerType.statLabelText.setText(getContext().getString(R.string.fp_wkts));
                    newBatsmanBowlerType.rateLabelText.setText("ECON");
                    newBatsmanBowlerType.headingText.setText("New bowling spell");
                    newBatsmanBowlerType.roleIcon.setImageResource(R.drawable.ic_ball_purple);
                }

                try {
                    // nonStrikerName is read as a ranking number: "7" shows "ICC #7" with the
                    // role, while "0", a negative number, an empty string or any non-numeric text
                    // hides the rank row, the last two by way of the catch.
                    if (Integer.parseInt(commentaryNewBatsmanBowler.nonStrikerName) > 0) {
                        newBatsmanBowlerType.rankLayout.setVisibility(View.VISIBLE);
                        if (commentaryNewBatsmanBowler.scoreText.equals("1")) {
                            newBatsmanBowlerType.rankText.setText("ICC #" + commentaryNewBatsmanBowler.nonStrikerName + " (Batsman)");
                        } else {
                            newBatsmanBowlerType.rankText.setText("ICC #" + commentaryNewBatsmanBowler.nonStrikerName + " (Bowler)");
                        }
                    } else {
                        newBatsmanBowlerType.rankText.setText("");
                        newBatsmanBowlerType.rankLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                    newBatsmanBowlerType.rankText.setText("");
                    newBatsmanBowlerType.rankLayout.setVisibility(View.GONE);

                }
                try {
                    // "%2.2f" pads to width 2 with two decimals, so "34.5" becomes "34.50". It
                    // uses the default locale, so the decimal separator can differ, and if the
                    // second parse fails the average is already set while the rate keeps its old
                    // text.
                    String runs = String.format("%2.2f",
                            Double.parseDouble(commentaryNewBatsmanBowler.statusText));

                    newBatsmanBowlerType.averageText.setText(runs);
                    String strikeRate = String.format("%2.2f",
                            Double.parseDouble(commentaryNewBatsmanBowler.milestone));
                    newBatsmanBowlerType.rateText.setText(strikeRate);
                } catch (Exception ignored) {

                }


                // A copy is needed because playerType is reassigned above, and a lambda can only
                // capture an effectively final local.
                String finalPlayerType = playerType;
                newBatsmanBowlerType.nameText.setOnClickListener(v -> openProfileOfType(playerIDBowler,
                        finalPlayerType, commentaryNewBatsmanBowler,v));

                newBatsmanBowlerType.playerImage.setOnClickListener(v -> openProfileOfTypeFromImage(
                        playerIDBowler, finalPlayerType, commentaryNewBatsmanBowler,v));
                break;
            // The ad object is passed straight to this row's banner holder.
            case viewTypeAd:
                // The cast holds because onCreateViewHolder returns an InlineBannerAdHolder for
                // viewTypeAd.
                InlineBannerAdHolder bannerAdHolder = (InlineBannerAdHolder) holder;
                bannerAdHolder.bind(((Commentary) items.get(position)).inlineAd);
                break;
            case viewTypeTeamMilestone:
                CommentaryTeamMilestoneTypeHolder teamMilestoneTypeHolder =
                        (CommentaryTeamMilestoneTypeHolder) holder;
                Commentary commentaryTeamMilestone = (Commentary) items.get(position);
                // API 24 and later get the left_arc and right_arc drawables; earlier versions get
                // the _older variants.
                if (Build.VERSION.SDK_INT >= 24) {
                    teamMilestoneTypeHolder.leftArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.left_arc));
                    teamMilestoneTypeHolder.rightArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.right_arc));
                }else {
                    teamMilestoneTypeHolder.leftArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.left_arc_older));
                    teamMilestoneTypeHolder.rightArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.right_arc_older));
                }

                // playerId fills the name, imageUrl the score, text the message (parsed as HTML)
                // and labelText is loaded as the team image URL.
                teamMilestoneTypeHolder.nameText.setText(commentaryTeamMilestone.playerId);
                teamMilestoneTypeHolder.scoreText.setText(commentaryTeamMilestone.imageUrl);
                teamMilestoneTypeHolder.messageText.setText(Html.fromHtml(commentaryTeamMilestone.text));
                teamMilestoneTypeHolder.teamImage.setImageURI(commentaryTeamMilestone.labelText);
                // Gradient color for team
                if ((commentaryTeamMilestone.detail != null)) {
                    // The gradient is replaced only for a non-empty team key; otherwise the
                    // background from the layout or a previous bind stays.
                    if (!commentaryTeamMilestone.detail.equals("")) {
                        // The gradient's start colour is the team's down colour and its end is a
                        // fixed colour, not the team's up colour.
                        int[] teamColors = {
                                Color.parseColor(app.getTeamDownColour(commentaryTeamMilestone.detail)),
                                Color.parseColor("#5A44CA")
                        };
                        GradientDrawable gdTeam = new GradientDrawable(
                                GradientDrawable.Orientation.BL_TR, teamColors);
                        gdTeam.setCornerRadius(0f);

                        teamMilestoneTypeHolder.teamBackground.setBackground(gdTeam);
                    }
                }

                // A diagonal two-stop gradient from (0,0) to (130,130) pixels, clamped beyond
                // those ends; it is set on the text paint, so the score text is drawn with it.
                Shader textShader = new LinearGradient(0, 0, 130, 130,
                        new int[]{
                                Color.parseColor("#E6C870"),
                                Color.parseColor("#FDF3AC")
                        },
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                teamMilestoneTypeHolder.scoreText.getPaint().setShader(textShader);
                break;
            case viewTypePlayerMilestone:
                CommentaryPlayerMilestoneTypeHolder playerMilestoneHolder =
                        (CommentaryPlayerMilestoneTypeHolder) holder;
                Commentary commentaryPlayerMilestone = (Commentary) items.get(position);

                // Same API 24 split for the arc drawables as in the team milestone row.
                if (Build.VERSION.SDK_INT >= 24) {
                    playerMilestoneHolder.leftArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.left_arc));
                    playerMilestoneHolder.rightArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.right_arc));
                }else {
                    playerMilestoneHolder.leftArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.left_arc_older));
                    playerMilestoneHolder.rightArc
                            .setBackground(ContextCompat.getDrawable(context, R.drawable.right_arc_older));
                }

                playerMilestoneHolder.scoreText.setText(commentaryPlayerMilestone.imageUrl);

                // An empty message hides the view; a non-empty one makes it visible again, which
                // matters because the holder may have been hidden by an earlier bind.
                if (commentaryPlayerMilestone.text.equals("")) {
                    playerMilestoneHolder.messageText.setVisibility(View.GONE);
                } else {
                    playerMilestoneHolder.messageText.setVisibility(View.VISIBLE);
                    playerMilestoneHolder.messageText.setText(Html.fromHtml(commentaryPlayerMilestone.text));
                }

                playerMilestoneHolder.nameText.setText(commentaryPlayerMilestone.playerId);
                // The milestone image comes from valueText, while the player id and the fallback
                // photo come from labelText.
                playerMilestoneHolder.milestoneImage.setImageURI(commentaryPlayerMilestone.valueText);

                // Same rule as the team row: the gradient runs from the team's down colour to the
                // fixed colour, and only when detail is non-empty.
                if ((commentaryPlayerMilestone.detail != null)) {
                    if (!commentaryPlayerMilestone.detail.equals("")) {
                        int[] teamColors = {
                                Color.parseColor(app.getTeamDownColour(commentaryPlayerMilestone.detail)),
                                Color.parseColor("#5A44CA")
                        };
                        GradientDrawable gdTeam = new GradientDrawable(
                                GradientDrawable.Orientation.BL_TR, teamColors);
                        gdTeam.setCornerRadius(0f);

                        playerMilestoneHolder.teamBackground.setBackground(gdTeam);
                    }
                }
                // The id is the file name in labelText, so "x/456.jpg" gives "456".
                String playerIDPlayerMilestone = getPlayerIdFromUrl(commentaryPlayerMilestone.labelText);

                if (app.hasCdnBaseUrl()) {
                    playerMilestoneHolder.playerImage.setImageURI(app.getPlayerImageUrl(playerIDPlayerMilestone,
                            false));
                } else {
                    playerMilestoneHolder.playerImage.setImageURI(commentaryPlayerMilestone.labelText);
                }

                // The image tap builds the same extras as openPlayerProfile does for the name tap:
                // parsed id, type "1", series and match types, and detail as team key.
                playerMilestoneHolder.playerImage.setOnClickListener(v -> {
                    Intent intent = new Intent(context, PlayerProfileActivity.class);
                    intent.putExtra("player_id", playerIDPlayerMilestone);
                    intent.putExtra("player_type", "1");
                    intent.putExtra("series_type", seriesType);
                    intent.putExtra("match_type", matchType);
                    intent.putExtra("team_fkey", commentaryPlayerMilestone.detail);
                    context.startActivity(intent);
                });
                playerMilestoneHolder.nameText.setOnClickListener(view -> {
                    openPlayerProfile(playerIDPlayerMilestone, commentaryPlayerMilestone, view);
                });
                Shader textShaderPlayer = new LinearGradient(0, 0, 130, 130,
                        new int[]{
                                Color.parseColor("#E6C870"),
                                Color.parseColor("#FDF3AC")
                        },
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                playerMilestoneHolder.scoreText.getPaint().setShader(textShaderPlayer);
                break;
            case viewTypeDebut:
                CommentaryDebutBatsmanBowlerType d
                        = (CommentaryDebutBatsmanBowlerType) holder;
                Commentary cd = (Commentary) items.get(position);

                // The debut row fills the same fields as the new-player row, except that the
                // career-span, stat, match-count and average texts are not written.
                String playerIDd = getPlayerIdFromUrl(cd.valueText);


                d.ageText.setText(cd.ballsText + " yrs");
                d.nameText.setText(cd.playerId);


                // CDN URL from the parsed id when a base is configured, otherwise the raw
                // valueText URL.
                if (app.hasCdnBaseUrl()) {
                    d.playerImage.setImageURI(app.getPlayerImageUrl(playerIDd, false));
                } else {
                    d.playerImage.setImageURI(cd.valueText);
                }

                d.teamImage.setImageURI(app.getTeamImageUrl(cd.detail));
                int[] colorsD = {
                        Color.parseColor(app.getTeamDownColour(cd.detail)),
                        Color.parseColor(app.getTeamUpColor(cd.detail))
                };
                GradientDrawable gdD = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR, colorsD);
                gdD.setCornerRadius(0f);

                d.teamBackground.setBackground(gdD);

                // Follows the new-player chain, with series "11" checked earlier in the "0" group;
                // for the listed series the results are the same.
                if (matchType.equals("1")) {
                    d.careerLabelText.setText("ODI Career");
                } else if (matchType.equals("0")) {
                    if (seriesType.equals("5")) {
                        d.careerLabelText.setText("IPL Career");
                    } else if (seriesType.equals("11")) {
                        d.careerLabelText.setText("PSL Carrer");
                    } else if (seriesType.equals("7")) {
                        d.careerLabelText.setText("CPL Carrer");
                    } else if (seriesType.equals("6")) {
                        d.careerLabelText.setText("BBL Carrer");
                    } else if (seriesType.equals("8")) {
                        d.careerLabelText.setText("NPL Carrer");
                    }
                    else if (seriesType.equals("9")) {
                        d.careerLabelText.setText("BPL Carrer");
                    }else if (seriesType.equals("10")) {
                        d.careerLabelText.setText("Abu Dhabi Carrer");
                    }else if (seriesType.equals("12")) {
                        d.careerLabelText.setText("QPL");
                    }else if (seriesType.equals("16")) {
                        d.careerLabelText.setText("TNPL");
                    }else if (seriesType.equals("17")) {
                        d.careerLabelText.setText("KPL");
                    }
                    else {
                        d.careerLabelText.setText("T20I Career");
                    }
                } else if (matchType.equals("2")) {
                    d.careerLabelText.setText("Test Career");
                } else if (matchType.equals("3")) {
                    if (seriesType.equals("10")) {
                        d.careerLabelText.setText("Abu Dhabi Carrer");
                    } else if (seriesType.equals("14")) {
                        d.careerLabelText.setText("VPL");
                    } else if (seriesType.equals("15")) {
                        d.careerLabelText.setText("D. T10");
                    } else {

                        d.careerLabelText.setText("T10 Career");
                    }
                } else if (matchType.equals("4")) {
                    d.careerLabelText.setText("The Hundred");
                }

                // "1" for a batter and "0" otherwise, as in the new-player row; here only the
                // heading and icon change with it.
                String pType = "0";
                if (cd.scoreText.equals("1")) {

                    d.headingText.setText("New batsman on crease");
                    d.roleIcon.setImageResource(R.drawable.ic_bat_performance);
                    pType = "1";
                } else {

                    d.headingText.setText("New bowling spell");
                    d.roleIcon.setImageResource(R.drawable.ic_ball_purple);
                }

                try {
                    // A positive rank writes the text but never sets the rank layout visible, so
                    // it shows only if that layout is already visible; zero and parse failures
                    // hide it as before.
                    if (Integer.parseInt(cd.nonStrikerName) > 0) {
                        if (cd.scoreText.equals("1")) {
                            d.rankText.setText("ICC #" + cd.nonStrikerName + " (Batsman)");
                        } else {
                            d.rankText.setText("ICC #" + cd.nonStrikerName + " (Bowler)");
                        }
                    } else {
                        d.rankText.setText("");
                        d.rankLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                    d.rankText.setText("");
                    d.rankLayout.setVisibility(View.GONE);

                }


                // Effectively final copy of pType so that both click lambdas can capture it.
                String finalPlayerTypeDebut = pType;
                d.nameText.setOnClickListener(v -> openProfileOfType(playerIDd,
                        finalPlayerTypeDebut, cd,v));

                d.playerImage.setOnClickListener(v -> openProfileOfTypeFromImage(
                        playerIDd, finalPlayerTypeDebut, cd,v));
                break;
            case viewTypePlainText:
                CommentaryPlainTxtTypeHolder plainTxtTypeHolder =
                        (CommentaryPlainTxtTypeHolder) holder;
                Commentary commentar = (Commentary) items.get(position);

                // Plain-text rows show only the HTML-parsed text field.
                plainTxtTypeHolder.messageText.setText(Html.fromHtml(commentar.text));
                break;
            case viewTypeDismissal:
                CommentaryPlayerDismissal playerDismissal =
                        (CommentaryPlayerDismissal) holder;
                Commentary dismissal = (Commentary) items.get(position);

                // Dismissal rows map playerId to the name, bowlerName to the bowler line,
                // bowlerImage to the how-out text, imageUrl to the score and milestone to the
                // average.
                playerDismissal.nameText.setText(dismissal.playerId);
                playerDismissal.outByText.setText(dismissal.bowlerName);
                playerDismissal.howOutText.setText(dismissal.bowlerImage);

                // The image URL is always built through app.getPlayerImageUrl from batterName;
                // this row has no CDN check and no fallback URL.
                playerDismissal.playerImage.setImageURI(app.getPlayerImageUrl(dismissal.batterName, false));
                playerDismissal.scoreText.setText(dismissal.imageUrl);
                playerDismissal.averageText.setText(dismissal.milestone);

                // Both taps pass the whole record, and each opens a profile with batterName as the
                // player id.
                playerDismissal.nameText.setOnClickListener(v ->
                        openCommentaryPlayerProfile(dismissal, v));

                playerDismissal.playerImage.setOnClickListener(v -> openDismissalPlayerProfile(dismissal, v));
                break;
            case viewTypeChase:
                CommentaryTargerToChase chase = (CommentaryTargerToChase) holder;
                // Starts transparent, but both entries are overwritten below with the team's down
                // and up colours before the gradient is built.
                int[] teamInfoColor = {
                        Color.TRANSPARENT, Color.TRANSPARENT
                };
                Commentary commentaryChase = (Commentary) items.get(position);
                // extraInfo supplies the target text; detail is the team key for the logo and
                // colours.
                chase.teamImage.setImageURI(app.getTeamImageUrl(commentaryChase.detail));
                chase.nameText.setText(commentaryChase.playerId);
                chase.targetText.setText(commentaryChase.extraInfo);

                teamInfoColor[0] = Color.parseColor(app.getTeamDownColour(commentaryChase.detail));
                teamInfoColor[1] = Color.parseColor(app.getTeamUpColor(commentaryChase.detail));
                GradientDrawable gradientChase = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR, teamInfoColor);
                gradientChase.setCornerRadius(0f);

                chase.teamBackground.setBackground(gradientChase);
                // API 24 and later use one rounded white drawable for both badges; earlier
                // versions use a separate drawable for each badge.
                if (Build.VERSION.SDK_INT >= 24) {
                    chase.nameBadge.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.bg_anchor_size_white_with_rounded));
                    chase.targetBadge.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.bg_anchor_size_white_with_rounded));
                }else {
                    chase.nameBadge
                            .setBackground(ContextCompat
                                    .getDrawable(context, R.drawable.bg_chase_name_badge));
                    chase.targetBadge
                            .setBackground(ContextCompat
                                    .getDrawable(context, R.drawable.bg_chase_target_badge));
                }
                break;
            case viewTypeInningsOver:
                CommentaryTeamInningsOver over = (CommentaryTeamInningsOver) holder;
                int[] teamInfoColorInningOver = {
                        Color.TRANSPARENT, Color.TRANSPARENT
                };
                Commentary commentaryInningOver = (Commentary) items.get(position);
                over.inningsScoreText.setText(commentaryInningOver.secondText);
                // timeText is wrapped in brackets, so "20.0" shows "(20.0)".
                over.oversText.setText("(" + commentaryInningOver.timeText + ")");
                over.nameText.setText(commentaryInningOver.playerId);
                over.messageText.setText(commentaryInningOver.text);
                over.teamImage.setImageURI(app.getTeamImageUrl(commentaryInningOver.detail));
                // This row's own logo comes from its team key, while the other team's image is
                // loaded straight from the URL in thirdText.
                over.otherTeamImage.setImageURI(commentaryInningOver.thirdText);
                // firstText follows the "RRR: " prefix, and inningsText is followed by " innings
                // over".
                over.requiredRunRateText.setText("RRR: " + commentaryInningOver.firstText);
                over.inningsText.setText(commentaryInningOver.inningsText + " innings over");

                // The same down-to-up team gradient as the chase row, built after the texts are
                // set.
                teamInfoColorInningOver[0] = Color
                        .parseColor(app.getTeamDownColour(commentaryInningOver.detail));
                teamInfoColorInningOver[1] = Color
                        .parseColor(app.getTeamUpColor(commentaryInningOver.detail));
                GradientDrawable gradientInningOver = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR, teamInfoColorInningOver);
                gradientInningOver.setCornerRadius(0f);
                over.teamBackground.setBackground(gradientInningOver);


                // Same API 24 split for the two badges as in the chase row.
                if (Build.VERSION.SDK_INT >= 24) {
                    over.firstBadge.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.bg_anchor_size_white_with_rounded));
                    over.secondBadge.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.bg_anchor_size_white_with_rounded));
                }else {
                    over.firstBadge
                            .setBackground(ContextCompat
                                    .getDrawable(context, R.drawable.bg_chase_name_badge));
                    over.secondBadge
                            .setBackground(ContextCompat
                                    .getDrawable(context, R.drawable.bg_chase_target_badge));
                }
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The context's inflater is used, with parent passed and attachToRoot false, so each
        // layout gets parent-based layout params and RecyclerView attaches the view itself.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Every type returned by getItemViewType must be handled here with the holder class that
        // onBindViewHolder casts to.
        switch (viewType) {
            case viewTypeBall:
                View ballView = inflater
                        .inflate(R.layout.layout_ball_notification_with_teams, parent, false);
                // Ball rows use the ball notification layout, which the default branch below also
                // inflates.
                return new CommentaryBallTypeHolder(ballView);

            case viewTypeInningsOver:
                View inningsView = inflater
                        .inflate(R.layout.layout_innings_over, parent, false);
                return new CommentaryTeamInningsOver(inningsView);

            case viewTypeChase:
                View chaseView = inflater
                        .inflate(R.layout.item_comm_target_chase, parent, false);
                return new CommentaryTargerToChase(chaseView);

            case viewTypeOver:
                View overView = inflater
                        .inflate(R.layout.layout_over_notification_with_teams, parent, false);
                return new CommentaryOverTypeHolder(overView);

            case viewTypeNewBowler:
                View batsmanBowlerView = inflater
                        .inflate(R.layout.layout_new_batsman_bowler_comment, parent, false);
                return new CommentaryNewBatsmanBowlerType(batsmanBowlerView);

            case viewTypeTeamMilestone:
                View teamMilestone = inflater
                        .inflate(R.layout.layout_milestone_notification_with_teams,
                                parent, false);
                return new CommentaryTeamMilestoneTypeHolder(teamMilestone);

            case viewTypePlayerMilestone:
                View playerMilestone = inflater
                        .inflate(R.layout.layout_milestone_all_notification,
                                parent, false);
                return new CommentaryPlayerMilestoneTypeHolder(playerMilestone);

            case viewTypePlainText:
                View plainTxtType = inflater
                        .inflate(R.layout.layout_comment_plain_text_type,
                                parent, false);
                return new CommentaryPlainTxtTypeHolder(plainTxtType);

            case viewTypeDismissal:
                View playerDismissal = inflater
                        .inflate(R.layout.layout_milestone_player_wkt,
                                parent, false);
                return new CommentaryPlayerDismissal(playerDismissal);
            case viewTypeDebut:
                View batsmanBowlerViewDebut = inflater
                        .inflate(R.layout.layout_new_batsman_bowler_debut, parent, false);
                return new CommentaryDebutBatsmanBowlerType(batsmanBowlerViewDebut);

            case viewTypeAd:
                // The ad view is given RecyclerView layout params with a _24sdp top and bottom
                // margin. Each ad view gets its own InlineBannerAdHolder, and the latest one is
                // kept in bannerHolder.
                ViewGroup.LayoutParams rvParams;
                View bView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_inline_banner_holder, parent, false);
                rvParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RecyclerView.LayoutParams) rvParams).setMargins(
                        0,
                        getContext().getResources()
                                .getDimensionPixelSize(R.dimen._24sdp),
                        0,
                        getContext().getResources()
                                .getDimensionPixelSize(R.dimen._24sdp));
                bView.setLayoutParams(rvParams);
                bannerHolder = new InlineBannerAdHolder(bView);
                return bannerHolder;

            default:
                // Type 0 and any other unhandled type inflate the ball layout but wrap it in a
                // plain-text holder; onBindViewHolder has no case for these and leaves them
                // unbound.
                return new CommentaryPlainTxtTypeHolder((View) inflater
                        .inflate(R.layout.layout_ball_notification_with_teams, parent, false));
        }
    }

    /**
     * Must run before the first bind, since the ball, over, new-player and debut cases call
     * matchType.equals; set it again when the match changes.
     */
    public void setMatchAndSeriesTypes(String matchType, String seriesType) {
        this.matchType = matchType;
        this.seriesType = seriesType;
    }

    /**
     * Only replaces the list reference and calls no notify method, so the RecyclerView does not
     * redraw until the caller notifies it.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }


}
