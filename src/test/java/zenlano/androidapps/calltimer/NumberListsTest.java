package zenlano.androidapps.calltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import zenlano.androidapps.calltimer.data.DatabaseOpenHelper;
import zenlano.androidapps.calltimer.data.ExcludeMaskAdapter;
import zenlano.androidapps.calltimer.data.IncludeMaskAdapter;
import zenlano.androidapps.calltimer.data.SpecificContactAdapter;
import zenlano.androidapps.calltimer.data.SpecificExcludeAdapter;
import zenlano.androidapps.calltimer.utils.ContactHelper;

/** The number-list screens, the tables they write and the lookups the call filters make on them. */
@RunWith(RobolectricTestRunner.class)
public class NumberListsTest {

    /** The phone's contacts: one table "contacts" (with a number column) behind the contacts authority. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                    + " starred INTEGER DEFAULT 0, has_phone_number INTEGER, number TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String first = uri.getPathSegments().get(0);
            if (first.equals("phone_lookup")) {
                selection = "number = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            } else if (uri.getPathSegments().size() > 2) {  // contacts/filter/<text>
                selection = DatabaseUtils.concatenateWhere(selection,
                        "display_name LIKE " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment() + "%"));
            }
            return db.query("contacts", projection, selection, args, null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("contacts", null, values)));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The loaders' background work runs in place; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        addContact(contacts, 1, "Alice", "k1", "5550001");
        addContact(contacts, 2, "Bob", "k2", "5550002");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static void addContact(Contacts c, long id, String name, String lookup, String number) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("display_name", name);
        v.put("lookup", lookup);
        v.put("has_phone_number", 1);
        v.put("number", number);
        c.insert(ContactsContract.Contacts.CONTENT_URI, v);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListFragment shown(Activity a) {
        return (ListFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ArrayList<String> listed(ListFragment f, String column) {
        ArrayList<String> rows = new ArrayList<>();
        ListAdapter adapter = f.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            rows.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return rows;
    }

    private static void click(View root, int textId) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static void addMask(View root, String mask) {
        ((EditText) root.findViewById(R.id.wildCharTxt)).setText(mask);
        root.findViewById(R.id.addWCbtn).performClick();
        idle();
    }

    @Test
    public void excludeMasks_addListDeleteCheckedDeleteAll_refuseEmptyAndDuplicate() {
        ListFragment f = shown(Robolectric.buildActivity(ExcludePrefixActivity.class).setup().get());
        View root = f.getView();

        addMask(root, "+1-555");
        addMask(root, "");
        addMask(root, "0800");
        addMask(root, "0800");
        assertEquals(Arrays.asList("+1-555", "0800"), listed(f, "wild_char"));
        assertEquals("", ((EditText) root.findViewById(R.id.wildCharTxt)).getText().toString());

        f.getListView().setItemChecked(0, true);
        root.findViewById(R.id.deleteWildcharEntry).performClick();
        idle();
        assertEquals(Collections.singletonList("0800"), listed(f, "wild_char"));
        // What ExcludeFilterService and WakefulFilter read as the exclude masks.
        ExcludeMaskAdapter masks = new ExcludeMaskAdapter(app);
        masks.open();
        assertEquals(Collections.singletonList("0800"), new ArrayList<>(masks.getWildChars()));
        masks.close();

        root.findViewById(R.id.removeAllWC).performClick();
        idle();
        assertEquals(0, f.getListAdapter().getCount());
        masks.open();
        assertTrue(masks.getWildChars().isEmpty());
        masks.close();
    }

    @Test
    public void includeMasks_areKeptApartFromExcludeMasks() {
        ListFragment f = shown(Robolectric.buildActivity(IncludePrefixActivity.class).setup().get());
        View root = f.getView();

        addMask(root, "+7-495");
        assertEquals(Collections.singletonList("+7-495"), listed(f, "wild_char"));
        // ContactFilterService and WakefulFilter read include masks here, exclude masks beside them.
        IncludeMaskAdapter masks = new IncludeMaskAdapter(app);
        masks.open();
        assertEquals(Collections.singletonList("+7-495"), new ArrayList<>(masks.getWildChars()));
        assertTrue(masks.getExcludeWildChars().isEmpty());
        masks.close();

        f.getListView().setItemChecked(0, true);
        root.findViewById(R.id.deleteWildcharEntry).performClick();
        idle();
        assertEquals(0, f.getListAdapter().getCount());
    }

    private static ContentValues lookup(Application app, String number) {
        ContactHelper.setContext(app);
        return ContactHelper.lookupContactByNumber(number);
    }

    @Test
    public void excludedContacts_pickWithSearchThenRemove_matchedByNumber() {
        Activity a = Robolectric.buildActivity(SpecificExcludeActivity.class).setup().get();
        idle();
        click(shown(a).getView(), R.string.lists_add_contact);

        ListFragment picker = shown(a);
        assertEquals(Arrays.asList("Alice", "Bob"), listed(picker, "display_name"));
        ((SearchView) picker.getView().findViewById(R.id.searchContact)).setQuery("Bo", false);
        idle();
        assertEquals(Collections.singletonList("Bob"), listed(picker, "display_name"));
        ListView list = picker.getListView();
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));

        click(picker.getView(), R.string.lists_done);
        ListFragment excluded = shown(a);
        assertEquals(Collections.singletonList("Bob"), listed(excluded, "display_name"));
        // ExcludeFilterService's rule: the caller's number is looked up and matched by lookup key.
        SpecificExcludeAdapter table = new SpecificExcludeAdapter(app);
        table.open();
        assertTrue(table.exists(lookup(app, "5550002")));
        assertFalse(table.exists(lookup(app, "5550001")));
        table.close();

        excluded.getListView().setItemChecked(0, true);
        excluded.getView().findViewById(R.id.removeSpecific).performClick();
        idle();
        assertEquals(0, excluded.getListAdapter().getCount());
        table.open();
        assertFalse(table.exists(lookup(app, "5550002")));
        table.close();
    }

    @Test
    public void upgradeFromVersion2_addsLookupKeysFromContacts() {
        SQLiteDatabase old = app.openOrCreateDatabase("applicationdata", 0, null);
        old.execSQL("create table specific_contact (_id integer primary key, display_name text)");
        old.execSQL("create table specific_exclude (_id integer primary key, display_name text)");
        old.execSQL("create table include_mask (_id integer primary key autoincrement, wild_char text)");
        old.execSQL("create table exclude_mask (_id integer primary key autoincrement, wild_char text)");
        old.execSQL("insert into specific_contact values (1, 'Alice')");
        old.execSQL("insert into specific_exclude values (2, 'Bob')");
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals("k1", DatabaseUtils.stringForQuery(db, "select lookupkey from specific_contact", null));
        assertEquals("k2", DatabaseUtils.stringForQuery(db, "select lookupkey from specific_exclude", null));
        db.close();

        // The filters' contact rules now find both rows by the caller's number.
        SpecificContactAdapter included = new SpecificContactAdapter(app);
        included.open();
        assertTrue(included.exists(lookup(app, "5550001")));
        included.close();
        SpecificExcludeAdapter excluded = new SpecificExcludeAdapter(app);
        excluded.open();
        assertTrue(excluded.exists(lookup(app, "5550002")));
        excluded.close();
    }
}
