package com.teltario.userfeedback.diagnosis;

import android.view.View;

class DiagnosisClosure9 implements View.OnClickListener {
    final Diagnosis diagnosis;

    DiagnosisClosure9(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        diagnosis.dialog.dismiss();
    }
}
