/*
 * Click handler with an empty body. Attaching it makes a view clickable, so taps on that view
 * trigger nothing further.
 */
package com.teltario.userfeedback.diagnosis;

import android.view.View;

class TipDialogClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;

    TipDialogClickListener(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        // do nothing
    }
}
