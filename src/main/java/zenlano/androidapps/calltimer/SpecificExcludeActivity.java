/*
 * Lets the user keep a list of chosen contacts, stored through SpecificExcludeAdapter, and edit it
 * from one screen. The activity swaps two list fragments into its content area. One fragment shows
 * the stored entries with checkboxes, plus buttons that delete the checked rows or all rows. The
 * other lists device contacts that have a phone number, narrowed by a search box, and stores a
 * contact when it is tapped. Each write opens its own SpecificExcludeAdapter and closes it when
 * done, and the stored list is refreshed by telling loader 0 that its content changed.
 */
package zenlano.androidapps.calltimer;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import zenlano.androidapps.calltimer.data.SpecificExcludeAdapter;
import zenlano.androidapps.calltimer.data.SpecificExcludeLoader;
import zenlano.androidapps.calltimer.utils.ContactHelper;

import java.util.ArrayList;
import java.util.Collection;

public class SpecificExcludeActivity extends Activity {

    /**
     * Both fragment instances are rebuilt on every onCreate and reused for each swap, so returning
     * to the stored list shows the same fragment again.
     */
    SpecificExcludeFrag excludeFragment;
    ContactLoaderFragment contactPickerFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        excludeFragment = new SpecificExcludeFrag();
        contactPickerFragment = new ContactLoaderFragment();

