// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: start() shows nothing.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

public class MaterialShowcaseSequence {

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
    }

    public void setConfig(ShowcaseConfig config) {
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        return this;
    }

    /**
     * Shows nothing; the library shows the added items one after another.
     */
    public void start() {
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
    }

    public interface OnSequenceItemDismissedListener {

        void onDismiss(MaterialShowcaseView itemView, int position);
    }
}
