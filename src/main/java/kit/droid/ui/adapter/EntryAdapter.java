package kit.droid.ui.adapter;

public class EntryAdapter<T> {
}
