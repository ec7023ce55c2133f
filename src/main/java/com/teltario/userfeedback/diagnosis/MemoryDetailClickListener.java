/*
 * Dismisses the Diagnosis screen's dialog when clicked; that dialog must be assigned by the time
 * the click arrives.
 */
package com.teltario.userfeedback.diagnosis;

import android.view.View;

class MemoryDetailClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;

    MemoryDetailClickListener(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        diagnosis.dialog.dismiss();
    }
}
