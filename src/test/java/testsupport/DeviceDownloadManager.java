package testsupport;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's DownloadManager: its query cursors also tell when they are past their last row,
 * read the byte counts as int and give the downloaded file's path, which Robolectric's own cursor
 * leaves unimplemented.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public boolean isAfterLast() {
                return getPosition() >= getCount();
            }

            @Override
            public int getInt(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS)
                        ? super.getInt(column) : (int) getLong(column);
            }

            @Override
            public String getString(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                        ? Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()
                        : super.getString(column);
            }
        };
    }
}
