package com.valtaren.net;

import android.net.Uri;
import android.util.Log;

import com.valtaren.libs.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * A thread that sends one GET to its own url and reports the body or a failure through the
 * callback.
 */
public class RKNetUtils  extends Thread
{
	
	public static final String TAG = "Chinese_3.0.0";
	
	private HttpClient httpClient;
    
    private HttpResponse httpResponse;
    
    private HttpEntity httpEntity;
    
    private InputStream inputStream;
    
    private String url = NetConstants.baseUrl;

    private GetResultCallback callback;
    
    

    public RKNetUtils() {
		super();
	}



	/**
	 * Each parameter is URL-encoded and appended as field[i]=value& onto this thread's url, so
	 * parameter i pairs with NetConstants.field[i]. For example, values a and b give
	 * baseUrl + field[0]=a&field[1]=b&.
	 * Passing more values than field has entries throws.
	 */
	public RKNetUtils(GetResultCallback callback, String ... parameter) {
		super();
		this.callback = callback;
		for (int i = 0; i < parameter.length; i++) {
			url += NetConstants.field[i]+"="+Uri.encode(parameter[i])+"&";
		}
  		LogUtils.e(TAG+ "url="+url);
	}



	@Override
    public void run()
    {
        super.run();
        sendToCode(callback);
    }
    
    public void sendToCode(GetResultCallback callback)
    {
        try
        {
		HttpGet hp = new HttpGet(url);
		httpClient = new DefaultHttpClient();
		// Connect and read each time out after 10 * 1000 ms, which is 10 seconds.
		httpClient.getParams()
				.setIntParameter("http.connection.timeout", 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				10 * 1000);
		HttpClientParams.setRedirecting(httpClient.getParams(), true);
		httpResponse = httpClient.execute(hp);
		
		Log.i(TAG, "codeStatus:"+httpResponse.getStatusLine().getStatusCode());
		
            // Only status 200 reads the body and calls onSuccess. Any other status, or an
            // exception, calls onFail.
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
                BufferedReader bf = new BufferedReader(new InputStreamReader(
                        inputStream));
                String result = "";
                String str = "" ;
                while ((str = bf.readLine()) != null)
                {
                    // Lines are joined with their line breaks dropped.
                    result += str;
                }
                callback.onSuccess(result);
            }else
			{
				callback.onFail();
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callback.onFail();
        }finally{
	    	// Resetting to baseUrl keeps a second request on this thread from carrying this
	    	// request's parameters. This runs after success, failure or exception.
	    	if (url != null)
				 url = NetConstants.baseUrl;
      	  try
          {
        	  // Consuming the entity and shutting down the manager releases the connection this
        	  // request held.
        	  if (httpResponse!=null && httpResponse.getEntity()!=null)
        		  httpResponse.getEntity().consumeContent();
        	  if (httpClient!=null)
        		  httpClient.getConnectionManager().shutdown();
          } catch (IOException e)
          {
              e.printStackTrace();
          }
	    	}
    }
}
