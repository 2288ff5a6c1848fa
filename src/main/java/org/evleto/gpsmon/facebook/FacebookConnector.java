package org.evleto.gpsmon.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts on the user's Facebook wall, signing in with the app id and permissions first when there
 * is no session.
 */
public class FacebookConnector
{
	private final Facebook _facebook;
	private final Activity _activity;
	private final Context _context;
	private final String[] _permissions;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions)
	{
		_facebook = new Facebook(appId);
		_activity = activity;
		_context = context;
		_permissions = permissions;
	}

	/**
	 * Returns null once the message is on the wall, or the service's error text.
	 */
	public String postMessageOnWall(String message) throws FileNotFoundException, MalformedURLException, IOException
	{
		if (!_facebook.isSessionValid()) _facebook.authorize(_activity, _permissions);

		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		String response = _facebook.request("me/feed", parameters, "POST");
		try
		{
			JSONObject error = new JSONObject(response).optJSONObject("error");
			return error == null ? null : error.optString("message", response);
		}
		catch (JSONException e)
		{
			return response;
		}
	}

	public void logout()
	{
		_facebook.logout(_context);
	}
}
