package messe.app;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import messe.app.jpgroup.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class UrlService {
	public static void main(String[] args) {
		 }

	 
	 public void threadloop()
	 {
		 TrySendSavedMails();
		 final SharedPreferences syncprefrences =  PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
	   
		 // RefreshRate must hold a decimal millisecond string, because a missing value makes
		 // parseInt throw. The no-argument Handler needs a Looper on the calling thread.
		 Handler h = new Handler();
		 h.postDelayed(new Runnable(){
	         public void run() { threadloop(); }
	     }, Integer.parseInt(syncprefrences.getString("RefreshRate",null)));
	 }
	 
	 
	 public void TrySendSavedMails()
	 {
		
			if(UILApplication.isNetworkAvailable())
			{
				final UrlServiceDataSource urlservicedatasource = new UrlServiceDataSource(UILApplication.getAppContext());
				 ArrayList<UrlServiceRow> urlservices = getUrlToCallWithContext();	     
			     
			   for (final UrlServiceRow urlrow : urlservices)
			   {
					try {
						final URI uri = new URI(urlrow.geturl());
						Thread request = new Thread(){
			 				  public void run(){
			 					  // A row is deleted only after a 200 reply; any other outcome
			 					  // leaves it in the table for the next loop. The threads share
			 					  // one data source, so one at a time opens and closes it.
			 					  if(tryDoRequestWithUrl(uri))
			 					  {
			 				  		//slet fra database
			 						  synchronized (urlservicedatasource) {
			 							  urlservicedatasource.open();
			 							  urlservicedatasource.deleteUrlServiceRow(urlrow);
			 							  urlservicedatasource.close();
			 						  }
			 					  }
			 				  }};
			 		request.start();
					} catch (URISyntaxException e1) {
						
						e1.printStackTrace();
					}
			 	 
					 
				}
			}
	 }
	 
	public static void doRequestWithString(String strurl)
	{
		try {
			URL url = new URL(strurl);
			//enkode den url vi fik ind, linjeskift sendes som :BreakLine:
			URI uri;
			String encodedurlstring;
			// The caller percent-encodes each value, so the string is taken as it is.
			uri = url.toURI();
			// A newline, encoded as %0A, is sent as :BreakLine:, so "a\nb" goes out as
			// "a:BreakLine:b".
			encodedurlstring = uri.toString().replace("%0A", ":BreakLine:");
			uri = URI.create(encodedurlstring);
			doRequestWithUrl(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * When online, the request runs once on its own thread. When offline, or when that request
	 * fails, the URL is stored for TrySendSavedMails.
	 */
	public static void doRequestWithUrl(final URI url) 
	{ 
 		
		if(UILApplication.isNetworkAvailable())
		{
			Thread request = new Thread(){
 				  public void run(){
 				  		if(!tryDoRequestWithUrl(url))
 				  			storeUrl(url);
 				  }};
 			request.start();
		}
		else //CreateInDbase 
		{
			storeUrl(url);
		}
 		
 	 
	}
	
	/**
	 * Keeps the URL in OfflineUrls for TrySendSavedMails.
	 */
	private static void storeUrl(URI url)
	{
		final UrlServiceDataSource urlservice = new UrlServiceDataSource(UILApplication.getAppContext());
		urlservice.open();
		urlservice.CreateUrlServiceRow(url.toString());
		urlservice.close();
	}
	
	
	public static  ArrayList<UrlServiceRow> getUrlToCallWithContext() 
	{
		ArrayList<UrlServiceRow> Url_items = new ArrayList<UrlServiceRow>();
		UrlServiceDataSource urlservicedatasource = new UrlServiceDataSource(UILApplication.getAppContext());
		urlservicedatasource.open();

		Url_items = urlservicedatasource.getAllUrlServiceRow();
		urlservicedatasource.close();
		
		return Url_items;
	}
	
	public static boolean tryDoRequestWithUrl(URI url) 
	{ 
		HttpResponse response;
		int statuscode = 0;
		try
		{
				HttpGet httpGet = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
	 					// Set the timeout in milliseconds until a connection is established.
	 		
						int timeoutConnection = 3000;
						// Waits at most 3 s to connect and 5 s for data once connected.
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	 					// Set the default socket timeout (SO_TIMEOUT)
	 					// in milliseconds which is the timeout for waiting for data.
						int timeoutSocket = 5000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	 		
						DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
 				 
 				 		response = httpClient.execute(httpGet);
 				 		statuscode = response.getStatusLine().getStatusCode();
 				 		httpClient.getConnectionManager().shutdown();
 				 		
 	 	}
		 catch (UnsupportedEncodingException e) {
 		 			
 	  		            Log.e(UILApplication.getAppContext().getString(R.string.app_name), e.toString(), e);
 	 	  	 
 	  		    } catch (ClientProtocolException e) {
 	  		 			 
 	  		            Log.e(UILApplication.getAppContext().getString(R.string.app_name), e.toString(), e);
 	  		            
 	  		        } catch (IOException e) {
 	 	  	 			 
 	  		            Log.e(UILApplication.getAppContext().getString(R.string.app_name), e.toString(), e);
 	  		            
 	  		        }
		
		// Only 200 counts as success. Other codes, and every caught exception (which leaves
		// statuscode at 0), return false.
		if(statuscode == 200)
		return true;
		else
			return false;
	}

}
