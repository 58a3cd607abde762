/*
 * Lets the user pick a contact and start an outgoing audio or video call, with a search box and a
 * side index of first letters. Contacts arrive through a LiveData query observed for the
 * activity's lifetime. Each update and each edit of the search text refilters NewCallAdapter and
 * then rebuilds the letter index from adapter.filteredContacts. Picking a letter scrolls the
 * contact list to the first matching entry. The adapter's audio and video buttons end in callPeer,
 * which starts CallActivity.
 */
package com.quaberix.msgframework.ui.main.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.ui.main.adapters.ContactLetterAdapter;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class NewCallActivity extends AppCompatActivity implements NewCallAdapter.NewCallListener, ContactLetterAdapter.ContactIndexListListener {
    private android.widget.EditText etSearch;
    private RecyclerView recyclerView;
    private RecyclerView rvContactIndex;

    private NewCallAdapter adapter;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Filtering runs on every edit with no delay, and the letter index is rebuilt right
            // after so that it lists only matching contacts.
            adapter.filter(editable.toString());

            updateContactIndex();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_call);

        rvContactIndex = (RecyclerView)findViewById(R.id.rv_contact_index);
        rvContactIndex.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        recyclerView = (RecyclerView)findViewById(R.id.rv_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter starts empty and fills when the contacts observer first fires.
        adapter = new NewCallAdapter(this);

        recyclerView.setAdapter(adapter);

        etSearch = (EditText)findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);

        // Observed with the activity as owner, so updates stop once the activity is destroyed.
        UserInfo.database.contactModel().getAllContactsLive(UserInfo.myUserID, UserInfo.myContact.CompanyID, UserInfo.myContact.CompanyStatus).observe(NewCallActivity.this, new Observer<List<Contact>>() {
            @Override
            public void onChanged(List<Contact> contacts) {
                adapter.setContacts(contacts);

                // Rerunning filter with the current text keeps an earlier search in effect after
                // new data arrives. It also rebuilds filteredContacts and notifies the list, which
                // setContacts itself does not do.
                adapter.filter(etSearch.getText().toString());

                updateContactIndex();
            }
        });
    }

    /**
     * Collects the upper-cased first character of each non-empty name, in list order and once
     * each; for example, names "anna", "Alan" and "bob" give ["A", "B"]. A new
     * ContactLetterAdapter is set on every call instead of updating the old one.
     */
    private void updateContactIndex() {
        List<Contact> contacts = adapter.filteredContacts;

        List<String> letters = new ArrayList<>();

        for (Contact c : contacts) {
            if (c.VisibleName != null && c.VisibleName.length() > 0) {
                String l = c.VisibleName.substring(0, 1).toUpperCase();
                if (!letters.contains(l)) {
                    letters.add(l);
                }
            }
        }

        ContactLetterAdapter contactLetterAdapter = new ContactLetterAdapter(NewCallActivity.this, letters);
        rvContactIndex.setAdapter(contactLetterAdapter);
    }

    @Override
    public void onContactIndexSelect(String letter) {
        // Walks the filtered list for the first contact whose upper-cased initial equals the
        // letter and scrolls it to the top with zero offset. If no contact matches, the list does
        // not move.
        int position = 0;

        for (Contact c : adapter.filteredContacts) {
            if (c.VisibleName != null && c.VisibleName.length() > 0) {
                if (letter.contentEquals(c.VisibleName.substring(0, 1).toUpperCase())) {
                    LinearLayoutManager manager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                    manager.scrollToPositionWithOffset(position, 0);
                    break;
                }
                ++position;
            }
        }
    }

    @Override
    public void onAudio(Contact contact) {
        callPeer(contact, false);
    }

    @Override
    public void onVideo(Contact contact) {
        callPeer(contact, true);
    }

    /**
     * Sets CallActivity's static name and photo fields before starting it. The "incoming" extra is
     * false for an outgoing call, and the flag is passed as "videoEnabled".
     */
    private void callPeer(Contact contact, boolean videoEnabled) {
        CallActivity.lastVisibleName = contact.VisibleName;
        CallActivity.lastPhotoURL = contact.PhotoURL;

        Intent intent = new Intent(NewCallActivity.this, CallActivity.class);
        intent.putExtra("incoming", false);
        intent.putExtra("peerId", contact.UserID);
        intent.putExtra("videoEnabled", videoEnabled);
        startActivity(intent);
    }
}
