/*
 * Lets the user pick a contact to open a one-to-one chat, or go to group creation. Contacts come
 * from a live database query scoped to the current user and company. Each delivery replaces the
 * adapter's list, reapplies the current search text and rebuilds the letter index. Typing in the
 * search box is debounced through the shared main handler before filtering. Tapping a letter
 * scrolls the list, and choosing a contact opens or creates its conversation, hands its ID to
 * ChatActivity through static fields and closes this screen.
 */
package com.quaberix.msgframework.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupActivity;
import com.quaberix.msgframework.ui.main.adapters.ContactAdapter;
import com.quaberix.msgframework.ui.main.adapters.ContactLetterAdapter;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements ContactAdapter.ContactListListener, ContactLetterAdapter.ContactIndexListListener {
    private EditText etSearch;
    private RecyclerView recyclerView;
    private RecyclerView rvContactIndex;

    private ContactAdapter adapter;

    /**
     * Debounces typing: each edit cancels any pending filter and reschedules it 400 ms later, so
     * typing "abc" quickly filters once, 400 ms after the last key.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchText = s.toString();
            MessageApplication.mainHandler.removeCallbacks(filterRunnable);
            MessageApplication.mainHandler.postDelayed(filterRunnable, 400);
        }
    };

    private String searchText = "";
    /**
     * Filters first, then rebuilds the index from the filtered list, so the letters match the rows
     * shown.
     */
    private Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.filter(searchText);
            updateContactIndex();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact);

        rvContactIndex = findViewById(R.id.rv_contact_index);
        rvContactIndex.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        recyclerView = findViewById(R.id.rv_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new ContactAdapter(this);
        recyclerView.setAdapter(adapter);

        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);

        // On every delivery the new list is filtered with the box's current text, so an active
        // search stays in effect when the data changes.
        UserInfo.database.contactModel().getAllContactsLive(UserInfo.myUserID, UserInfo.myContact.CompanyID, UserInfo.myContact.CompanyStatus).observe(this, new Observer<List<Contact>>() {
            @Override
            public void onChanged(List<Contact> contacts) {
                adapter.setContacts(contacts);
                adapter.filter(etSearch.getText().toString());
                updateContactIndex();
            }
        });
    }

    /**
     * Collects the upper-cased first character of each non-empty VisibleName, once each, in
     * first-seen order. For example, "bora", "ali" and "Berk" give [B, A]. A new adapter is set
     * each time.
     */
    private void updateContactIndex() {
        List<Contact> filteredContacts = adapter.filteredContacts;
        List<String> letters = new ArrayList<>();
        for (Contact c : filteredContacts) {
            if (c.VisibleName != null && c.VisibleName.length() > 0) {
                String letter = c.VisibleName.substring(0, 1).toUpperCase();
                if (!letters.contains(letter)) {
                    letters.add(letter);
                }
            }
        }
        ContactLetterAdapter contactLetterAdapter = new ContactLetterAdapter(this, letters);
        rvContactIndex.setAdapter(contactLetterAdapter);
    }

    /**
     * CreateGroupActivity.previousActivity is static, so it is set before the activity starts.
     */
    public void onNewGroup(View view) {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        CreateGroupActivity.previousActivity = this;
        startActivity(intent);
    }

    /**
     * Reuses the stored conversation for the contact's UserID, or inserts a new one first, then
     * passes its ConversationID with type 0 for a one-to-one chat. finish() takes this picker off
     * the back stack.
     */
    @Override
    public void onSelect(Contact contact) {
        Conversation conversation = UserInfo.database.conversationModel().getConversation(contact.UserID);
        if (conversation == null) {
            conversation = new Conversation(contact.UserID);
            UserInfo.database.conversationModel().insertConversation(conversation);
        }
        ChatActivity.conversationType = 0;
        ChatActivity.uniqueID = conversation.ConversationID;
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Scrolls the first contact whose initial matches to the top. i counts only contacts with a
     * non-empty VisibleName ahead of the match. If nothing matches, no scroll happens.
     */
    @Override
    public void onContactIndexSelect(String letter) {
        int i = 0;
        for (Contact c : adapter.filteredContacts) {
            if (c.VisibleName != null && c.VisibleName.length() > 0) {
                String cLetter = c.VisibleName.substring(0, 1).toUpperCase();
                if (letter.contentEquals(cLetter)) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    break;
                }
                i++;
            }
        }
    }
}
