// Stand-in for VectorChildFinder (com.github.devsideal:VectorChildFinder, served by JitPack only):
// reads the named <path> elements of a vector drawable resource and recolours them on the image.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class VectorChildFinder {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final ImageView imageView;
    private final Map<String, VectorDrawableCompat.VFullPath> paths = new HashMap<>();

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        this.imageView = imageView;
        imageView.setImageResource(vectorRes);
        try (XmlResourceParser parser = context.getResources().getXml(vectorRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String name = parser.getAttributeValue(ANDROID_NS, "name");
                    if (name != null) paths.put(name, new VectorDrawableCompat.VFullPath(name, this));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** The path of that android:name, or null when the drawable has none. */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return paths.get(name);
    }

    void onPathChanged() {
        imageView.invalidate();
    }
}
