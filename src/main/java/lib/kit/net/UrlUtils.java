package lib.kit.net;

public class UrlUtils {
}
