/*
 * Lists the menus owned by the signed-in host and supports adding, editing, deleting and opening
 * participants for each. onCreateView reads the host id from the application user, wires the add
 * button to open HostMenuDetailsActivity with no selected menu, sets up the list and fetches
 * menus; onResume fetches them again. Each successful fetch stores the response in
 * hostMyMenusResponse and installs a new HostMenusAdapter, which reports delete and participants
 * taps back to this fragment. Deleting calls the server and reloads after the success alert is
 * confirmed. Participants taps are forwarded to HostBaseActivity's static participantsListener.
 */
package com.mellatix.host_activities.menus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.host_activities.base.HostMenuDetailsActivity;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.web_service.response.MenusResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostMenusFragment extends Fragment implements HostMenusAdapter.RemoveMenuItemListener, HostMenusAdapter.OpenParticipantsListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private FloatingActionButton fabAddMenu;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Set once in onCreateView from the application user and sent with every menu fetch.
     */
    int hostId;
    ProgressDialog progressDialog;
    /**
     * Holds the last successful response in a public static field, replaced on every successful
     * load that comes back while the fragment is attached.
     */
    public static MenusResponse hostMyMenusResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_menus, container, false);
        hostId = EatAndShareApplication.getInstance().getApplicationUser(getActivity()).getId();
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(getActivity());

        fabAddMenu = (FloatingActionButton) view.findViewById(R.id.fabAddMenu);
        fabAddMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the selection that update and participants taps leave behind, so the
                // details screen does not receive the last menu the host touched.
                EatAndShareApplication.getInstance().setSelectedMenuItem(null);
                Intent intent = new Intent(getActivity(), HostMenuDetailsActivity.class);
                startActivity(intent);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_menus);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // On first display onResume runs after this, so two fetches start; each successful reply
        // replaces the adapter, and the later one wins.
        callService();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume picks up changes made in HostMenuDetailsActivity once that
        // screen closes.
        callService();
    }

    private void callService() {
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().HostGetMyMenus(hostId).enqueue(new Callback<MenusResponse>() {
            @Override
            public void onResponse(Call<MenusResponse> call, Response<MenusResponse> response) {
                // Skips all UI work if the reply arrives after the fragment is detached, since
                // getActivity and getString need an attached fragment.
                if (!isAdded()) return;
                progressDialog.dismiss();
                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                } else {
                    hostMyMenusResponse = response.body();
                    // This fragment is passed as both the remove listener and the participants
                    // listener.
                    mAdapter = new HostMenusAdapter(hostMyMenusResponse.getMenuItems(), getActivity(), HostMenusFragment.this, HostMenusFragment.this);
                    mRecyclerView.setAdapter(mAdapter);

                }
            }

            @Override
            public void onFailure(Call<MenusResponse> call, Throwable t) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
            }
        });
    }

    /**
     * Deletes the menu with this id on the server. A body of 1 counts as success and triggers a
     * reload after the alert's OK; any other value or an empty body shows the generic error.
     */
    private void callRemoveService(int menuId) {
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().HostDeleteMenu(menuId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                } else {
                    if (response.body() == 1) {
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callService();
                            }
                        };
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.menu_delete_succesfull), okListener);

                    } else {
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    }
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
    public void onRemoveRequest(int id) {
        callRemoveService(id);
    }

    @Override
    public void onParticipantsRequest() {
        // Passes the request on to the static listener held by HostBaseActivity, so that listener
        // has to be set before any participants tap arrives.
        HostBaseActivity.participantsListener.onParticipantsRequest();
    }


}
