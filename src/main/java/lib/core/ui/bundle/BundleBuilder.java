package lib.core.ui.bundle;

public class BundleBuilder {
}
