package com.teltario.userfeedback.diagnosis;

import android.view.View;

class DiagnosisClosure7 implements View.OnClickListener {
    final Diagnosis diagnosis;

    DiagnosisClosure7(final Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    @Override
    public void onClick(final View v) {
        // do nothing
    }
}
