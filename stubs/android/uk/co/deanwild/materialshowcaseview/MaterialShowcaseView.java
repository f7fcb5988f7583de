// Stand-in for MaterialShowcaseView's MaterialShowcaseView: a plain view made by its Builder; nothing is highlighted.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class MaterialShowcaseView extends View {

    public MaterialShowcaseView(Context context) {
        super(context);
    }

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * These setters ignore their arguments, unlike the library's Builder, which keeps them for
         * the showcase view it builds.
         */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setShapePadding(int padding) {
            return this;
        }

        public Builder setContentText(CharSequence text) {
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            return this;
        }

        public Builder setContentTextColor(int color) {
            return this;
        }

        public Builder setMaskColour(int color) {
            return this;
        }

        public Builder setDelay(int delay) {
            return this;
        }

        public Builder singleUse(String showcaseId) {
            return this;
        }

        public MaterialShowcaseView build() {
            return new MaterialShowcaseView(activity);
        }
    }
}
