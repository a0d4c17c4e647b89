/*
 * A bean for one stored offline request: its database id and the url to send again.
 */
package messe.app;

/**
 * One OfflineUrls row: a request kept while offline, sent again by UrlService.
 */
public class UrlServiceRow {
	private long id;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String geturl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}
}
