/*
 * Filters a cursor adapter through CursorFilter: the test adapter's runQuery builds a MatrixCursor
 * of the names that start with the constraint, and publishing the result puts that cursor into the
 * adapter, unless the query gave null.
 */
package cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A LayoutCursorAdapter filtered through CursorFilter shows only the matching rows. */
@RunWith(RobolectricTestRunner.class)
public class CursorFilterTest {

    /**
     * Order sets ids and positions: "Jo" keeps indexes 0 and 2, so the filtered rows are Joanna
     * then Joey.
     */
    private static final String[] NAMES = {"Joanna", "Matthew", "Joey", "Amy"};

    private static MatrixCursor query(CharSequence constraint) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        for (int i = 0; i < NAMES.length; i++) {
            // A null constraint keeps all four names; the prefix match is case sensitive.
            if (constraint == null || NAMES[i].startsWith(constraint.toString())) {
                cursor.addRow(new Object[]{i, NAMES[i]});
            }
        }
        return cursor;
    }

    static class NamesAdapter extends LayoutCursorAdapter implements CursorFilter.CursorFilterClient {
        NamesAdapter(Context context, Cursor cursor) {
            super(context, android.R.layout.simple_list_item_1, cursor, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Column 1 is the name; column 0 is the _id.
            return cursor.getString(1);
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // The constraint "none" yields null, to try the path where the query has no result.
            return "none".contentEquals(constraint) ? null : query(constraint);
        }
    }

    @Test
    public void filterNarrowsTheAdapterCursor() {
        Context context = RuntimeEnvironment.getApplication();
        NamesAdapter adapter = new NamesAdapter(context, query(null));
        CursorFilter filter = new CursorFilter(adapter);

        // Both halves are called directly, so the query and the cursor swap finish on the test
        // thread before the checks.
        filter.publishResults("Jo", filter.performFiltering("Jo"));
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(context);
        assertEquals("Joey", ((TextView) adapter.getView(1, null, parent).findViewById(android.R.id.text1)).getText().toString());
        // getItem(0) gives the cursor at its first row, which convertToString reads as Joanna.
        assertEquals("Joanna", filter.convertResultToString(adapter.getItem(0)).toString());

        Cursor current = adapter.getCursor();
        filter.publishResults("none", filter.performFiltering("none"));
        assertSame("no result keeps the cursor", current, adapter.getCursor());
    }
}
