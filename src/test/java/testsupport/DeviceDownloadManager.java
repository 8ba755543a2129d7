package testsupport;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's DownloadManager: its query cursors also tell when they are past their last row and
 * read the byte counts as int, which Robolectric's own cursor leaves unimplemented.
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
        };
    }
}
