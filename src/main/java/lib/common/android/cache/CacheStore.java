package lib.common.android.cache;

public class CacheStore {
}
