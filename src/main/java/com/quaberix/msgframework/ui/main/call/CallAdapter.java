package com.quaberix.msgframework.ui.main.call;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom call adapter that is used to bind call model into recyclerview
 */
public class CallAdapter extends RecyclerView.Adapter<CallAdapter.ViewHolder> {
    /**
     * These labels are Turkish UI strings kept as public static fields; they are not final, so any
     * class can reassign them.
     */
    public static String VALUE_UNANSWERED = "Cevapsız";
    public static String VALUE_INCOMING = "Gelen";
    public static String VALUE_OUTGOING = "Giden";
    public static String VALUE_TEXT_VIDEO = "Görüntülü";
    public static String VALUE_TEXT_AUDIO = "Sesli";

    /**
     * calls holds the full list last given to the adapter; filteredCalls is the subset shown, and
     * adapter positions always index filteredCalls.
     */
    private List<Call> calls;
    private List<Call> filteredCalls = new ArrayList<>();
    private CallListener listener;

    private int redColor;

    /**
     * Interface for calling listener
     */
    public interface CallListener {
        void onSelect(Call call);
        void onVideo(Call call, boolean video);
        void onAudio(Call call, boolean audio);
    }

    /**
     * Public constructor that takes {@link List<Call>}
     * as parameter
     * @param  calls said calls to be shown in recyclerview
     */
    public CallAdapter(List<Call> calls, CallListener listener) {
        this.calls = calls;
        this.listener = listener;
        // Parsed once here so binding a row does not parse the colour again.
        redColor = Color.parseColor("#f94040");
        setCalls(calls);
    }

    /**
     * Set calls
     * @param  calls Calls to set
     */
    public void setCalls(List<Call> calls) {
        // The full list is shown again here; any search text is not reapplied by this method.
        this.calls = calls;
        filteredCalls.clear();
        filteredCalls.addAll(calls);
        notifyDataSetChanged();
    }

    /**
     * Used for filtering calls with given query
     * @param  query to filter call match
     */
    public void filter(final String query) {
        // The filter always starts from the full calls list, so a shorter query can widen the
        // result again.
        final List<Call> result = new ArrayList<>();

        // An empty query shows every call. A non-empty query keeps calls whose visible name
        // contains it, ignoring case; calls with no visible name are dropped. query must not be
        // null.
        if (query.length() > 0) {
            for (Call call : calls) {
                String visibleName = getVisibleName(call);
                if (visibleName != null && visibleName.toLowerCase().contains(query.toLowerCase())) {
                    result.add(call);
                }
            }
        } else {
            result.addAll(calls);
        }

        // The new result is swapped into filteredCalls and announced in the same runnable on
        // MessageApplication.mainHandler.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                filteredCalls.clear();
                filteredCalls.addAll(result);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The peer is the other side of the call: To when this user placed it, otherwise From. Each
     * call costs one contact lookup, both here and in bind.
     */
    private String getVisibleName(Call call) {
        if (call.From.contentEquals(UserInfo.myUserID)) {
            return UserInfo.database.contactModel().getContactVisibleName(call.To);
        } else {
            return UserInfo.database.contactModel().getContactVisibleName(call.From);
        }
    }

    /**
     * Get calls that is shown in the adapter(may vary due to filter)
     * @return List of {@link Call}
     */
    public List<Call> getCalls() {
        // Returns the adapter's own filtered list rather than a copy, so changing it changes what
        // the adapter reports.
        return filteredCalls;
    }

    /**
     * Called when view holder is created
     * @param  parent parent view group of the new view
     * @return {@link ViewHolder inflated view holder}
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_call, parent, false);
        return new ViewHolder(view);
    }

    /*
     *  Called to bind data to views
     *
     * @param holder View holder
     * @param position position of said data that can be obtained from adapter calls
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A failed bind is only logged, so a recycled holder keeps whatever the previous row put
        // in its views.
        try {
            holder.bind(filteredCalls.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Returns size of calls. Returns zero if null.
     *
     * @return size of calls
     */
    @Override
    public int getItemCount() {
        return (filteredCalls != null) ? filteredCalls.size() : 0;
    }

    /**
     * Custom view holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvDate;
        public final TextView tvCallInfo;
        public final TextView tvVisibleName;
        public final ImageView ivProfileImage;
        public final ImageView ivCallInfo;
        public final ImageView ivVideo;
        public final ImageView ivAudio;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivAudio = (ImageView)view.findViewById(R.id.ivAudio);
            ivVideo = (ImageView)view.findViewById(R.id.ivVideo);
            ivProfileImage = (ImageView) view.findViewById(R.id.ivProfileImage);
            tvVisibleName = (TextView)view.findViewById(R.id.tvVisibleName);
            ivCallInfo = (ImageView)view.findViewById(R.id.ivCallInfo);
            tvCallInfo = (TextView)view.findViewById(R.id.tvCallInfo);
            tvDate = (TextView)view.findViewById(R.id.tvDate);
        }

        /**
         * Bind data to call entry
         * @param call to be binded
         */
        public void bind(final Call call) {
            String visibleName = getVisibleName(call);
            String callText = call.getCallText();

            tvVisibleName.setText(visibleName);
            // Both colours are set every time because holders are reused; setting only red would
            // leave later rows red.
            tvVisibleName.setTextColor(call.isUnansweredRed() ? redColor : Color.BLACK);
            // Only the exact type "audio" gets the audio icon; any other type shows the video
            // icon.
            ivCallInfo.setImageResource(call.Type.contentEquals("audio") ? R.drawable.ic_audio_call : R.drawable.ic_video_call);
            tvCallInfo.setText(callText);
            tvDate.setText(Utility.getTimeAgo(call.StartDate));

            // Listeners are replaced on every bind so they capture the call now shown in this
            // recycled row.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(call);
                }
            });

            ivAudio.setVisibility(Config.audioCallEnabled ? View.VISIBLE : View.GONE);
            ivVideo.setVisibility(Config.videoCallEnabled ? View.VISIBLE : View.GONE);

            ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // false here and true in onVideo are what CallFragment forwards as the
                        // "videoEnabled" extra.
                        listener.onAudio(call, false);
                    }
                }
            });

            ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideo(call, true);
                    }
                }
            });

            String userID = call.From.contentEquals(UserInfo.myUserID) ? call.To : call.From;

            Contact contact = UserInfo.database.contactModel().getContactById(userID);

            // With no contact or no valid PhotoURL the default image is loaded. Both branches load
            // something so a reused row never keeps the previous contact's photo.
            if (contact != null && Utility.isValid(contact.PhotoURL)) {
                String url = Utility.getProfileURLString(contact.PhotoURL);

                Glide.with(ivProfileImage)
                        .load(url)
                        .into(ivProfileImage);
            } else {
                Glide.with(ivProfileImage)
                        .load(R.drawable.ic_default_user)
                        .into(ivProfileImage);
            }
        }
    }
}
