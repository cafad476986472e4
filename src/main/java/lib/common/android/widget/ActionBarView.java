package lib.common.android.widget;

public class ActionBarView {
}
