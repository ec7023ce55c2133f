/*
 * Wraps a ProgressBar capped at 100 and a TextView label, and rewrites the label each time
 * progress is set. With the default total of 100, the label shows the raw progress. With any other
 * total, it scales progress to an amount in MB (rounded integer) or GB (two decimals), and shows
 * the full total once progress equals progressEnd. setprogressValueTextView must be called before
 * setProgress, since the label field starts null.
 */
package com.teltario.userfeedback.diagnosis;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CircularProgress {

    private static final int MAX = 100;
    public static final int MODE_USAGE = 0;
    public static final int MODE_POWER = 1;
    public static final int UNIT_MB = 0;
    public static final int UNIT_GB = 1;
    public static int[] poor_performance_threshold = {86, 20};
    private int progressEnd = MAX;
    private float totalAmount = MAX;

    public ProgressBar mProgressBar;
    private TextView progressValue;
    int unit = UNIT_MB;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public CircularProgress(ProgressBar progressBar){
        mProgressBar = progressBar;
    }

    public int getProgress(){
        return mProgressBar.getProgress();
    }

    public void setProgress(int progress) {
        // Values of 100 or more are clamped to 100; values below that go to the bar unchanged.
        if(progress >= MAX){
            progress = MAX;
        }
        mProgressBar.setProgress(progress);
        // A total of exactly 100 always shows the bar's progress, whatever the unit.
        if(MAX == totalAmount) {
            progressValue.setText(String.valueOf(getProgress()));
        } else {
            if(progressEnd == progress) {
                if(getUnit() == UNIT_MB){
                    progressValue.setText(String.valueOf(Math.round(totalAmount)));
                } else if(getUnit() == UNIT_GB){
                    progressValue.setText(decimalFormat.format(totalAmount));
                }
            }
            else {
                // Example: progress 40, total 8.0 and progressEnd 80 give 40*8/80 = 4, shown as
                // "4" in MB or "4.00" in GB. Any other unit leaves the label empty.
                String amount = "";
                if(getUnit() == UNIT_MB) {
                    amount = String.valueOf(Math.round((getProgress() * totalAmount) / progressEnd));
                }
                else if(getUnit() == UNIT_GB) {
                    amount = decimalFormat.format((getProgress() * totalAmount) / progressEnd);
                }
                progressValue.setText(amount);
            }
        }
    }

    public void setProgressEnd(int end){
        progressEnd = end;
    }

    public void setUnit(int unit){
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }

    public void setprogressValueTextView (TextView progressValue){
        this.progressValue = progressValue;
    }

    public void setTotalAmount(float totalAmount){
        this.totalAmount = totalAmount;
    }
}
