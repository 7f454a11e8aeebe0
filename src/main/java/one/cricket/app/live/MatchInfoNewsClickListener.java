/*
 * A clickable text span in the match info screen that opens the full story for one news item. It
 * launches NewsDetailsActivity with the item as an extra, applies a slide-up enter and fade-out
 * transition, and passes the clicked view to StaticHelper.
 */
package one.cricket.app.live;

import android.content.Intent;
import android.view.View;

import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.news.NewsDetailsActivity;

import ui.NewsItem;

class MatchInfoNewsClickListener extends MatchInfoFragment2.ColoredClickableSpan {
    final MatchInfoFragment2 fragment;
    final NewsItem news;

    MatchInfoNewsClickListener(MatchInfoFragment2 fragment, boolean underline, String color, NewsItem news) {
        // ColoredClickableSpan is an inner class of MatchInfoFragment2, so its constructor needs
        // the fragment as the enclosing instance.
        fragment.super(underline, color);
        this.fragment = fragment;
        this.news = news;
    }

    @Override
    public void onClick(View widget) {
        final Intent newsDetailsIntent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
        newsDetailsIntent.putExtra("news", news);
        fragment.getActivity().startActivity(newsDetailsIntent);
        // overridePendingTransition must come right after startActivity to apply to that launch.
        fragment.getActivity().overridePendingTransition(R.anim.activity_enter_slide_up, R.anim.fade_out);
        StaticHelper.handleViewClick(widget, fragment.getActivity());
    }
}
