/*
 * Drives the file picker activity against a temporary folder holding one file and one subfolder.
 * It checks the order of the listed rows, that opening and cancelling the create form brings the
 * list back, and that Select does nothing until a row is picked. After a pick, it checks that the
 * dialog returns RESULT_OK with the file's path.
 */
package org.evleto.gpsmon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.host.GPSMonHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void foldersComeFirstAndAPickedFileIsSelected() throws Exception
	{
		// The file's name sorts before the folder's, so seeing the folder "z" at row 1 shows that
		// folders are listed ahead of files whatever their names.
		File file = folder.newFile("a.csv");
		folder.newFolder("z");
		FileDialog dialog = GPSMonHost.start(new Intent(RuntimeEnvironment.getApplication(), FileDialog.class)
				.putExtra(FileDialog.START_PATH, folder.getRoot().getPath()));
		ListView entries = dialog.getListView();
		// Turns the adapter's rows into child views, without which getChildAt would return null.
		shadowOf(entries).populateItems();
		assertEquals("../", ((TextView) entries.getChildAt(0).findViewById(R.id.fdrowtext)).getText().toString());
		assertEquals("z", ((TextView) entries.getChildAt(1).findViewById(R.id.fdrowtext)).getText().toString());

		// Opening the create form and then cancelling must show the list layout again and hide the
		// form.
		dialog.findViewById(R.id.fdButtonNew).performClick();
		dialog.findViewById(R.id.fdButtonCancel).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.fdLinearLayoutList).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.fdLinearLayoutCreate).getVisibility());

		// With no row picked, Select must leave the dialog open.
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertFalse(dialog.isFinishing());
		// Row 2 is a.csv, because "../" and the folder "z" take rows 0 and 1.
		entries.performItemClick(entries.getChildAt(2), 2, 2);
		dialog.findViewById(R.id.fdButtonSelect).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(file.getPath(), shadowOf(dialog).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));
	}
}
