/*
 * Stores inserted rows per URI path in memory and answers queries from them.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the phone's Contacts and SMS providers, which Robolectric lacks. Rows inserted
 * into a path are kept in memory; a query answers all rows of a path, or one row when the URI
 * ends in its row id, with the asked columns (all when none) in the order of a "column ASC|DESC"
 * sort. Register it per authority with Robolectric.setupContentProvider.
 */
public class InMemoryProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> rowsByPath = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = rowsByPath.computeIfAbsent(uri.getPath(), path -> new ArrayList<>());
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /**
     * Ignores selection and selectionArgs, so every row of the path comes back, unlike the real
     * providers, which filter by them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>(rowsByPath.getOrDefault(uri.getPath(), Collections.emptyList()));
        String last = uri.getLastPathSegment();
        if (rows.isEmpty() && last != null && last.matches("\\d+")) {
            String parent = uri.getPath().substring(0, uri.getPath().length() - last.length() - 1);
            List<ContentValues> parentRows = rowsByPath.getOrDefault(parent, Collections.emptyList());
            int index = Integer.parseInt(last) - 1;
            if (index >= 0 && index < parentRows.size()) {
                rows.add(parentRows.get(index));
            }
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
            rows.sort((a, b) -> sign * compare(a.get(order[0]), b.get(order[0])));
        }
        if (projection == null) {
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Changes nothing and returns 0, unlike the real providers, which delete the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
