/*
 * STAND-IN for the device's media store, which Android asks to scan the file that a camera intent
 * will write (Intent.maybeConvertFileToContentUri). It indexes nothing: the answer holds no content
 * URI, so the intent keeps the app's file URI. The start command and the tests register it under
 * MediaStore.AUTHORITY.
 */
package org.evleto.gpsmon.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MediaScannerProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		return new Bundle();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
