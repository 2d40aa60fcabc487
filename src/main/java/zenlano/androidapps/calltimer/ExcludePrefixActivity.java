/*
 * Lets the user view and edit the stored exclude list of wild_char entries. The activity only puts
 * ExcludePrefixFrag into its content area, and the fragment does the rest of the work. The list is
 * filled by an ExcludeMaskLoader registered under id 0 on the activity's LoaderManager, and each
 * cursor it delivers is swapped into a multiple-choice SimpleCursorAdapter. Each button writes
 * through a short-lived ExcludeMaskAdapter that is opened, used and closed. It then calls
 * reloadList so the loader queries again and the new cursor replaces the old one.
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

import zenlano.androidapps.calltimer.data.ExcludeMaskAdapter;
import zenlano.androidapps.calltimer.data.ExcludeMaskLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExcludePrefixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.pref_maintainwildchar);
        FragmentManager fm = getFragmentManager();
        // Uses replace rather than add because onCreate runs again when the activity is recreated.
        // Replacing whatever already sits in android.R.id.content keeps a single list fragment on
        // screen.
        fm.beginTransaction().replace(android.R.id.content, new ExcludePrefixFrag())
                .commit();

    }

    /**
     * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and has to
     * cast it to Cursor.
     */
    public static class ExcludePrefixFrag extends ListFragment implements LoaderManager.LoaderCallbacks
    {
        /**
         * Stays null until onActivityCreated runs. onLoadFinished and onLoaderReset dereference
         * it, so the loader must not be started before this field is assigned.
         */
        SimpleCursorAdapter cursorAdapter = null;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The cursor starts as null, so the list is empty until the loader delivers.
            // CursorAdapter needs an _id column in the cursor, and those _id values become the
            // item ids that deleteCheckedEntries reads back.
            cursorAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                    android.R.layout.simple_list_item_multiple_choice, null,
                    new String[]{"wild_char"}, new int[]{android.R.id.text1}, 0);
            // Multiple choice lets one press of the delete button remove several rows.
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.setListAdapter(cursorAdapter);
            // Called after the adapter is set because, if loader 0 already holds data, the
            // framework can call onLoadFinished straight away. The id 0 and the activity-level
            // LoaderManager must match the lookup in reloadList.
            getActivity().getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            // The layout must contain the four ids looked up below. findViewById returns null for
            // a missing one, and setOnClickListener would then throw.
            View v = inflater.inflate(R.layout.maintain_wildchar, null);

            Button addButton = v.findViewById(R.id.addWCbtn);
            Button deleteButton = v.findViewById(R.id.deleteWildcharEntry);
            Button deleteAllButton = v.findViewById(R.id.removeAllWC);
            final EditText wildCharInput = v.findViewById(R.id.wildCharTxt);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    String wildChar = wildCharInput.getText().toString();
                    // The field is cleared before the empty check, so it is emptied even when
                    // nothing gets added.
                    wildCharInput.getText().clear();

                    // Empty input opens no database and triggers no reload.
                    if (TextUtils.isEmpty(wildChar)) return;

                    ExcludeMaskAdapter adapter = new ExcludeMaskAdapter(getActivity().getApplicationContext());
                    adapter.open();
                    // The contains check keeps duplicates out. Entering the same prefix twice
                    // inserts it once, and the second attempt only shows the already-inserted
                    // toast.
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
                    // Closed on both branches before the reload starts.
                    adapter.close();

                    // Reloads even after a duplicate, when nothing changed.
                    reloadList();

                }

            });


            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExcludeMaskAdapter adapter = new ExcludeMaskAdapter(getActivity().getApplicationContext());
                    adapter.open();
                    // Removes every stored entry in one call. The reload then gives the list an
                    // empty cursor.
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
         * Marks loader 0 as changed; for a started loader this forces a fresh load whose cursor
         * arrives through onLoadFinished. getLoader returns null if loader 0 was never
         * initialised, so this must not run before onActivityCreated.
         */
        public void reloadList()
        {
            getActivity().getLoaderManager().getLoader(0).onContentChanged();
        }

        public void deleteCheckedEntries(View v) {

            // Returns the adapter's stable ids of the checked rows, which here are the _id values
            // of the stored entries.
            long[] checked = getListView().getCheckItemIds();
            // With nothing checked it returns early, so the database is not touched and the
            // choices are not cleared.
            if (checked.length < 1) return;
            Collection<Long> idsToDelete = new ArrayList<>();
            for (int i = 0; i < checked.length; i++) {
                idsToDelete.add(checked[i]);
            }
            if (!idsToDelete.isEmpty()) {

                ExcludeMaskAdapter adapter = new ExcludeMaskAdapter(getActivity().getApplicationContext());
                adapter.open();
                adapter.deleteByIds(idsToDelete);
                Collection<String> entries = adapter.getWildChars();
                for (String w : entries) {
                }
                adapter.close();
                reloadList();
            }
            // Clears the checked state so the checks don't stay on positions that hold other
            // entries after the reload.
            getListView().clearChoices();
        }

        @Override
        public Loader onCreateLoader(int arg0, Bundle arg1) {
            Context context = getActivity().getApplicationContext();
            ExcludeMaskAdapter adapter = new ExcludeMaskAdapter(context);

            return new ExcludeMaskLoader(context, adapter);
        }
        /**
         * The loader argument is ignored; only the cursor is swapped into the list.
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
            // Drops the cursor from the list when the loader resets, so the list stops reading
            // data the loader is releasing.
            cursorAdapter.swapCursor(null);
        }
    }

}
