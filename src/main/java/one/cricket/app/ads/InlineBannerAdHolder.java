/*
 * Binds an InlineAdModel into a list row by placing its ready ad view in the row's
 * InlineBannerAdView. Banner views are inserted directly; other views go through the container's
 * adBeingSet flag, setAd and refreshAd, which rebuilds the children and clears the flag. Unloaded
 * models leave the row as it is, placeholder included.
 */
package one.cricket.app.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelor.ads.banner.BannerAdView;

import one.cricket.app.R;

public class InlineBannerAdHolder extends RecyclerView.ViewHolder {

    public InlineBannerAdView adContainer;

    public InlineBannerAdHolder(View itemView){
        super(itemView);
        adContainer = itemView.findViewById(R.id.inline);
    }
    public void bind(InlineAdModel adModel){
        // Expand banner container
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        Log.d("xxInlineAd", "set ad called .. " + adModel.getLoaded()+" .. " + (adModel.getView()!=null)+" .. ");
        // Returning before the height change keeps the row at its layout height until an ad is
        // ready.
        if(!adModel.getLoaded() || adModel.getView()==null){
            return;
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // --------- Custom banner ----------
        if(adModel.getView() instanceof BannerAdView) {
            // Add custom banner view
            if(adModel.getView().getParent()!=null){
                ((ViewGroup)adModel.getView().getParent()).removeView(adModel.getView());
            }

            // The view was detached first because a view that already has a parent cannot be added
            // elsewhere; clearing also drops the placeholder shimmer.
            adContainer.removeAllViews();
            adContainer.addView(adModel.getView());
            Log.d("xxInlineAd", "banner loaded");
            return;
        }

        // ---------------- Native ad -------------------
        // Ensure only one native ad at a time
        Log.d("xxInlineAd", "native nn loaded .. "+adContainer.isAdBeingSet()+" .. "+ (adContainer.getChildCount()>0?adContainer.getChildAt(0).hashCode():0)+" .. "
                +(adModel.getView()!=null?adModel.getView().hashCode():0));
        // Parsed as null container OR ((no child OR different first child) AND no set in
        // progress). Comparing hashCodes skips a rebind of the same ad, and the flag blocks
        // overlapping binds until refreshAd clears it.
        if (adContainer == null || (adContainer.getChildCount() <= 0
                || adContainer.getChildAt(0).hashCode() != adModel.getView().hashCode())
                && adContainer.isAdBeingSet() == false) {
            Log.d("xxInlineAd", "native add remove .. ");
            adContainer.setAdBeingSet(true);
            if (adContainer.getChildCount() > 0) adContainer.removeAllViews();

            // Remove old view from parent (safe)
            if (adModel.getView().getParent() != null) {
                ((ViewGroup) adModel.getView().getParent()).removeView(adModel.getView());
            }

            adContainer.addView(adModel.getView());
            adContainer.setAd(adModel.getView());
            // Removes and re-adds the view with full-width params, may put a loading layout above
            // it, then resets the flag.
            adContainer.refreshAd();
            Log.d("xxInlineAd", "Native loaded");
        }
    }
}
