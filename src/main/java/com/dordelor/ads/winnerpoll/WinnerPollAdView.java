/*
 * Compound view showing a title, two team logos with their odds and a brand icon, inflated from
 * one layout. setOddsData reads exactly two team objects from a JSON array, derives dark and light
 * shades of each team colour, paints the odds container with a WinnerPollBgDrawable split in those
 * colours, and fills each team's logo and "name odds" text; loadImage fetches the logos through
 * Fresco.
 */
package com.dordelor.ads.winnerpoll;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dordelor.ads.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinnerPollAdView extends RelativeLayout {
    private View content;
    private TextView titleView;
    private SimpleDraweeView team1Logo;
    private SimpleDraweeView team2Logo;
    private TextView team1Odds;
    private TextView team2Odds;
    private RelativeLayout oddsContainer;
    private ImageView brandIcon;

    public WinnerPollAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        this.setBackgroundColor(Color.TRANSPARENT);

        // Inflating with no parent drops the layout params of the XML root, so addView gives
        // content default params.
        content=LayoutInflater.from(getContext()).inflate(R.layout.m,null);
        titleView=content.findViewById(R.id.E0);
        team1Logo = content.findViewById(R.id.e1);
        team2Logo = content.findViewById(R.id.f1);
        team1Odds = content.findViewById(R.id.c1);
        team2Odds = content.findViewById(R.id.d1);
        oddsContainer = content.findViewById(R.id.K0);
        brandIcon = content.findViewById(R.id.B0);

        addView(content);
    }

    public void loadImage(SimpleDraweeView pImageView ,String imageurl){
        ImageRequest imageReq= ImageRequest.fromUri(Uri.parse(imageurl));
        PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageReq);
        // Passing the current controller lets Fresco reuse it instead of building a fresh one on
        // each call.
        PipelineDraweeControllerBuilder temp=draweeController.setOldController(pImageView.getController());
        pImageView.setController(temp.build());
    }

    public void setOddsData(JSONArray jsonArray, Context context, int bgBorder){
        // A null array or any count other than two fails before parsing.
        if(jsonArray==null || jsonArray.length()!=2){
            throw new RuntimeException("OddsView oddsData not available");
        }
        try{
            JSONObject team1ODObj=jsonArray.getJSONObject(0);
            JSONObject team2ODObj=jsonArray.getJSONObject(1);
            // Only odds and url are checked here; a missing cc or name throws JSONException from
            // getString, caught below.
            if(!team1ODObj.has("odds") ||
                    !team1ODObj.has("url") ||
                    !team2ODObj.has("odds") ||
                    !team2ODObj.has("url")){
                throw new RuntimeException("OddsView team data incomplete");
            }
            String team1Cc=team1ODObj.getString("cc");
            String team2Cc=team2ODObj.getString("cc");

            // Blending 60% toward black keeps 40% of each channel, so #FF0000 becomes #660000;
            // blending toward white turns it into #FF9999.
            final int team1ColorDark = ColorUtils.blendARGB(Color.parseColor(team1Cc),Color.BLACK, 0.6f);
            final int team2ColorDark = ColorUtils.blendARGB(Color.parseColor(team2Cc),Color.BLACK, 0.6f);

            final int team1ColorLight = ColorUtils.blendARGB(Color.parseColor(team1Cc),Color.WHITE, 0.6f);
            final int team2ColorLight = ColorUtils.blendARGB(Color.parseColor(team2Cc),Color.WHITE, 0.6f);

            //Draw Background
            if(bgBorder==1) {
                // With bgBorder 1 the fills use the raw team colours and the text the dark shades;
                // any other value takes the else branch with dark fills and light text.
                this.oddsContainer.setBackground(new WinnerPollBgDrawable(
                        Color.parseColor(team1Cc),
                        Color.parseColor(team2Cc)));

                team1Odds.setTextColor(team1ColorDark);
                team2Odds.setTextColor(team2ColorDark);
            }else{
                this.oddsContainer.setBackground(new WinnerPollBgDrawable(
                        team1ColorDark,
                        team2ColorDark));

                team1Odds.setTextColor(team1ColorLight);
                team2Odds.setTextColor(team2ColorLight);
            }
            /*
            Set Team1 Logo and Odds
             */
            loadImage(team1Logo,team1ODObj.getString("url"));
            // Text is the name and odds joined by one space, e.g. "A 1.85".
            team1Odds.setText(team1ODObj.getString("name")+" "+team1ODObj.getString("odds"));

            /*
                Set Team2 Logo and Odds
                 */
            loadImage(team2Logo,team2ODObj.getString("url"));
            team2Odds.setText(team2ODObj.getString("name")+" "+team2ODObj.getString("odds"));
        }
        catch(Exception ex){
            // Every failure, including the incomplete-data check above, leaves as a
            // RuntimeException whose message gains this prefix.
            throw new RuntimeException("OddsView exception:- "+ex.getMessage());
        }
    }
}
