/*
 * Robolectric test of the contact picker that matches the phone book against the server.
 * PhoneBook, registered under the contacts authority, answers every query with the same two
 * numbers. The stub server knows only the +44 number as an app user, so the activity's list must
 * shrink to one row. Tapping that row must finish the activity with RESULT_OK and the number split
 * into national part and prefix.
 */
package com.braveto.w22.activity;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WeCareContactSyncTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The phone book: one number of a user of the app, one of someone else. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection and the three values of each row are
            // placed by position; MatrixCursor rejects a row whose length differs from the column
            // count.
            MatrixCursor c = new MatrixCursor(projection);
            // The normalized +447911123458 is the number registered below as prefix 0044 and
            // 7911123458.
            c.addRow(new Object[] {1L, "+44 7911 123458", "+447911123458"});
            c.addRow(new Object[] {2L, "+39 333 0000000", "+393330000000"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The picker only reads, so writes change nothing: insert returns null and delete and
         * update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone book is matched on the server; picking the one app user hands back their number and prefix. */
    @Test
    public void listsContactsWhoUseTheAppAndReturnsThePick() throws Exception {
        // The signed-in user; this +39 number is not in the phone book.
        loggedIn(phoneUser("0039", "3471110015", "Tea"));
        // A second app user whose number matches the phone book's first row; the +39 333 row
        // belongs to no user and is dropped.
        phoneUser("0044", "7911123458", "Ugo");
        // Binds PhoneBook to ContactsContract.AUTHORITY so the activity's contact queries reach
        // it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        final Activity a = Robolectric.buildActivity(WeCareContactSync.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rview);
        // Matching runs against the server asynchronously, and the adapter is only set once the
        // answer is in.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only after measure and layout; without them the
        // lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The number is returned without its country code, which comes back separately as the
        // prefix 0044.
        assertEquals("7911123458", s.getResultIntent().getStringExtra("phNum"));
        assertEquals("0044", s.getResultIntent().getStringExtra("prefix"));
    }
}
