/*
 * Shows the participants who applied to the menu currently selected in EatAndShareApplication and
 * lets the host accept or reject each one. onCreateView reads the selected menu's id into menuId
 * and sets up the list; if no menu is selected it shows an alert and returns early. onResume
 * fetches the participants each time the fragment resumes and installs a fresh HostInboxAdapter.
 * Accept and reject taps from that adapter come back through the listener methods, which post a
 * status change and reload the list after the user confirms the success alert.
 */
package com.mellatix.host_activities.inbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.web_service.response.ParticipantsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostInboxFragment extends Fragment implements HostInboxAdapter.ParticipantOperationsListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressDialog progressDialog;
    /**
     * Zero means no menu was selected; progressDialog and mRecyclerView are set up only when it is
     * non-zero.
     */
    private int menuId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_inbox, container, false);
        if (EatAndShareApplication.getInstance().getSelectedMenuItem() != null) {
            menuId = EatAndShareApplication.getInstance().getSelectedMenuItem().getId();
        }
        else{
            AlertDialogUtil.showOneButtonAlert(getActivity(),getString(R.string.select_menu_item));
            // Returning here skips creating progressDialog and the RecyclerView setup, which
            // callService relies on.
            return view;
        }

        progressDialog = AlertDialogUtil.getLoadingProgressDialog(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_menus);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the profile screen reloads the list; with
        // menuId 0 nothing was set up and nothing is fetched.
        if (menuId != 0) {
            callService();
        }
    }

    private void callService() {
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().HostGetParticipants(menuId).enqueue(new Callback<ParticipantsResponse>() {
            @Override
            public void onResponse(Call<ParticipantsResponse> call, Response<ParticipantsResponse> response) {
                // Retrofit can deliver the reply after the fragment was detached; returning first
                // avoids calling getActivity and getString on a fragment with no activity.
                if (!isAdded()) return;
                progressDialog.dismiss();
                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                }
                else {
                    ParticipantsResponse participantsResponse = response.body();
                    // A new adapter replaces the old one on every successful load instead of
                    // updating an existing list.
                    mAdapter = new HostInboxAdapter(participantsResponse.getParticipantItems(),HostInboxFragment.this,getActivity());
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<ParticipantsResponse> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
            }
        });
    }

    /**
     * Sends the given status for this user on the current menuId; a body of 1 counts as success,
     * while any other value or an empty body shows the generic error.
     */
    private void callParticipantService(int userId, int status) {
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().HostChangeUserRequestStatus(userId, menuId, status).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!isAdded()) return;
                progressDialog.dismiss();

                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                }
                else if (response.body() == 1) {
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The list is reloaded only once the user taps OK on the success
                            // alert.
                            callService();
                        }
                    };
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.user_status_update_successfull), okListener);

                }
                else {
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
            }
        });
    }


    @Override
    public void onAcceptUser(int userId) {
        // Accept sends status 2 and reject below sends 3; the values go to the server unchanged.
        callParticipantService(userId,2);
    }

    @Override
    public void onRejectUser(int userId) {
        callParticipantService(userId,3);
    }
}
