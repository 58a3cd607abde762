/*
 * Shows each string of the given letter list as one TextView row and passes the tapped letter to
 * the listener. The list is kept by reference, so a caller's later changes show once the adapter
 * is notified.
 */
package com.quaberix.msgframework.ui.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;

import java.util.List;

/**
 * The first-letter index beside a contact list: one row per letter; a tapped letter goes to the
 * {@link ContactLetterAdapter.ContactIndexListListener}.
 */
public class ContactLetterAdapter extends RecyclerView.Adapter<ContactLetterAdapter.ViewHolder> {

    /**
     * May be null; taps are then ignored.
     */
    private final ContactIndexListListener mListener;
    private final List<String> letters;

    public ContactLetterAdapter(ContactIndexListListener listener, List<String> letters) {
        mListener = listener;
        this.letters = letters;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_letter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = letters.get(position);
        holder.tvLetter.setText(holder.mItem);
        // holder.mItem is read at tap time, so a recycled holder reports the letter it was last
        // bound to.
        holder.tvLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onContactIndexSelect(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder, which reads the list without a check,
        // is never called for it.
        return letters != null ? letters.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvLetter;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            // The root of row_contact_letter must itself be a TextView, otherwise this cast
            // throws.
            tvLetter = (TextView) view;
        }
    }

    public interface ContactIndexListListener {
        public void onContactIndexSelect(String letter);
    }
}
