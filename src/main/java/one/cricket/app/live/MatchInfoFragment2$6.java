/*
 * Clickable news-link span. A tap prefixes the news item's relative link with a fixed host, opens
 * the result through the fragment's child FragmentManager, and then passes the tapped view to
 * StaticHelper.handleClick.
 */
package one.cricket.app.live;

import android.view.View;

import one.cricket.app.StaticHelper;
import one.cricket.app.news.NewsUpdatedData;

class MatchInfoFragment2$6 extends MatchInfoFragment2.MySpannable {


    MatchInfoFragment2$6(MatchInfoFragment2 fragment, boolean isNetworkUrl, String color, NewsUpdatedData newsData) {

        // MySpannable is an inner class, so its constructor needs the fragment as the outer
        // instance.
        fragment.super(isNetworkUrl, color);
        this.fragment = fragment;
        this.newsData = newsData;
    }

    @Override
    public void onClick(View widget) {
            String newsUrl = "https://app.example" + (this.newsData.getNews()).getLink();
            StaticHelper.openUrl(fragment.getChildFragmentManager(), newsUrl);
            StaticHelper.handleClick(widget, this.fragment.getActivity());
    }

    final MatchInfoFragment2 fragment;
    final NewsUpdatedData newsData;
}
