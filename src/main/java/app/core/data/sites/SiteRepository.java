package app.core.data.sites;

public class SiteRepository {
}
