package com.ixridor.sdk.helpers;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.tasks.RawNetworkTask;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class VastTaskHelper
{
	/**
	 * Starts a GET for the VAST document at url and returns the already running task. Results go
	 * to successListener or errorListener, and both are set before execute() so neither can be missed.
	 */
	public static RawNetworkTask loadVASTUsingUrl( String url,
	                                               SuccessListener successListener,
	                                               ErrorListener errorListener )
	{
		RawNetworkTask task = new RawNetworkTask( NetworkRequest.Method.GET, url );
		task.setParser( new NetworkResponseParser<RawResponse>()
		{
			@Override
			public NetworkResponse parse( String rawResponse,
			                              Class<RawResponse> responseType ) throws IOException, AdParseException
			{
				// The body is parsed as VAST XML. A root
				// is returned only when one is parsed; otherwise it falls through to the error
				// below.
				XmlParser<VASTRoot> xmlParser = new XmlParser<VASTRoot>( VASTRoot.class );

				try
				{
					VASTRoot vastRoot = xmlParser.parse( XmlParser.wrapStringAsInputStream( rawResponse ) );
					if ( vastRoot != null )
					{
						return new NetworkResponse( vastRoot );
					}
				}
				catch ( XmlPullParserException e )
				{
					Log.debugError( "Error parsing debug content!" );
				}

				// A null root and an XmlPullParserException both end here as a SERVER error with
				// code -1 that carries the raw body. IOException and AdParseException propagate
				// instead.
				return new NetworkResponse( new NetworkError( NetworkError.Type.SERVER, -1,
				                                              "Failed to parse response ("
				                                              + rawResponse
				                                              + ")" ) );
			}
		} );

		task.setSuccessListener( successListener );
		task.setErrorListener( errorListener );
		task.execute();

		return task;
	}
}
