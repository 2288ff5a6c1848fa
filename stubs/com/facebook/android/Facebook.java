/*
 * STAND-IN for Facebook's Android SDK and its Graph service, a sign-in and social service that is
 * not rebuilt here. It signs in without a dialog and keeps each wall post in memory, so that a run
 * can read back what was posted. Only what FacebookConnector calls is here.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook
{
	/** Every message posted on the wall, oldest first. */
	public static final List<String> wallPosts = new ArrayList<String>();

	private final String _appId;
	private String _accessToken;

	public Facebook(String appId)
	{
		_appId = appId;
	}

	public boolean isSessionValid()
	{
		return _accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions)
	{
		_accessToken = _appId + ":" + String.join(",", permissions);
	}

	/** Answers as the Graph API does: a JSON object, with "error" when the request fails. */
	public String request(String graphPath, Bundle parameters, String httpMethod)
	{
		if (!isSessionValid())
			return "{\"error\":{\"message\":\"An active access token must be used.\"}}";
		if (!graphPath.equals("me/feed") || !httpMethod.equals("POST"))
			return "{\"error\":{\"message\":\"Unsupported request.\"}}";
		wallPosts.add(parameters.getString("message"));
		return "{\"id\":\"" + wallPosts.size() + "\"}";
	}

	public void logout(Context context)
	{
		_accessToken = null;
	}
}
