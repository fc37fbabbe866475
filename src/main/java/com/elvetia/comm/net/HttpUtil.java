/*
 * Sends HTTP GET and POST requests through Apache HttpClient and builds the bodies those requests
 * post. httpGet, httpPost2 and httpPostEntity add headers or a content type and execute through
 * getClient. Each returns the body decoded as UTF-8 on status 200, and an empty string on any
 * other status or an IOException, so callers cannot tell those cases apart. toUrlEncodedEntity and
 * toMultipartEntity turn a parameter map, plus file entries for multipart, into the HttpEntity
 * that a caller passes to the POST methods. getClient configures pooled connections with 60-second
 * timeouts and a TLS socket factory, and falls back to a plain default client if that setup
 * throws.
 */
package com.elvetia.comm.net;

import android.util.Log;

import com.elvetia.comm.net.mode.FOSReqEntity;
import com.elvetia.comm.util.FOSAWLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {
	private final static String LOG_TAG = "a";
	private static final String	BOUNDARY = "Boundary-no-uuid";

	private static HttpClient client;

	/**
	 * headers may be null or empty. The body is read fully into memory and decoded as UTF-8
	 * whatever charset the server declares.
	 */
	static String httpGet(String url, Map<String, String> headers) {
		Log.d(LOG_TAG, "httpGet");

		try {
			HttpGet request = new HttpGet(url);
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					request.addHeader(entry.getKey(), entry.getValue());
				}
			}
			HttpResponse httpResponse = getClient().execute(request);
			int resStatus = httpResponse.getStatusLine().getStatusCode();
			if (resStatus == 200) {
				byte[] bytes = EntityUtils.toByteArray(httpResponse
					.getEntity());
				String data = new String(bytes, "UTF-8");
				Log.d(LOG_TAG, " response " );
				return data;
			} else {
				return "";
			}
		} catch (IOException e) {
			// Timeouts and protocol errors are IOExceptions too, so every transport failure ends
			// here with the same empty string as a non-200 reply.
			e.printStackTrace();
			Log.d(LOG_TAG, "Exception:" + e.getMessage());
			return "";
		} 
	}

	/**
	 * Headers are added before the entity is set, and a Content-Type among them takes the place of
	 * the entity's own, which would drop a multipart boundary.
	 */
	public static String httpPost2(String url, Map<String, String> headers,
	    HttpEntity entity) {
		Log.d(LOG_TAG, " httpPost() ");
		try {
			HttpPost post = new HttpPost(url);
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					post.addHeader(entry.getKey(), entry.getValue());
				}
			}
			post.setEntity(entity);
			HttpClient httpClient = getClient();
			// The parameter goes on the params of the client object getClient returned, so later
			// requests on that same object keep it.
			httpClient.getParams().setParameter(
				"http.protocol.allow-circular-redirects", true);
			HttpResponse response = httpClient.execute(post);
			// Any status other than 200, even another 2xx such as 204, gives an empty string.
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				String data = new String(bytes, "UTF-8");
				Log.d(LOG_TAG, " response " );
				return data;
			} else {
				return "";
			}
		} catch (SocketTimeoutException e) {
			// Both timeout types are IOExceptions and get the same handling as the last clause.
			e.printStackTrace();
			Log.d(LOG_TAG, " Exception: " + e.getMessage());
			return "";
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, " Exception: " + e.getMessage());
			return "";
		}catch (IOException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, " Exception: " + e.getMessage());
			return "";
		} 
	}

	/**
	 * Sends no caller headers. The fixed form-urlencoded Content-Type set below wins over the
	 * entity's own type, so this suits entities from toUrlEncodedEntity.
	 */
	public static String httpPostEntity(String url, HttpEntity entity) {
		FOSAWLogger.d(" httpPost() ");
		try {
			HttpPost post = new HttpPost(url);
			
			HttpClient httpClient = getClient();
			httpClient.getParams().setParameter(
				"http.protocol.allow-circular-redirects", true);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				String data = new String(bytes, "UTF-8");
				return data;
			} else {
				return "";
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, " Exception: " + e.getMessage());
			return "";
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, " Exception: " + e.getMessage());
			return "";
		}catch (IOException e) {
			e.printStackTrace();
			Log.d(LOG_TAG, " Exception: " + e.getMessage());
			return "";
		} 
	}

	/**
	 * Each value becomes its toString text, so an Integer 5 is sent as "5"; pairs follow the map's
	 * iteration order. Returns null only if UTF-8 is reported unsupported.
	 */
	static HttpEntity toUrlEncodedEntity(Map<String, Object> par) {
		try {
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(par.size());
			for (Entry<String, Object> entry : par.entrySet()) {
				valuePairs.add(new BasicNameValuePair(entry.getKey(), entry
				    .getValue().toString()));
			}
			return new UrlEncodedFormEntity(valuePairs, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a multipart/form-data body in memory: text parts for par, then file parts, then the
	 * closing boundary. For par {a=1} the body is --Boundary-no-uuid CRLF, a Content-Disposition
	 * line naming a, a blank line, 1 CRLF, then --Boundary-no-uuid-- CRLF.
	 */
	static HttpEntity toMultipartEntity(Map<String, Object> par,
		List<FOSReqEntity> files) {
		byte[] miniBoundary = ("--" + BOUNDARY + "\r\n").getBytes();
		byte[] endBoundary = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();

		try {
			if (par != null) {
				for (String key : par.keySet()) {
					outstream.write(("--" + BOUNDARY + "\r\n").getBytes());
					outstream.write(String.format(Locale.getDefault(),
						"Content-Disposition: form-data; name=\"%s\"\r\n\r\n", key)
					    .getBytes("UTF-8"));
					// String.valueOf sends a null value as the text null.
					outstream.write(String.valueOf(par.get(key)).getBytes("UTF-8"));
					outstream.write("\r\n".getBytes());
				}
			}
			if (files != null) {
				for (FOSReqEntity e : files) {
					// Entries whose mMediaType equals the AUDIO constant's name become two parts:
					// the bytes under the fixed filename voice.wav, then a text part named content
					// holding the entry's own file name.
					if(e.mMediaType.equals(FOSMediaType.AUDIO.name())){
						outstream.write(miniBoundary);
						outstream.write(String.format(Locale.getDefault(),
						    "Content-Disposition: form-data; name=%s; filename=%s\r\n", e.getName(),
						    "voice.wav").getBytes("UTF-8"));

						outstream.write(("Content-Type: application/octet-stream"
						    + "\r\n\r\n").getBytes("UTF-8"));
						// getPostBytes reads the File when no byte array was given, so audio
						// entries can be built either way.
						byte[] bytes = e.getPostBytes();
						outstream.write(bytes, 0, bytes.length);
						outstream.write("\r\n".getBytes());
						
						outstream.write(miniBoundary);
						outstream.write(String.format(Locale.getDefault(),
						    "Content-Disposition: form-data; name=%s\r\n\r\n", "content")
						    .getBytes("UTF-8"));
						outstream.write(e.getFileName().getBytes("UTF-8"));
						outstream.write("\r\n".getBytes("UTF-8"));

					}else{
						outstream.write(miniBoundary);
						outstream.write(String.format(Locale.getDefault(),
						    "Content-Disposition: form-data; name=%s; filename=%s\r\n", e.getName(),
						    e.getFileName()).getBytes("UTF-8"));

						outstream.write(("Content-Type: application/octet-stream"
						    + "\r\n\r\n").getBytes("UTF-8"));

						// Non-audio entries take only getFileData, so they need bytes given to the
						// constructor or to setFileData.
						byte[] bytes = e.getFileData();
						outstream.write(bytes, 0, bytes.length);
						outstream.write("\r\n".getBytes("UTF-8"));
					}
					
				}
			}
			outstream.write(endBoundary);
		} catch (IOException e) {
			// The entity is still built below from whatever bytes were written before the failure.
			e.printStackTrace();
			Log.d(LOG_TAG, "Exception:" + e.getMessage());
		}
		
		ByteArrayEntity entity = new ByteArrayEntity(outstream.toByteArray());

		// Set correct Content-Type with boundary
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		entity.setContentEncoding(HTTP.UTF_8);
		return entity;
	}

	/**
	 * Synchronized so that concurrent callers build a client one at a time. It returns the static
	 * client when that is set, and otherwise builds a new pooled client.
	 */
	synchronized static HttpClient getClient() {
		if (client != null) {
			return client;
		}
		final HttpParams params = new BasicHttpParams();
		// There are three separate 60-second limits: waiting for a pooled connection, opening the
		// connection, and waiting between socket reads.
		ConnManagerParams.setTimeout(params, 60 * 1000);
		// The pool holds 20 connections, and one host may take all 20.
		ConnManagerParams.setMaxTotalConnections(params, 20);
		ConnManagerParams.setMaxConnectionsPerRoute(params,
			new ConnPerRouteBean(20));
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		try {
			// The empty trust store only feeds the SSLSocketFactory constructor. TlsSocketFactory
			// makes its sockets from its own SSLContext.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sslSocketFactory = new TlsSocketFactory(trustStore);
			sslSocketFactory
				.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// http uses port 80 and https port 443 unless the URL names a port.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
			    .getSocketFactory(), 80));
			registry.register(new Scheme("https", sslSocketFactory, 443));
			ClientConnectionManager clientManager = new ThreadSafeClientConnManager(
				params, registry);
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(clientManager, params);
			return defaultHttpClient;
		} catch (Exception e) {
			// Any setup failure falls back to a client with the same params but HttpClient's
			// default scheme registry and connection manager.
			e.printStackTrace();
			return new DefaultHttpClient(params);
		}
	}

	// Creates TLS sockets that are checked against the platform's default trust managers.
	private static class TlsSocketFactory extends SSLSocketFactory {
		/**
		 * Built in the field initializer, which runs after super(truststore) and before the
		 * constructor body. Its checked exception is allowed because the constructor declares it.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
		    throws NoSuchAlgorithmException, KeyManagementException,
		    KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// The null arguments select the default key managers, trust managers and random
			// source.
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
		    boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port,
			    autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
