/*
 * Shows a full-screen, letter-indexed list of phone contacts so the user can pick the target of a
 * ringback-tone send or of a per-contact ringtone. The list lives in a static field shared by
 * every instance. The first opening reads the device contacts on a background task, sorts them by
 * pinyin initial, inserts section header rows, marks the current selection and then fills in
 * ringback info from the server. The static cFragment records which screen opened the dialog. It
 * decides how clicks select rows, which ring name each row shows and which screen back() reopens
 * by reflection; selections are passed through static fields of SendRbtDialogFragment and
 * SetSongDialogFragment.
 */
package com.obvolia.ringtonemanager.module.home;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.module.BaseBlurDialogFragment;
import com.obvolia.ringtonemanager.ringtone.RingtoneWrapper;
import com.obvolia.ringtonemanager.server.CrbtService;
import com.obvolia.ringtonemanager.server.net.JsonHttpHandler;
import com.obvolia.ringtonemanager.utils.PinYin;
import com.obvolia.ringtonemanager.utils.ViewHelper;
import com.obvolia.ringtonemanager.widget.BorderLinearLayout;
import com.obvolia.ringtonemanager.widget.indexablelistview.IndexableListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseContactDialogFragment extends BaseBlurDialogFragment {
    private BaseAdapter adapter;
    private IndexableListView listView;
    /**
     * Kept across openings, so the device is read only while this is empty; it holds contact rows
     * and header rows (isHeader) together, and list positions index it directly.
     */
    private static List<Contact> data = new ArrayList<Contact>();
    /**
     * Caller screen, compared by simple name everywhere; back() calls its static
     * show(FragmentManager).
     */
    private static Class cFragment;

    public ChooseContactDialogFragment() {
        // Built here so it exists before onCreate's task notifies it and before onCreateDialog
        // attaches it to the list.
        adapter = new IndexAdapter();
    }

    public static ChooseContactDialogFragment newInstance() {
        return new ChooseContactDialogFragment();
    }

    //show SendRbt or SetSong
    public static void show(FragmentManager fragmentManager, Class clazz) {
        //SendRbtDialogFragment or SetSongDialogFragment
        ChooseContactDialogFragment.newInstance().show(fragmentManager, ChooseContactDialogFragment.class.getSimpleName());
        // show() only commits a transaction, so onCreate, whose initData reads cFragment, runs
        // after this assignment.
        cFragment = clazz;
    }

    //read Contact list and query rbt
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later openings skip loading and only re-mark selection and ring names on the cached
        // rows.
        if (data.size() == 0) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // Runs off the main thread and replaces the shared list; getContacts uses
                    // getActivity(), so the fragment must still be attached.
                    data = getContacts();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    //init selected
                    initData();

                    // Shows contacts before the server answers; once the count is above zero the
                    // progress-bar empty view hides.
                    adapter.notifyDataSetChanged();

                    //query rbt
                    CrbtService.queryRbtByContacts(data, new JsonHttpHandler<Contact.CrbtInfos>(true) {
                        @Override
                        public void onSuccess(Contact.CrbtInfos data) {
                            // j counts server results and advances only for rows with a non-empty
                            // phone, so the n-th such row pairs with the n-th result; e.g. rows
                            // [header, Ann, Bob] with phones on Ann and Bob map Ann to 0 and Bob
                            // to 1.
                            int j = 0;
                            for (int i = 0; i < ChooseContactDialogFragment.data.size(); i++) {
                                Contact contact = ChooseContactDialogFragment.data.get(i);
                                if (TextUtils.isEmpty(contact.phone)) continue;
                                //results come in the order of the contacts that have a phone
                                Contact infoContact = data.crbtInfos.get(j++);
                                // A null result leaves that contact's ringback fields as they
                                // were.
                                if (infoContact != null) {
                                    contact.crbter = infoContact.crbter;
                                    contact.defaultCrbt = infoContact.defaultCrbt;
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int errCode, String message) {
                            // Refreshes on failure too, so the list still shows, just without
                            // ringback names.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }.execute();
        } else {
            initData();
        }
    }

    /**
     * Recomputes isCheck on every row from the caller's current selection, because the static rows
     * keep flags from earlier openings. For SendRbt only the row equal to selectContact is
     * checked. For SetSong any row whose id is in SetSongDialogFragment.contacts is checked, and
     * each row takes its ringtone uri and name from RingtoneWrapper.
     */
    public void initData(){
        if (cFragment.getSimpleName().equals("SendRbtDialogFragment")) {
            //init selected
            for (Contact contact : data) {
                contact.isCheck = false;
                if (contact.equals(SendRbtDialogFragment.selectContact)) {
                    contact.isCheck = true;
                }
            }
        }else if(cFragment.getSimpleName().equals("SetSongDialogFragment")){
            //init selected
            List<Contact> contacts = RingtoneWrapper.getInstance().getContactRing();
            for (Contact contact : data) {
                contact.isCheck = false;
                for (Contact ct : SetSongDialogFragment.contacts) {
                    // Matches by id, so a different Contact object for the same contact still
                    // counts.
                    if(ct.id==contact.id){
                        contact.isCheck = true;
                    }
                }

                // Cleared first so a contact with no entry in the ringtone list shows no ring
                // name.
                contact.ringName = null;
                for (Contact ct : contacts) {
                    if(ct.id==contact.id){
                        contact.uri= ct.uri;
                        contact.ringName=ct.ringName;
                    }
                }
            }
        }
    }

    //read telephone contacts
    public List<Contact> getContacts() {
        // Builds a fresh list with one row per contact that has at least one phone; contacts
        // without a phone row are left out.
        List<Contact> data = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String name = cursor.getString(nameFieldColumnIndex);
            // The id is read twice: as int for Contact.id and as string to build the phone query's
            // selection.
            int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String contactId = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
            // One extra query per contact, filtered by CONTACT_ID.
            Cursor phone = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                            + contactId, null, null);

            if (phone.moveToFirst()) {//only the first phone number is used
                String number = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Contact c = new Contact();
                c.id = id;
                c.name = name;
                c.phone = number;
                c.header = PinYin.getHeadPinYin(c.name);
                // Only a header of exactly one non-Latin character becomes "#"; an empty or
                // multi-character header is kept as is.
                if (c.header.matches("[^A-Za-z]")) {
                    c.header = "#";
                }
                data.add(c);
            }

            phone.close();
        }
        cursor.close();

        // "#" sorts after every letter and letters compare case-insensitively; Collections.sort is
        // stable, so equal headers keep cursor order. E.g. headers [#, b, A] become [A, b, #].
        Collections.sort(data, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                if (o1.header.equals("#") && o2.header.equals("#")) {
                    return 0;
                } else if (o1.header.equals("#")) {
                    return 1;
                } else if (o2.header.equals("#")) {
                    return -1;
                } else {
                    return o1.header.compareToIgnoreCase(o2.header);
                }
            }
        });

        // An empty list gets no header rows, so the count stays 0 and the progress bar stays
        // visible.
        if (data.size() > 0) {
            //add header
            data.add(0, new Contact(data.get(0).header, true));
            data.get(1).start = true;

            // Walks adjacent pairs while the list grows, since size() is re-read each pass. When
            // headers differ it closes one section, opens the next and inserts a header row; ++i
            // lands on the new header, so the next pass starts at c1. E.g. [H(A), Ann, Amy, Bob]:
            // at i=2 Amy gets end, Bob gets start, H(B) goes to index 3 and the loop stops at Bob.
            for (int i = 1; i < data.size() - 1; i++) {
                Contact c0 = data.get(i);
                Contact c1 = data.get(i + 1);
                if (!c0.header.equals(c1.header)) {
                    c0.end = true;
                    c1.start = true;
                    //add header
                    data.add(++i, new Contact(c1.header, true));
                }
            }

            // The last row closes the final section.
            data.get(data.size() - 1).end = true;
        }

        return data;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_choose_contact, null);
        dialog.setContentView(view);

        listView = view.findViewById(R.id.list);
        // The progress bar stands in while the adapter is empty, i.e. during loading.
        listView.setEmptyView(view.findViewById(R.id.progressBar));
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setAlwaysShow(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so the id indexes data directly; isEnabled keeps
                // header rows from being clicked.
                Contact contact = data.get((int) id);
                if (cFragment.getSimpleName().equals("SendRbtDialogFragment")) {
                    // SendRbt takes a single target: it swaps the shared selection, then dismisses
                    // and opens SendRbt directly without going through back().
                    contact.isCheck = true;
                    //remove last selection
                    if (SendRbtDialogFragment.selectContact != null) {
                        SendRbtDialogFragment.selectContact.isCheck = false;
                    }
                    //make new selection
                    SendRbtDialogFragment.selectContact = contact;
                    //send rbt
                    dismiss();
                    SendRbtDialogFragment.show(getFragmentManager());
                } else if (cFragment.getSimpleName().equals("SetSongDialogFragment")) {
                    // SetSong allows several targets; they are handed over only when back() runs.
                    contact.isCheck = !contact.isCheck;
                    adapter.notifyDataSetInvalidated();
                }
            }
        });

        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then back() reopens the caller.
                dismiss();
                back();
            }
        });

        return dialog;
    }

    @Override
    protected void setOnKeyListener(Dialog dialog) {
        // Returning false lets the dialog's own back handling still close it after back() runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up event counts, so one press calls back() once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    back();
                }
                return false;
            }
        });
    }

    /**
     * For SetSong, writes the checked rows and a "from" marker into SetSongDialogFragment's
     * statics. Then it reopens the caller through its static show(FragmentManager); any reflection
     * failure is printed and nothing opens.
     */
    public void back() {
        if (cFragment.getSimpleName().equals("SetSongDialogFragment")) {
            SetSongDialogFragment.from = ChooseContactDialogFragment.class.getSimpleName();

            //pass the checked contacts back
            SetSongDialogFragment.contacts.clear();
            for (Contact contact : data) {
                if (contact.isCheck) {
                    SetSongDialogFragment.contacts.add(contact);
                }
            }
        }

        try {
            Method m=cFragment.getMethod("show", android.support.v4.app.FragmentManager.class);
            // The receiver is null because show is static.
            m.invoke(null,getFragmentManager());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the static list, with separate header and contact views; as SectionIndexer it
     * backs the fast-scroll letter index.
     */
    class IndexAdapter extends BaseAdapter implements SectionIndexer {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Contact contact = data.get(position);

            // A recycled view is reused as is; getItemViewType ensures ListView returns only a
            // view of the same kind.
            if (convertView == null) {
                if (contact.isHeader) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_header_contact, null);
                } else {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_contact, null);
                }
            }

            if (contact.isHeader) {
                TextView tvName = ViewHelper.get(convertView, R.id.tvName);
                tvName.setText(contact.header);
            } else {
                TextView tvName = ViewHelper.get(convertView, R.id.tvName);
                tvName.setText(contact.name);

                TextView tvPhone = ViewHelper.get(convertView, R.id.tvPhone);
                tvPhone.setText(contact.phone);

                ((BorderLinearLayout) convertView).setStart(contact.start);
                ((BorderLinearLayout) convertView).setEnd(contact.end);

                // SetSong callers see the local ringtone name; SendRbt callers see the server's
                // default ringback name.
                TextView tvRingName = ViewHelper.get(convertView, R.id.tvRingName);
                if(cFragment.getSimpleName().equals("SetSongDialogFragment")) {
                    if (!TextUtils.isEmpty(contact.ringName)) {
                        tvRingName.setVisibility(View.VISIBLE);
                        tvRingName.setText(contact.ringName);
                    } else {
                        tvRingName.setVisibility(View.GONE);
                    }
                }else if(cFragment.getSimpleName().equals("SendRbtDialogFragment")) {
                    if (contact.defaultCrbt==null||TextUtils.isEmpty(contact.defaultCrbt.name)) {
                        tvRingName.setVisibility(View.GONE);
                    } else {
                        tvRingName.setVisibility(View.VISIBLE);
                        tvRingName.setText(contact.defaultCrbt.name);
                    }
                }

                if (contact.isCheck) {
                    ViewHelper.get(convertView, R.id.ivCheck).setVisibility(View.VISIBLE);
                } else {
                    ViewHelper.get(convertView, R.id.ivCheck).setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is header and 1 is contact; values must stay below getViewTypeCount().
            return data.get(position).isHeader ? 0 : 1;
        }

        // A section's header row is no contact and can't be chosen.
        @Override
        public boolean isEnabled(int position) {
            return !data.get(position).isHeader;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object[] getSections() {
            // A–Z and then "#", matching the sort that puts "#" last.
            return new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Finds the first row whose header equals the section exactly, which is the section's
            // header row since it precedes its contacts; a lowercase header such as "b" does not
            // match "B".
            for (int i = 0; i < data.size(); i++) {
                Contact contact = data.get(i);
                if (contact.header.equals(getSections()[sectionIndex])) {
                    return i;
                }
            }
            // With no matching section the list stays at its current position.
            return listView.getFirstVisiblePosition();
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }
}
