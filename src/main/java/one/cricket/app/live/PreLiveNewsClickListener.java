/*
 * A "read more" span in the pre-match screen that opens one news item in NewsDetailsActivity. It
 * passes the item as the "news" extra, applies a slide-up enter and fade-out transition, and hands
 * the clicked view to StaticHelper.
 */
package one.cricket.app.live;

import android.content.Intent;
import android.view.View;

import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.news.NewsDetailsActivity;

import ui.NewsItem;

class PreLiveNewsClickListener extends PreLiveMatchFragment.ReadMoreSpan {
    final PreLiveMatchFragment fragment;
    final NewsItem news;

    PreLiveNewsClickListener(PreLiveMatchFragment fragment, boolean underline, String color, NewsItem news) {
        // ReadMoreSpan is an inner class of PreLiveMatchFragment, so it is constructed with the
        // fragment as its enclosing instance.
        fragment.super(underline, color);
        this.fragment = fragment;
        this.news = news;
    }

    @Override
    public void onClick(View widget) {
        Intent newsDetailsIntent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
        newsDetailsIntent.putExtra("news", news);
        fragment.getActivity().startActivity(newsDetailsIntent);
        // The transition is set immediately after startActivity so it applies to this launch.
        fragment.getActivity().overridePendingTransition(R.anim.activity_enter_slide_up, R.anim.fade_out);
        StaticHelper.handleViewClick(widget, fragment.getActivity());
    }
}
