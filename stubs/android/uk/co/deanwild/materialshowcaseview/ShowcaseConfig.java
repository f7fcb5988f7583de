// Stand-in for MaterialShowcaseView's ShowcaseConfig: settings of a sequence, not applied.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    public void setDelay(long delay) {
    }
}
