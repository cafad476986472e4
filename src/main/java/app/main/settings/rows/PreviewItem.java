package app.main.settings.rows;

import java.util.Objects;

/**
 * The preview row on top of the display page: the mode, whether the full refresh switch shows on,
 * and the delay choice.
 */
public class PreviewItem {

    private final int mode;
    private final boolean fullRefreshOn;
    private final int delayIndex;

    public PreviewItem(int mode, boolean fullRefreshOn, int delayIndex) {
        this.mode = mode;
        this.fullRefreshOn = fullRefreshOn;
        this.delayIndex = delayIndex;
    }

    public int getMode() {
        return mode;
    }

    public boolean isFullRefreshOn() {
        return fullRefreshOn;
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
        return mode == item.mode && fullRefreshOn == item.fullRefreshOn && delayIndex == item.delayIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, fullRefreshOn, delayIndex);
    }
}
