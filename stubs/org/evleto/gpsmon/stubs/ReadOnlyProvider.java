/*
 * Part of the device's stand-in providers (SampleContactsProvider, MediaScannerProvider): the app
 * only reads them, so every write changes nothing.
 */
package org.evleto.gpsmon.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

public abstract class ReadOnlyProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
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
