/*
 * Shows a searchable list of contacts that the user ticks to pick group participants, with a
 * running "selected / total" counter. It works in two modes chosen by the static listener: when no
 * listener is set it starts a new group and moves on to the group info screen, and when a listener
 * is set it adds members to an existing group. The adapter keeps the selection in its static list
 * and reports each change back through onSelect.
 */
package com.quaberix.msgframework.ui.creategroup.participant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.ui.creategroup.info.CreateGroupInfoActivity;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateGroupActivity extends BaseActivity implements CreateGroupContactAdapter.ContactListListener {

    private TextView tvNext, tvCount;
    private RecyclerView recyclerView;
    private CreateGroupContactAdapter adapter;
    /**
     * All contacts available to pick, loaded once in onCreate and handed to the adapter again on
     * every resume.
     */
    private List<Contact> contacts;

    private EditText etSearch;
    /**
     * The total shown after the slash, counted after people who are already members have been
     * removed, so that total and the candidate list match.
     */
    private int contactsSize = 0;

    public static Activity previousActivity;
    /**
     * Non-null only while this screen is picking members for an existing group; every exit path
     * sets it back to null so the next opening starts in create-group mode.
     */
    public static SelectParticipantListener listener;
    /**
     * Read only when listener is set, so callers have to fill it with user IDs before opening the
     * screen in add mode or the contains check in onCreate fails.
     */
    public static List<String> selectedContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        tvNext = findViewById(R.id.tv_next);
        tvCount = findViewById(R.id.tv_count);
        recyclerView = findViewById(R.id.rv_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        adapter = new CreateGroupContactAdapter(this);
        recyclerView.setAdapter(adapter);
        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);

        // In add mode, contacts whose UserID is already in selectedContacts are dropped through
        // the iterator, which allows removal while looping.
        contacts = UserInfo.database.contactModel().getAllContacts(UserInfo.myUserID, UserInfo.myContact.CompanyID, UserInfo.myContact.CompanyStatus);
        if (listener != null) {
            tvNext.setText("Ekle");
            Iterator<Contact> iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                if (selectedContacts.contains(contact.UserID)) {
                    iterator.remove();
                }
            }
        }
        contactsSize = contacts.size();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            adapter.filter(editable.toString());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the search box fires the TextWatcher, so the adapter's filter runs with empty
        // text and shows the whole list again.
        etSearch.setText("");
        adapter.setContacts(contacts);
        tvCount.setText(CreateGroupContactAdapter.selectedContacts.size() + " / " + contactsSize);
    }

    @Override
    public void onSelect(int size) {
        tvCount.setText(size + " / " + contactsSize);
        // With zero selected the next button is greyed and disabled; from one selection on it is
        // enabled.
        tvNext.setTextColor(getResources().getColor(size == 0 ? R.color.disabled : R.color.colorPrimaryDark));
        tvNext.setEnabled(size > 0);
    }

    public void onNext(View view) {
        // Add mode returns UserIDs, not Contact objects, along with a fixed tag, then clears the
        // listener and closes the screen.
        if (listener != null) {
            List<String> selectedIDs = new ArrayList<>();
            for (Contact c : CreateGroupContactAdapter.selectedContacts) {
                selectedIDs.add(c.UserID);
            }
            listener.onSelect(selectedIDs, "group_add_participant");
            listener = null;
            finish();
        } else {
            Intent intent = new Intent(this, CreateGroupInfoActivity.class);
            // In create mode this activity stays open underneath, and the next screen gets a
            // reference to it.
            CreateGroupInfoActivity.previousActivity = this;
            startActivity(intent);
        }
    }

    public void onCancel(View view) {
        listener = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Clears the listener on back as well, the same as onCancel, so add mode does not carry
        // over to a later opening.
        listener = null;
        super.onBackPressed();
    }

    public interface SelectParticipantListener {
        public void onSelect(List<String> userIDs, String tag);
    }
}
