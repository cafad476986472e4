package lib.core.util;

public class ObjectUtils {
}
