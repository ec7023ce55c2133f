/*
 * SAX handler that turns each ServicePoint element into a map. A ServicePoint start opens a new
 * map. Each element that ends inside it stores its trimmed text under the element's name. The
 * ServicePoint end appends the finished map to the list.
 */
package com.teltario.userfeedback.ai;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the offline service points (asset servicepoint.xml): each ServicePoint element's Name, Add (address),
 * Px (longitude) and Py (latitude).
 */
public class LocationXMLParser extends DefaultHandler {
    private final List<Map<String, Object>> mServicePoints = new ArrayList<>();
    private Map<String, Object> mServicePoint;
    /**
     * Text of the element currently being read. It is reset at every element start.
     */
    private final StringBuilder mText = new StringBuilder();

    public List<Map<String, Object>> getParsedServicePoint() {
        return mServicePoints;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("ServicePoint".equals(qName)) {
            mServicePoint = new HashMap<>();
        }
        // The reset happens at every start tag, so the buffer holds only the text after the latest
        // opening tag.
        mText.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text across several calls, so the chunks are appended rather
        // than replaced.
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("ServicePoint".equals(qName)) {
            mServicePoints.add(mServicePoint);
            mServicePoint = null;
        } else if (mServicePoint != null) {
            mServicePoint.put(qName, mText.toString().trim());
        }
    }
}
