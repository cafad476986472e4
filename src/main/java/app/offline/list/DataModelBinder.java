package app.offline.list;

/**
 * Assigns the injected data model to the fragment.
 */
public final class DataModelBinder {
    /**
     * Overwrites mDataModel on the fragment; neither argument is checked for null.
     */
    public static void bindDataModel(OfflineCacheFragment fragment, OfflineCacheModel dataModel) {
        fragment.mDataModel = dataModel;
    }
}
