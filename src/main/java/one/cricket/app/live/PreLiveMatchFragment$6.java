/*
 * Clickable text span tied to one news item: a tap opens the item's path under a fixed base
 * address through the owning fragment, then hands the view to a shared click handler.
 */
package one.cricket.app.live;

import android.view.View;

import one.cricket.app.StaticHelper;
import one.cricket.app.news.NewsUpdatedData;

    class PreLiveMatchFragment$6 extends PreLiveMatchFragment.MySpannable {
        final PreLiveMatchFragment fragment;
        final NewsUpdatedData newsUpdatedData;

        PreLiveMatchFragment$6(PreLiveMatchFragment fragment, boolean isUnderline, String color, NewsUpdatedData newsUpdatedData) {
            // This qualified super call supplies the enclosing fragment instance that the inner
            // MySpannable class requires.
            fragment.super(isUnderline, color);
            this.newsUpdatedData = newsUpdatedData;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            StaticHelper.openUrl(this.fragment.getChildFragmentManager(), "https://scores.example" + newsUpdatedData.getData().getPath());
            StaticHelper.handleSpanClick(view, fragment.getActivity());
        }
    }