        // Only on a fresh start; after a recreate the fragment manager restores the fragment it
        // already had.
        if (bundle == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, excludeFragment)
                    .commit();
        }
    }

    /**
     * Takes a View so it can be bound as a click handler. No back stack entry is added, so Back
     * leaves the activity instead of returning to the stored list.
     */
    public void onAddSpecific(View view) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, contactPickerFragment).commit();
    }

    /**
     * Puts the stored-list fragment back; its onResume then reloads the list, so a contact just
     * picked appears in it.
     */
    public void onExistContactPicker(View view) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, excludeFragment).commit();
    }

    /**
     * Contact picker: it queries the contacts provider on loader id 1, shows a progress view until
     * the first cursor arrives, and stores a tapped contact.
     */
    public static class ContactLoaderFragment extends ListFragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener {
        SimpleCursorAdapter adapter = null;
        /**
         * SimpleCursorAdapter needs an _id column; that value is the id handed to onListItemClick
         * and from there to ContactHelper.
         */
        static final String[] PROJECTION = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.Contacts.STARRED};
        /**
         * Null means no filter; onQueryTextChange turns empty text into null, so this never holds
         * an empty string.
         */
        private String filterText;
        ListView listView;
        View progressContainer;
        View listContainer;
        TextView emptyView;
        /**
         * Records the last state set by switchListAndProgress.
         */
        boolean listShown;

        @Override
        public void onLoadFinished(Loader loader, Object returnedData) {
            applyCursor(loader, (Cursor) returnedData);
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            getActivity().setTitle(R.string.frag_pick_contact_title);
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater,
                                 ViewGroup listcontent, Bundle bundle) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            View view = layoutInflater.inflate(R.layout.list_content, listcontent, false);

            SearchView searchView = view.findViewById(R.id.searchContact);
            searchView.setOnQueryTextListener(this);
            searchView.setIconifiedByDefault(false);

            ListView listView = view.findViewById(android.R.id.list);
            listView.setTextFilterEnabled(true);
            listView.setFastScrollEnabled(true);
            this.listView = listView;

            LinearLayout progress = view.findViewById(R.id.progressContainer);
            // Each container gets an id from CallTimerConstants and is also kept in a field, which
            // switchListAndProgress and later code use.
            progress.setId(CallTimerConstants.INTERNAL_PROGRESS_CONTAINER_ID);
            progressContainer = progress;

            FrameLayout listCont = view.findViewById(R.id.listContainer);
            listCont.setId(CallTimerConstants.INTERNAL_LIST_CONTAINER_ID);
            listContainer = listCont;

            TextView empty = view.findViewById(R.id.internalEmpty);
            empty.setId(CallTimerConstants.INTERNAL_EMPTY_ID);
            this.emptyView = empty;

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                    android.R.layout.simple_list_item_1, null, new String[]{ContactsContract.Contacts.DISPLAY_NAME_PRIMARY},
                    new int[]{android.R.id.text1}, 0);
            setListAdapter(adapter);
            // Shows progress without a list until onLoadFinished swaps in the first cursor.
            switchListAndProgress(false, true);
            // restartLoader, not initLoader, so the query always runs again with the current
            // filterText.
            getActivity().getLoaderManager().restartLoader(1, null, this);
        }

        private void switchListAndProgress(boolean showList, boolean animate) {
            // Fails fast if onCreateView did not set the containers.
            if (progressContainer == null) {
                throw new IllegalStateException(
                        "Can't be used with a custom content view");
            }
            listShown = showList;
            if (showList) {
                if (animate) {
                    progressContainer.startAnimation(AnimationUtils
                            .loadAnimation(getActivity(),
                                    android.R.anim.fade_out));
                    listContainer.startAnimation(AnimationUtils
                            .loadAnimation(getActivity(),
                                    android.R.anim.fade_in));
                } else {
                    progressContainer.clearAnimation();
                    listContainer.clearAnimation();
                }
                progressContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    progressContainer.startAnimation(AnimationUtils
                            .loadAnimation(getActivity(),
                                    android.R.anim.fade_in));
                    listContainer.startAnimation(AnimationUtils
                            .loadAnimation(getActivity(),
                                    android.R.anim.fade_out));
                } else {
                    progressContainer.clearAnimation();
                    listContainer.clearAnimation();
                }
                progressContainer.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The context is set only for this lookup and cleared straight after.
            ContactHelper.setContext(getActivity().getApplicationContext());
            ContentValues contentValues = ContactHelper.getContactValues(id);
            ContactHelper.setContext(null);

            String displayName = contentValues.getAsString("display_name");

            SpecificExcludeAdapter specificExcludeAdapter = new SpecificExcludeAdapter(getActivity().getApplicationContext());
            specificExcludeAdapter.open();

            // A contact that already exists is not inserted again; the user only gets the
            // already-inserted toast.
            if (!specificExcludeAdapter.exists(contentValues)) {
                long dbinsertid = specificExcludeAdapter.insert(contentValues);
                Toast toast = null;
                // A return of -1 is treated as a failed insert.
                if (dbinsertid != -1) {
                    toast = Toast.makeText(getActivity().getApplicationContext(),
                            displayName + " " + getActivity().getString(R.string.frag_contact_filter_toast_inserted), Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(getActivity().getApplicationContext(),
                            displayName + " NOT inserted. Error occured.", Toast.LENGTH_SHORT);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                        displayName + " " + getActivity().getString(R.string.frag_contact_filter_toast_aleady_inserted), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Closed after either branch, so each click opens and closes exactly once.
            specificExcludeAdapter.close();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri baseUri;
            // Typing "ann" queries CONTENT_FILTER_URI with "ann" appended, URI-encoded; with no
            // filter all contacts are queried.
            if (filterText != null) {
                baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                        Uri.encode(filterText));
            } else {
                baseUri = ContactsContract.Contacts.CONTENT_URI;
            }
            // Keeps only contacts with a non-null, non-empty name and at least one phone number,
            // so every row can be shown and stored.
            String SELECTION = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                    + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                    + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

            // Sorted by name using the device locale's collation.
            return new CursorLoader(getActivity(),
                    baseUri,
                    PROJECTION,
                    SELECTION,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        }

        public void applyCursor(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
            // Animates only when the fragment is on screen; otherwise the switch is immediate.
            if (isResumed()) {
                switchListAndProgress(true, true);
            } else {
                switchListAndProgress(true, false);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the old cursor so the adapter no longer uses it after the loader releases it.
            adapter.swapCursor(null);
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Submit is consumed with no action, since the list already follows each text change.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Example: with no filter, clearing the box gives null and nothing reloads; "a"
            // changed to "ab" restarts the loader with "ab".
            String newFilterText = !TextUtils.isEmpty(newText) ? newText : null;
            if (filterText == null && newFilterText == null) {
                return true;
            }
            if (filterText != null && filterText.equals(newFilterText)) {
                return true;
            }

            filterText = newFilterText;
            getLoaderManager().restartLoader(1, null, this);
            return true;
        }
    }

    /**
     * Stored-list screen: loader id 0 fills a multiple-choice list, and its buttons delete rows
     * and then reload.
     */
    public static class SpecificExcludeFrag extends ListFragment implements LoaderManager.LoaderCallbacks {
        SimpleCursorAdapter adapter = null;

        @Override
        public void onLoadFinished(Loader loader, Object returnedData) {
            applyCursor(loader, (Cursor) returnedData);
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            getActivity().setTitle(R.string.frag_specific_contact_title);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            adapter = new SimpleCursorAdapter(getActivity().getApplicationContext(),
                    android.R.layout.simple_list_item_multiple_choice, null, new String[]{ContactsContract.Contacts.DISPLAY_NAME_PRIMARY},
                    new int[]{android.R.id.text1}, 0);

            // Multiple choice lets getCheckItemIds return the checked rows' ids, which works
            // because cursor adapters report stable ids.
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            setListAdapter(adapter);
            // initLoader keeps an existing loader 0 if there is one; reloadContacts looks it up on
            // this same activity loader manager.
            getActivity().getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater,
                                 ViewGroup listcontent, Bundle bundle) {
            View view = layoutInflater.inflate(R.layout.specific_exclude, null);

            Button removeAllButton = view.findViewById(R.id.removeAll);
            Button removeSpecificButton = view.findViewById(R.id.removeSpecific);

            removeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpecificExcludeAdapter specificExcludeAdapter = new SpecificExcludeAdapter(getActivity().getApplicationContext());
                    specificExcludeAdapter.open();
                    // Every stored entry is removed, then the list is reloaded to show the empty
                    // table.
                    specificExcludeAdapter.deleteAll();
                    specificExcludeAdapter.close();
                    reloadContacts();
                }
            });

            removeSpecificButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCheckedContacts(v);
                }
            });

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so entries added in the picker appear when it is swapped
            // back.
            reloadContacts();
        }

        public void reloadContacts() {
            // onContentChanged makes the loader query again and deliver a fresh cursor to
            // onLoadFinished.
            getActivity().getLoaderManager().getLoader(0).onContentChanged();
        }

        public void removeCheckedContacts(View v) {
            // Gives the row ids of the checked items, which are the ids deleteByIds removes.
            long[] checkedBoxes = getListView().getCheckItemIds();

            Collection<Long> checkedIDs = new ArrayList<>();
            for (int i = 0; i < checkedBoxes.length; i++) {
                checkedIDs.add(checkedBoxes[i]);
            }

            // With nothing checked, the database is not opened and nothing reloads.
            if (!checkedIDs.isEmpty()) {
                SpecificExcludeAdapter specificExcludeAdapter = new SpecificExcludeAdapter(getActivity().getApplicationContext());
                specificExcludeAdapter.open();
                specificExcludeAdapter.deleteByIds(checkedIDs);
                specificExcludeAdapter.close();
                reloadContacts();
            }

            // Clears checks so they do not carry over to whatever rows take those positions after
            // the reload.
            getListView().clearChoices();
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Context activityContext = getActivity().getApplicationContext();
            // The application context is used so the loader holds no reference to the activity.
            SpecificExcludeAdapter specificExcludeAdapter = new SpecificExcludeAdapter(activityContext);

            return new SpecificExcludeLoader(activityContext, specificExcludeAdapter);
        }

        public void applyCursor(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            adapter.swapCursor(null);
        }
    }
}
