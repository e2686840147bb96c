/*
 * Keeps a progress counter and mirrors it onto a ProgressBar, posting every widget change through
 * the activity's runOnUiThread so the methods can be called off the UI thread. The counter field
 * is updated at once, while the bar update is queued. Ticks advance the counter by the increment
 * unless a countdown of ignored ticks remains or all ticks are suppressed. reset zeroes the
 * counter and shows the views; complete jumps to the maximum and hides them.
 */
package za.torridor.theamazinglovecalculator.generics;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressHandler {
    ProgressBar progressBar;
    View progressView;
    Activity context;
    int progressIncrement, progress, progressMax;
    boolean ignoreAllTicks;
    int numberOfTicksToIgnore;

    public ProgressHandler(Activity context, ProgressBar progressBar, View progressView, int progressIncrement){
        this(context, progressBar, progressView, progressIncrement, 100);
    }

    private ProgressHandler(Activity context, ProgressBar progressBar, View progressView, int progressIncrement, int progressMax) {
        this.context = context;
        this.progressBar = progressBar;
        this.progressView = progressView;
        // Zero or negative increments become 1, so a tick always moves the bar forward.
        this.progressIncrement = (progressIncrement>0? progressIncrement:1);
        // Posts setMax to the UI thread; a non-positive maximum falls back to 100.
        setProgressMax(progressMax);
        numberOfTicksToIgnore = 0;
        ignoreAllTicks = false;
        progress = 0;
    }

    public void setNumberOfTicksToIgnore(int numberOfTicksToIgnore) {
        // A negative count is stored as 0, meaning no ticks are skipped.
        if(numberOfTicksToIgnore >= 0){
            this.numberOfTicksToIgnore = numberOfTicksToIgnore;
        } else {
            this.numberOfTicksToIgnore = 0;
        }
    }

    public void setIgnoreAllTicks(boolean ignoreAllTicks) {
        this.ignoreAllTicks = ignoreAllTicks;
    }

    public void show(){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.invalidate();
                if(progressView != null){
                    progressView.setVisibility(View.VISIBLE);
                    progressView.invalidate();
                }
            }
        });
    }

    public void hide(){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                progressBar.invalidate();
                if(progressView != null){
                    progressView.setVisibility(View.GONE);
                    progressView.invalidate();
                }
            }
        });
    }

    public void tickOnce(){
        if(!ignoreAllTicks) {
            // The tick is spent on the ignore countdown instead of advancing progress.
            if(numberOfTicksToIgnore > 0){
                numberOfTicksToIgnore--;
            } else {
                // Progress may pass the maximum here, for example 90 plus 30 with a maximum of
                // 100, but setProgress caps it at 100.
                if (progressBar != null && progress < progressMax) {
                    progress += progressIncrement;
                    setProgress(progress);
                }
            }
        }
    }

    public void tick(int numberOfTicks){
        if(!ignoreAllTicks) {
            if(numberOfTicksToIgnore > 0){
                // Ignored ticks are consumed first: with 3 left to ignore, tick(5) clears the
                // countdown and advances by the remaining 2.
                if(numberOfTicks<=numberOfTicksToIgnore){
                    numberOfTicksToIgnore -= numberOfTicks;
                    return;
                } else {
                    numberOfTicks-=numberOfTicksToIgnore;
                    numberOfTicksToIgnore = 0;
                }
            }

            if (progressBar != null && progress < progressMax) {
                // All remaining ticks are applied in one step, so with increment 5, tick(4) adds
                // 20 before the cap is applied.
                progress += progressIncrement*numberOfTicks;
                setProgress(progress);
            }
        }
    }

    public void tick(){
        tick(1);
    }

    public void complete(){
        if(progressBar != null) {
            // Progress is written at once, so later ticks see it; only the bar waits for the UI
            // thread.
            progress = progressMax;
            // The anonymous Runnable needs a final copy of the value to capture.
            final int realProgress = progress;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(realProgress);
                }
            });
        }
        // Clears suppression so the next run counts ticks again.
        setIgnoreAllTicks(false);
        hide();
    }

    public void reset(){
        if(progressBar != null) {
            progress = 0;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(0);
                }
            });
        }
        setIgnoreAllTicks(false);
        show();
    }

    /**
     * Returns the current progress for the internal ProgressBar object.
     * @return int the current progress of the progress bar.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress for the internal ProgressBar object.
     * @param progress int the progress to set the progess bar.
     */
    public void setProgress(int progress) {
        // Only the upper bound is enforced; values below zero are stored as given.
        if(progress > progressMax){
            progress = progressMax;
        }
        this.progress = progress;
        // Copied into a final local because the queued Runnable reads it later on the UI thread.
        final int realProgress = progress;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(realProgress);
            }
        });
    }

    public void reset(int progressIncrement){
        reset(progressIncrement, 100);
    }

    public void reset(int progressIncrement, int progressMax){
        // reset runs first, so the zeroed bar is shown before the new increment and maximum take
        // effect.
        reset();
        setProgressIncrement(progressIncrement);
        setProgressMax(progressMax);
    }

    public void setProgressIncrement(int progressIncrement) {
        this.progressIncrement = (progressIncrement>0? progressIncrement:1);
    }

    public void setProgressMax(int progressMax){
        if(progressMax>0) {
            this.progressMax = progressMax;
            final int max = progressMax;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMax(max);
                }
            });
        } else {
            // Recurses once with 100, which passes the positive check.
            setProgressMax(100);
        }
    }
}
