package com.fenrovio.mauth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A HTTP wrapper class, wrapping URL Requests and returning the result.
 * Features GET and JSON POST.
 * 
 */
public final class HttpRequester {
	
	/**
	 * Response text string containing the result of the last requests response text.
	 * @return String
	 */
    private String responseText;
	/**
	 * User agent sent with POST requests.
	 * @return String
	 */    
	private String userAgent;
    /**
     * The response object
     * @return HttpResponse
     */
    private HttpResponse response;
	/**
	 * Apache Default HTTP Client, establishing a connection.
	 * @return DefaultHttpClient
	 */
	private DefaultHttpClient client;
	/**
	 * Apache Http Context, used for POST requests.
	 * @return HttpContext
	 */	
	private HttpContext context;
	/**
	 * Apache Http POSTable Object
	 * @return HttpPost
	 */
	private HttpPost httpPost;

    /**
     * Apache Http GETable Object
     * @return HttpGet
     */
	private HttpGet httpGet;
	 
    /**
     * Gives a plain client with 10 s connect and read timeouts. The other constructor uses
     * createClient, which sets no timeouts.
     */
    public HttpRequester(){
    	this.response = null;
    	httpPost = null;
    	httpGet = null;
    	
    	// Set connection and socket timeouts to 10 seconds
        HttpParams netParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout( netParams, 10000 );
        HttpConnectionParams.setSoTimeout( netParams, 10000 );
        this.client = new DefaultHttpClient( netParams );
    	
    	this.context = new BasicHttpContext();
    	this.userAgent = "mAuth";    	
    }

    public HttpRequester( String ua ){
    	this.client = createClient();
    	this.context = new BasicHttpContext();
        this.userAgent = ua;
    }

    
    /**
     * Sends data as the UTF-8 body and returns the response text, or null on failure. responseText
     * is cleared first, so an earlier body is never returned.
     */
    private String post( String url, String data, String contentType ) {
    	this.responseText = null;
    	// Use RFC 2109 cookies
    	this.client.getParams().setParameter( ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109 );
    	this.httpPost = new HttpPost( url );
    	this.response = null;
    	httpPost.setHeader( "User-Agent", this.userAgent );
        httpPost.setHeader( "Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5" );
        if( contentType != null ) {
        	httpPost.setHeader( "Content-Type", contentType );
        } else {
        	// Without a content type, the body is labelled as form data.
        	httpPost.setHeader( "Content-Type", "application/x-www-form-urlencoded" );
        }

        StringEntity pairs = null;
		try {
			// If UTF-8 is unsupported, pairs stays null and the post carries no body.
			pairs = new StringEntity( data, "UTF-8");
		} catch( UnsupportedEncodingException e ) { }
		
		httpPost.setEntity( pairs );
		
        try {
        	// Any exception is swallowed here, which leaves responseText null.
        	this.response = this.client.execute( httpPost, this.context );
			if( this.response != null ) {
				this.responseText = EntityUtils.toString( response.getEntity() );
			}
		} catch ( Exception e ) { }
			
		return this.responseText;    	
    }
    
    /**
     * Builds a client with HTTP/1.1, UTF-8 content and a thread-safe connection manager for http
     * on port 80 and https on port 443. If setup throws, it falls back to a default client.
     */
    private static DefaultHttpClient createClient() {
    	DefaultHttpClient c;

        try {
            // Standard socket factory: verifies certificates and host names
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
            HttpProtocolParams.setContentCharset( params, "UTF-8");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80 ));
            schemeRegistry.register( new Scheme("https", sf, 443 ));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager( params, schemeRegistry );
            

            c = new DefaultHttpClient( ccm, params );
        } catch( Exception e ) {
            c = new DefaultHttpClient();
        }
    	
		return c;
    	
    }   
    
    // Perform a GET request
    public final String get( String url ) {
    	
		// Both are cleared first, so a failed request returns null and never an earlier body.
		this.responseText = null;
		this.response = null;
		this.httpGet = new HttpGet( url );
		
		try {
			this.response = this.client.execute( this.httpGet );
        } catch( Exception e ) { }
		
		try {
			if( this.response != null ) {
				this.responseText = EntityUtils
						.toString( this.response.getEntity() );
			}
		} catch( IOException e ) { }
	
		return this.responseText;    	
    	
    }
    
    /**
     * json must not be null. The result is the response text, or null on failure.
     */
    public final String postJson(String path, JSONObject json)
    {


    	return this.post( path, json.toString(), "application/json" );	
    }
}
