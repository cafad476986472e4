package toolkit.ui.lib.click;

public class ViewClickListener {
}
