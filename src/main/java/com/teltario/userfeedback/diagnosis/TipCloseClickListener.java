/*
 * Close-button handler for one tip: it hides the shared tip overlay, then passes its fixed tip
 * index to Diagnosis.popTips.
 */
package com.teltario.userfeedback.diagnosis;

import android.view.View;

class TipCloseClickListener implements View.OnClickListener {
    final Diagnosis diagnosis;
    final int tipIndex;

    TipCloseClickListener(final Diagnosis diagnosis, final int tipIndex) {
        this.diagnosis = diagnosis;
        this.tipIndex = tipIndex;
    }

    @Override
    public void onClick(final View v) {
        diagnosis.tipDialog.setVisibility(View.GONE);
        diagnosis.popTips(tipIndex);
    }
}
