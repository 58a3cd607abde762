/*
 * Shows the call history as a searchable list and starts outgoing calls from it. Call rows come
 * from a LiveData query that is observed for the view's lifetime. The first non-null list builds a
 * CallAdapter, and later lists are pushed into it with setCalls. Typing in the search box is
 * debounced on MessageApplication.mainHandler before CallAdapter.filter runs. Row taps and the
 * audio and video buttons return through the CallListener methods, which all lead to call(), where
 * the other party is looked up and CallActivity is started.
 */
package com.quaberix.msgframework.ui.main.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.List;

/**
 * A fragment representing the list of calls.
 */
public class CallFragment extends Fragment implements CallAdapter.CallListener {
    private android.widget.EditText etSearch;
    private RecyclerView recyclerView;
    private CallAdapter adapter;

    /**
     * Opens NewCallActivity, where a contact is picked to start a fresh call.
     */
    private View.OnClickListener newCall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), NewCallActivity.class);
            startActivity(intent);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Removing the pending runnable before reposting it restarts the 300 ms delay on every
            // edit, so the filter runs only after the user stops typing for 300 ms. For example,
            // typing "a" and then "ab" 100 ms apart gives one filter call with "ab".
            MessageApplication.mainHandler.removeCallbacks(searchRunnable);
            MessageApplication.mainHandler.postDelayed(searchRunnable, 300);
        }
    };

    /**
     * Reads the search text when it fires rather than when it was posted, so it filters by the
     * latest input.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String search = etSearch.getText().toString();

            // Before the first call list arrives there is no adapter, so the search is dropped.
            if (adapter != null) {
                adapter.filter(search);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_call, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_conversation);
        recyclerView.setHasFixedSize(true);

        etSearch = (EditText)view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);

        View newCallView = view.findViewById(R.id.tv_new_group);
        newCallView.setOnClickListener(newCall);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observing with the view lifecycle owner stops updates once the fragment's view is
        // destroyed.
        UserInfo.database.callModel().getCalls().observe(getViewLifecycleOwner(), new Observer<List<Call>>() {
            @Override
            public void onChanged(List<Call> calls) {
                if (calls == null) {
                    return;
                }

                // A new adapter is also built when the RecyclerView has none, which covers a
                // recreated view while the fragment still holds its old adapter field.
                if (adapter == null || recyclerView.getAdapter() == null) {
                    adapter = new CallAdapter(calls, CallFragment.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    // setCalls replaces the shown rows with the whole new list, so an active
                    // search text stops applying until the next edit.
                    adapter.setCalls(calls);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the list returns to the foreground, even though
        // the screen has a search field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onSelect(Call call) {
        // Tapping a row redials in the same mode as the logged call: the flag is true only when
        // its Type is exactly "video".
        call(call, call.Type.contentEquals("video"));
    }

    @Override
    public void onVideo(Call call, boolean audio) {
        // The flag from the adapter's video button is passed on unchanged; CallAdapter sends true
        // here.
        call(call, audio);
    }

    @Override
    public void onAudio(Call call, boolean audio) {
        // The flag from the adapter's audio button is passed on unchanged; CallAdapter sends false
        // here.
        call(call, audio);
    }

    private void call (Call call, boolean audio) {
        // The peer is whichever side is not the current user: To for calls this user placed, From
        // otherwise.
        String peerId = call.From.contentEquals(UserInfo.myUserID) ? call.To : call.From;
        Contact contact = UserInfo.database.contactModel().getContactById(peerId);

        // If no contact is stored for the peer, nothing happens and the tap has no effect.
        if (contact != null) {
            // CallActivity reads its display name and photo from these static fields, so they are
            // set before the activity starts.
            CallActivity.lastVisibleName = contact.VisibleName;
            CallActivity.lastPhotoURL = contact.PhotoURL;

            Intent intent = new Intent(getActivity(), CallActivity.class);
            intent.putExtra("incoming", false);
            intent.putExtra("peerId", contact.UserID);
            // The boolean passed in becomes the "videoEnabled" extra.
            intent.putExtra("videoEnabled", audio);
            startActivity(intent);
        }
    }
}
