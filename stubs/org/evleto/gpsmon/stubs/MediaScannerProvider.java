/*
 * STAND-IN for the device's media store, which Android asks to scan the file that a camera intent
 * will write (Intent.maybeConvertFileToContentUri). It indexes nothing: the answer holds no content
 * URI, so the intent keeps the app's file URI. The start command and the tests register it under
 * MediaStore.AUTHORITY.
 */
package org.evleto.gpsmon.stubs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MediaScannerProvider extends ReadOnlyProvider
{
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
}
