/*
 * Stand-in for MrVector (com.telly:mrvector), which is not served by a registry here.
 * Only the member the app calls: inflate(Resources, int). It inflates a <vector> drawable resource
 * through the platform's VectorDrawable and throws for any other resource (a bitmap, a shape...), so
 * the callers that catch it fall back to the plain drawable.
 */
package com.telly.mrvector;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class MrVector {

    private MrVector() {
    }

    /**
     * Returns a new, mutated drawable each time, so color filters set on it stay on it.
     *
     * @throws Resources.NotFoundException if the resource is not an XML file (e.g. a bitmap)
     * @throws IllegalArgumentException    if the XML root is not a &lt;vector&gt;
     */
    public static Drawable inflate(Resources resources, int resId) {
        // getXml throws NotFoundException for a resource that is not an XML file
        XmlResourceParser parser = resources.getXml(resId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            if (type != XmlPullParser.START_TAG || !"vector".equals(parser.getName())) {
                throw new IllegalArgumentException("Not a vector drawable: " + resources.getResourceName(resId));
            }
            parser.close();
            parser = resources.getXml(resId);
            return Drawable.createFromXml(resources, parser).mutate();
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot inflate vector drawable " + resources.getResourceName(resId), e);
        } finally {
            parser.close();
        }
    }
}
