/*
 * Lets the user view and edit the stored include list of wild_char entries, with the same
 * structure as the exclude screen but backed by the include tables. The activity places
 * IncludePrefixFrag into its content area. An IncludeMaskLoader under id 0 on the activity's
 * LoaderManager feeds a multiple-choice SimpleCursorAdapter. The add, delete and delete-all
 * buttons each open an IncludeMaskAdapter, write, close it, and then call reloadList so the loader
 * re-queries and the list shows the new cursor.
 */
package zenlano.androidapps.calltimer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import zenlano.androidapps.calltimer.data.IncludeMaskAdapter;
import zenlano.androidapps.calltimer.data.IncludeMaskLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IncludePrefixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.pref_includeprefix);
        FragmentManager fm = getFragmentManager();
        // Replace keeps a single fragment in android.R.id.content when onCreate runs again after
        // the activity is recreated.
        fm.beginTransaction().replace(android.R.id.content, new IncludePrefixFrag())
                .commit();

    }

    /**
     * Implements the raw LoaderCallbacks type, so loader results arrive as Object and are cast to
     * Cursor in onLoadFinished.
     */
    public static class IncludePrefixFrag extends ListFragment implements LoaderManager.LoaderCallbacks
    {
        /**
         * Assigned in onActivityCreated before the loader starts, because both loader callbacks
         * dereference it.
         */
        SimpleCursorAdapter cursorAdapter = null;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Starts with no cursor, so the list shows nothing until the first load finishes. The
            // cursor's _id column supplies the row ids used later by getCheckItemIds.
            cursorAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                    android.R.layout.simple_list_item_multiple_choice, null,
                    new String[]{"wild_char"}, new int[]{android.R.id.text1}, 0);
            // Allows several rows to be checked for a single delete.
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.setListAdapter(cursorAdapter);
            // Started after setListAdapter because an existing loader 0 with data can call
            // onLoadFinished immediately. The id must match the getLoader(0) call in reloadList.
            getActivity().getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            // The inflated layout must provide the four ids below, or setOnClickListener is called
            // on null.
            View v = inflater.inflate(R.layout.maintain_wildchar, null);

            Button addButton = v.findViewById(R.id.addWCbtn);
            Button deleteButton = v.findViewById(R.id.deleteWildcharEntry);
            Button deleteAllButton = v.findViewById(R.id.removeAllWC);
            final EditText wildCharInput = v.findViewById(R.id.wildCharTxt);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    String wildChar = wildCharInput.getText().toString();
                    // Clearing comes before the empty check, so the field is emptied whether or
                    // not anything is inserted.
                    wildCharInput.getText().clear();

                    // Nothing typed means no database access and no reload.
                    if (TextUtils.isEmpty(wildChar)) return;

                    IncludeMaskAdapter adapter = new IncludeMaskAdapter(getActivity().getApplicationContext());
                    adapter.open();
                    // The contains check skips the insert for an entry already stored and shows
                    // the already-inserted toast instead, so the list never gets a second copy.
                    if (adapter.contains(wildChar) == false)
                    {
                        adapter.insertWildChar(wildChar);
                        Toast successfullyInserted = Toast.makeText(getActivity().getApplicationContext(),
                                wildChar + " " + getActivity().getString(R.string.frag_contact_filter_toast_inserted),
                                Toast.LENGTH_SHORT);
                        successfullyInserted.setGravity(Gravity.CENTER,0,0);
                        successfullyInserted.show();
                    }
                    else
                    {
                        Toast prefixAlreadyExists = Toast.makeText(getActivity().getApplicationContext(),
                                wildChar + " " + getActivity().getString(R.string.frag_contact_filter_toast_aleady_inserted),
                                Toast.LENGTH_SHORT);
                        prefixAlreadyExists.setGravity(Gravity.CENTER,0,0);
                        prefixAlreadyExists.show();
                    }
                    // Closed on both branches before reloadList runs.
                    adapter.close();

                    // Runs on the duplicate branch too, even though the table did not change.
                    reloadList();

                }

            });


            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncludeMaskAdapter adapter = new IncludeMaskAdapter(getActivity().getApplicationContext());
                    adapter.open();
                    // Clears the whole include table, and the reload that follows shows an empty
                    // list.
                    adapter.deleteAll();
                    adapter.close();
                    reloadList();
                }
            });



            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCheckedEntries(v);
                }
            });

            return v;
        }

        /**
         * onContentChanged on the started loader makes it load again and deliver the new cursor to
         * onLoadFinished. getLoader returns null if loader 0 does not exist yet.
         */
        public void reloadList()
        {
            getActivity().getLoaderManager().getLoader(0).onContentChanged();
        }

        public void deleteCheckedEntries(View v) {

            // These are the _id values of the checked rows, taken from the cursor adapter's stable
            // ids.
            long[] checked = getListView().getCheckItemIds();
            // Returns early when nothing is checked, leaving the database and the choices
            // untouched.
            if (checked.length < 1) return;
            Collection<Long> idsToDelete = new ArrayList<>();
            for (int i = 0; i < checked.length; i++) {
                idsToDelete.add(checked[i]);
            }
            if (!idsToDelete.isEmpty()) {

                IncludeMaskAdapter adapter = new IncludeMaskAdapter(getActivity().getApplicationContext());
                adapter.open();
                adapter.deleteByIds(idsToDelete);
                Collection<String> entries = adapter.getWildChars();
                for (String w : entries) {
                }
                adapter.close();
                reloadList();
            }
            // Resets the checks so they don't carry over onto different entries after the list
            // reloads.
            getListView().clearChoices();
        }

        @Override
        public Loader onCreateLoader(int arg0, Bundle arg1) {
            Context context = getActivity().getApplicationContext();
            IncludeMaskAdapter adapter = new IncludeMaskAdapter(context);

            return new IncludeMaskLoader(context, adapter);
        }
        /**
         * Swaps in the new cursor; the loader argument is not used.
         */
        public void updateCursor(Loader<Cursor> l, Cursor c)
        {
            cursorAdapter.swapCursor(c);
        }
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateCursor(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader arg0) {
            // Detaches the cursor on reset so the list no longer reads it.
            cursorAdapter.swapCursor(null);
        }
    }

}
