/*
 * Pairs an HTTP verb, stored as an int code, with a URL that can be filled in with String.format
 * or normalised through android.net.Uri before a request is built. getMethod maps codes 0 to 3 to
 * GET, POST, PUT and DELETE, and any other code falls back to GET.
 */
package com.nornera.android.core.communication.util;

public final class RestfulMethod {

	public final static int GET = 0;

	public final static int POST = 1;

	private final int type;
	
	private String url;
	
	private URIBuilder uriBuilder;


	public RestfulMethod( int type, String url ) {
		this.type = type;
		this.url = url;
	}
	
	/**
	 * Copy constructor
	 */
	public RestfulMethod( RestfulMethod other ) {
		// Copies the type and URL only; the URIBuilder is not copied and is built again on first
		// use.
		this.type = other.type;
		this.url = other.url;
	}
	
	public static RestfulMethod get( String url ) {
		return new RestfulMethod( GET, url );
	}
	
	public static RestfulMethod post( String url ) {
		return new RestfulMethod( POST, url );
	}

    public static RestfulMethod put( String url ) { return new RestfulMethod( 2, url ); }

    public static RestfulMethod delete( String url ) { return new RestfulMethod( 3, url ); }

	public String getMethod() {
        String method;
		switch( this.type ) {
			case POST:
				method = "POST";
				break;
            case 2:
                method = "PUT";
                break;
            case 3:
                method = "DELETE";
                break;
			default:
				method = "GET";
				break;
		}
		return method;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl( String url ) {
		this.url = url;
	}
	
	public RestfulMethod formatUrl( Object... args ) {
		// The URL acts as a format string, e.g. '/users/%d' with 5 becomes '/users/5'; a literal
		// '%' must be written as '%%'.
		url = String.format( url, args );
		return this;
	}

	private URIBuilder getUriBuilder() {
		// Parsed from the current URL on first use and kept for later createQuery calls.
		if( uriBuilder == null ) {
			uriBuilder = new URIBuilder( url );
		}
		return uriBuilder;
	}

	public RestfulMethod createQuery() {
		url = getUriBuilder().toString();
		return this;
	}
	
}
