package app.main.settings.rows;

import java.util.Objects;

/**
 * The preview row on top of the display page: the mode, whether the feature switch shows on, and
 * the delay choice.
 */
public class PreviewItem {

    private final int mode;
    private final boolean featureOn;
    private final int delayIndex;

    public PreviewItem(int mode, boolean featureOn, int delayIndex) {
        this.mode = mode;
        this.featureOn = featureOn;
        this.delayIndex = delayIndex;
    }

    public int getMode() {
        return mode;
    }

    public boolean isFeatureOn() {
        return featureOn;
    }

    public int getDelayIndex() {
        return delayIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PreviewItem)) {
            return false;
        }
        PreviewItem item = (PreviewItem) o;
        return mode == item.mode && featureOn == item.featureOn && delayIndex == item.delayIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, featureOn, delayIndex);
    }
}
