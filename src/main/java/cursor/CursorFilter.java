/*
 * Android Filter that hands all work to a client. performFiltering runs the client's query on the
 * filter's worker thread and wraps the returned cursor. publishResults then swaps that cursor into
 * the client on the UI thread.
 */
package cursor;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {
    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    public CursorFilterClient client;

    public CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = client.runQuery(constraint);
        FilterResults results = new FilterResults();
        // A null cursor is reported as zero results with no values.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = client.getCursor();
        // Swaps only when the result is non-null and differs from the current cursor, so a null
        // result leaves the current cursor in place.
        if (results.values != null && results.values != oldCursor) {
            client.changeCursor((Cursor) results.values);
        }
    }
}
