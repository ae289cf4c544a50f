/*
 * Sends HTTP requests and returns or saves the response body. One callService overload adds a
 * Basic Authorization header built from a username and access key. The other two callService
 * overloads and downloadFile post a JSON string through getHttpConnection. The text-returning
 * calls decode the response through read2End. Each public method opens its own connection and
 * disconnects it in a finally block, so no connection state is kept between calls.
 */
package com.valdetro.pcloudy.rest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public class WebServiceClient
{
	public String callService(URL endPoint,String username,String accesskey) throws IOException
	{
		String basicAuthHeaderValue;
		String basicAuthHeaderName="Authorization";

		HttpURLConnection connection=null;

		try
		{
			// No request method or timeouts are set here, so the connection keeps its defaults and
			// sends no body.
			connection = (HttpURLConnection) endPoint.openConnection();


			// The credentials are joined as "username:accesskey" and Base64-encoded, e.g. "u:k"
			// becomes "dTpr".
			String usernameColonPassword = username+":"+accesskey;
			String base64Usernamepassword = Base64.getEncoder().encodeToString(usernameColonPassword.getBytes());

			basicAuthHeaderValue="Basic "+base64Usernamepassword;
			connection.setRequestProperty(basicAuthHeaderName, basicAuthHeaderValue);

			return this.read2End(connection.getInputStream());
			
		}
		finally
		{
			if (null != connection) {
				connection.disconnect();
			}
		}
	}
	
	public String callService(URL endPoint, String jsonParam) throws IOException
	{

		// Uses a 30000 ms read timeout, i.e. 30 seconds.
		return  callService(endPoint, jsonParam,30000);

	}

	
	public String callService(URL endPoint, String jsonParam,int readTimeoutMilliseconds) throws IOException
	{

		HttpURLConnection connection=null;

		try
		{

			connection = getHttpConnection(endPoint, jsonParam, "application/json",readTimeoutMilliseconds);

			return this.read2End(connection.getInputStream());

		}
		finally
		{
			if (null != connection) {
				connection.disconnect();
			}
		}
	}

	
	public void downloadFile(URL endPoint, String jsonParam, File outputFile) throws IOException, InterruptedException
	{
		// Allows two attempts in total, with a 500 ms pause between them.
		int trials=2;
		while(trials>0) {
			HttpURLConnection connection = null;
			
			try {
				trials--;
				connection = getHttpConnection(endPoint, jsonParam, "application/json", 12000);

				int responseCode = connection.getResponseCode();

				// Only 2xx codes count as success; any other code throws inside the try, so it is
				// retried like any other IOException.
				if (responseCode < 200 || responseCode > 299) {
					throw new IOException("Response Code improper: " + responseCode + "\n");
				}
				
				try(InputStream is=connection.getInputStream()) {
					Files.copy(is, outputFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
					// An empty file counts as a failure and is retried; the file is overwritten on
					// the next attempt.
					if(outputFile.length()==0)
					{
						throw new IOException("Downloaded File size 0?");
					}
					break;
				}
			}catch(IOException exc) {
				// On the second failure the last exception reaches the caller.
				if(trials<=0)
					throw exc;
				
				Thread.sleep(500);
			}
			finally {
				if (null != connection) {
					connection.disconnect();
				}
			}
		}
	}
	
	private HttpURLConnection getHttpConnection(URL endPoint, String jsonParam,String method,int readTimeoutMilliseconds) throws IOException, SocketTimeoutException{
		HttpURLConnection connection = (HttpURLConnection) endPoint.openConnection();

		// The third argument becomes the Content-Type header value.
		connection.setRequestProperty("Content-Type", method);

		// With output enabled, HttpURLConnection sends the request as a POST carrying the body
		// written below.
		connection.setDoOutput(true);

		// The connect timeout is fixed at 10 seconds; only the read timeout comes from the caller.
		connection.setConnectTimeout(10000);//10 seconds
		connection.setReadTimeout(readTimeoutMilliseconds);//readTimeoutMilliseconds- is to wait for returned value

		// The body is encoded as UTF-8 and sent before returning, so callers only read the
		// response.
		byte[] outputInBytes=jsonParam.getBytes("UTF-8");
		OutputStream os = connection.getOutputStream();
		os.write( outputInBytes );
		os.close();
		
		return connection;
	}

	private String read2End(InputStream is) throws IOException{
		// Decodes with the platform default charset; closing the reader also closes the stream.
		try (BufferedReader reader =  new BufferedReader(new InputStreamReader(is))){
			StringBuilder resultBuf=new StringBuilder();
			for (int c; (c = reader.read()) != -1;) { resultBuf.append((char)c);}
			return resultBuf.toString();
		}  				
	}	

}
