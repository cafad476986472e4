package app.core.common.items;

public class ItemStore {
}
