package kit.droid.ui.adapter;

public class StoreItem {
}
