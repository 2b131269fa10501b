/*
 * A Volley request that sends getParams' map as form fields of a POST body and turns the reply
 * bytes into a JSONObject. Volley runs parseNetworkResponse on a worker thread and deliverResponse
 * on the main thread. A reply that cannot be decoded or parsed becomes a ParseError for the error
 * listener.
 */
package com.demkids.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of the given map as form fields, whose reply is parsed as a JSONObject.
 */
public class NormalPostRequest extends Request<JSONObject> {
	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Request.Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() {
		// The caller's map is returned as it is, with no copy, and Volley form-encodes it when it
		// builds the body.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; HttpHeaderParser falls back to
			// ISO-8859-1 when the header names none.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// The cache headers are parsed so Volley's cache can keep the reply. A body that is
			// valid JSON but not an object, such as an array, still ends in the JSONException
			// branch.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Runs on the main thread with the object parsed above.
		mListener.onResponse(response);
	}
}
