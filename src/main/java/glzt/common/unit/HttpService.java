/*
 * Sends HTTP requests for the app through one shared instance from getInstance, which lazily holds
 * two Apache HttpClient clients. The host client uses a thread-safe pooled connection manager,
 * UTF-8 content and 60 second timeouts, and serves the GET and POST helpers and resolveDns2. The
 * inet client has redirect handling turned off, so resolveDns reads a Location header instead of
 * following it. getCheckBlnSameWifiEth uses HttpURLConnection directly and bypasses both clients.
 * The string helpers mostly return the body on status 200, an empty string (null for post) on
 * other statuses, and null after a caught exception, so callers must handle both.
 */
package glzt.common.unit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpService {
	/**
	 * Used to encode query strings and form bodies, as the host client's content charset, and to
	 * decode response bodies.
	 */
	private static final String CHARSET = "UTF-8";
	private static final String TAG = "CustomerHttpClient";
	public static HttpService instance;
	private DefaultHttpClient hostHttpClient;
	private DefaultHttpClient inetHttpClient;
	private boolean isAbort;
	/**
	 * Milliseconds; the host client's connect and read timeout, and the value postWithTimeout puts
	 * back after its call.
	 */
	private final int defaultTimeout = 60*1000;
	/**
	 * Milliseconds; reapplied to the inet client's connect and read timeouts on every
	 * getInetHttpClient call.
	 */
	private final int resolveTimeout = 60*1000;

	private HttpService() {
		setAbort(false);
	}

	/**
	 * creator
	 */
	public static synchronized HttpService getInstance() {
		// Synchronized on the class so that concurrent first calls create a single instance; the
		// private constructor leaves this as the creation path within the class.
		if(null == instance) {
			instance = new HttpService();
		}
		return instance;
	}

	/**
	 * get2
	 */
	public HttpResponse get2(String url, NameValuePair... params)
			throws ClientProtocolException, IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(url).append("?");
		// Each pair is URL-encoded as in get.
		for(NameValuePair p : params) {
			sb.append(URLEncodedUtils.format(Collections.singletonList(p), CHARSET)).append("&");
		}
		sb.setLength(sb.length() - 1);
		String request = sb.toString();

		HttpGet httpGet = new HttpGet(request);
		DefaultHttpClient client = getHostHttpClient();
		// The response is returned unread, so the caller must consume its entity to hand the
		// connection back to the host client's pool.
		HttpResponse response = client.execute(httpGet);
		return response;
	}

	/**
	 * Resolve Dns
	 */
	public String resolveDns(String url)
			throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		// The inet client does not follow redirects, so a 3xx reply arrives here with its Location
		// header intact.
		DefaultHttpClient client = getInetHttpClient();
		HttpResponse response = client.execute(httpGet);
		// Stays empty when the reply has no Location header, e.g. a plain 200.
		String path = "";
		Header hd = response.getFirstHeader("Location");
		if(null != hd) {
			path = hd.getValue();
		}
		// The body is consumed to release the connection even though only the header is used.
		EntityUtils.consume(response.getEntity());
		return path;
	}

	/**
	 * Resolve Dns From Host
	 */
	public String resolveDns2(String url)
			throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient client = getHostHttpClient();
		HttpResponse response = client.execute(httpGet);
		// Any status but 200 yields an empty string after the body is discarded; exceptions from
		// execute propagate to the caller.
		int code = response.getStatusLine().getStatusCode();
		if(code != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			return "";
		}
		return EntityUtils.toString(response.getEntity(), CHARSET);
	}

	public String getWithAuth(int rankType,String url, NameValuePair... params) {
		String result = null;
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			for(NameValuePair p : params) {
				paramList.add(p);
			}
			String param = URLEncodedUtils.format(paramList, CHARSET);
			HttpGet httpGet;
			// With rankType -1 the encoded parameters become the query string; any other value
			// sends the URL as given, without the parameters.
			if(rankType == -1){
				httpGet = new HttpGet(url + "?" + param);
			}else {
				httpGet = new HttpGet(url);
			}
			httpGet.addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN");
			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(httpGet);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				return "";
			}
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
		} catch(Exception e){
		}
		// Reached only after a caught exception, so the caller receives null rather than the empty
		// string used for non-200 replies.
		return result;
	}
	public String getCheckBlnSameWifiEth(String qurl)

	{
		URL url;
		try {
			// A malformed address returns null before any connection is opened.
			url = new URL(qurl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		HttpURLConnection conn=null;
		InputStream is = null;
		String resultData = "";
		try {
			// Only the connect timeout is limited, to 3 seconds; no read timeout is set here.
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3000);//设置连接超时时间
			is = conn.getInputStream();
			// getInputStream already throws IOException for error statuses, so this check mainly
			// separates 200 from other successful codes.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
				String inputLine = "";
				while ((inputLine = bufferReader.readLine()) != null) {
					// Each line is re-terminated with \n, so a body "a\r\nb" becomes "a\nb\n"; the
					// reader decodes with the platform default charset.
					resultData += inputLine + "\n";
				}
				conn.disconnect();
			}else {
				// A RuntimeException is not caught by the IOException handler below, so it reaches
				// the caller after the finally block has closed the stream and connection.
				throw new RuntimeException("请求url失败");
			}
			return resultData;
		} catch (IOException e1) {
			e1.printStackTrace();
			// Returns whatever was read before the failure, or an empty string if nothing was
			// read.
			return resultData;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * GET.
	 */
	public String get(String url, NameValuePair... params) {
		String result = null;
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			Log.i("paramList", "from get aramList.size() =="+paramList.size());
			for(NameValuePair p : params) {
				paramList.add(p);
			}
			String request;
			// With no parameters the URL is left untouched, so no bare '?' is appended.
			if (paramList.size()>0) {
				request = url + "?" + URLEncodedUtils.format(paramList, CHARSET);
			}else {
				request = url;
			}
			HttpGet httpGet = new HttpGet(request);
			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			// Non-200 replies give an empty string; the body is consumed first so the pooled
			// connection is freed.
			if(code != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				return "";
			}
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
		}catch (Exception e) {
			// Other exceptions, such as the IllegalArgumentException HttpGet raises for a URL it
			// cannot parse, are logged and also end in null.
			Log.i(TAG, "access failed");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * don't set the header
	 */
	public String get3(String url, NameValuePair... params) {
		// Follows the same steps and return values as get, without its logging.
		String result = null;
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			for(NameValuePair p : params) {
				paramList.add(p);
			}
			String request;
			if (paramList.size()>0) {
				request = url + "?" + URLEncodedUtils.format(paramList, CHARSET);
			}else {
				request = url;
			}
			HttpGet httpGet = new HttpGet(request);
			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			if(code != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				return "";
			}
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
		}catch(Exception e){}
		return result;
	}

	/**
	 * POST.
	 */
	public String post(String url, NameValuePair... params) {
		String result = null;
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			for(NameValuePair p : params) {
				paramList.add(p);
			}
			// Parameters go in an application/x-www-form-urlencoded body in UTF-8; with none the
			// body is empty.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, CHARSET);

			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			DefaultHttpClient client = getHostHttpClient();
			HttpResponse response = client.execute(request);
			// Unlike the GET helpers, a non-200 reply returns null after its status line is
			// logged, so null here means either a failed status or a caught exception.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.d(TAG, response.getStatusLine().toString());
				EntityUtils.consume(response.getEntity());
				return null;
			}
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			Log.i(TAG, "access failed");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * POST with timeout.
	 */
	public String postWithTimeout(String url, int timeout, NameValuePair... params) {
		DefaultHttpClient client = getHostHttpClient();
		// SO_TIMEOUT is the socket read timeout in milliseconds; the connect timeout stays at
		// defaultTimeout.
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		try {
			return post(url, params);
		} finally {
			// Runs whether post returns or throws, so the shared client is always set back to the
			// default read timeout.
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, defaultTimeout);
		}
	}

	/**
	 * Get instance of DefaultHttpClient
	 * @return instance of DefaultHttpClient
	 */
	public synchronized DefaultHttpClient getInetHttpClient(){
		if(null == inetHttpClient){
			inetHttpClient = new DefaultHttpClient();

		}

		// These parameters are rewritten on every call, not only when the client is created.
		inetHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, resolveTimeout);
		inetHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, resolveTimeout);
		// With redirects off, resolveDns receives the 3xx response itself instead of its target.
		inetHttpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
		return inetHttpClient;
	}

	/**
	 * Get instance of DefaultHttpClient
	 * @return instance of DefaultHttpClient
	 */
	public synchronized DefaultHttpClient getHostHttpClient(){
		if(null == hostHttpClient){
			// A temporary client supplies the default parameters and scheme registry; only those
			// are kept.
			DefaultHttpClient httpclient = new DefaultHttpClient();
			ClientConnectionManager mgr = httpclient.getConnectionManager();
			HttpParams params = httpclient.getParams();
			// set encoding
			HttpProtocolParams.setContentCharset(params, CHARSET);

			// The thread-safe manager lets this one shared client serve requests from several
			// threads; the synchronized method ensures it is built once.
			hostHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);

			// Set once: postWithTimeout changes the read timeout for its own post and then puts
			// the 60 second default back.
			hostHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, defaultTimeout);
			hostHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, defaultTimeout);
		}
		return hostHttpClient;
	}


	public boolean isAbort() {
		return isAbort;
	}

	public void setAbort(boolean isAbort) {
		this.isAbort = isAbort;
	}
}
