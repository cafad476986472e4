package app.core.data.sites;

public class SiteItem {
}
