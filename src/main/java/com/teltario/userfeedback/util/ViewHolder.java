package com.teltario.userfeedback.util;

import android.view.View;

public class ViewHolder {
    // Caches each child view as a keyed tag on the given view
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // Each child is looked up once and cached as a tag keyed by its resource id. A null lookup
        // is not cached, so it repeats on every call.
        View childView = (View) view.getTag(id);
        if (childView == null) {
            childView = view.findViewById(id);
            view.setTag(id, childView);
        }
        return (T) childView;
    }
}
