/*
 * Builds its rows in onCreate from the knowledge base's supported languages via LocaleInfo. A row
 * tap becomes a LocaleSelectionListener call that carries the row's locale and its system-default
 * flag.
 */
package com.teltario.userfeedback.internal;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltario.userfeedback.LocaleInfo;
import com.teltario.userfeedback.R;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;

import java.util.Locale;

/**
 * The list of the languages the knowledge base supports, the system's first; a pick goes to the listener.
 */
public class LocalePicker extends ListActivity {

    public interface LocaleSelectionListener {
        void onLocaleSelected(Locale locale, boolean isSystemLocale);
    }

    /**
     * This is null until set, and while it is null, taps do nothing.
     */
    private LocaleSelectionListener mListener;

    public void setLocaleSelectionListener(LocaleSelectionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ArrayAdapter writes each LocaleInfo's toString into the locale TextView of
        // locale_picker_item, so that method decides the label.
        setListAdapter(new ArrayAdapter<LocaleInfo>(this, R.layout.locale_picker_item, R.id.locale,
                LocaleInfo.getSupportedLocaleInfo(this, SupportedLanguages.getInstance(this).getSupportedLanguages())));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        LocaleInfo info = (LocaleInfo) getListAdapter().getItem(position);
        if (mListener != null) {
            mListener.onLocaleSelected(info.getLocale(), info.isSystemDefault());
        }
    }
}
