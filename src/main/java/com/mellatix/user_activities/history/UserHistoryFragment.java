/*
 * Shows the signed-in user's history in a vertical list and lets the user delete entries. Each
 * time the fragment resumes, it fetches the history for the current user's id and replaces the
 * adapter with a new one built from the response. A delete request from the adapter calls the
 * delete service. On a result of 1, a confirmation dialog is shown, and its listener reloads the
 * list. Both requests share one progress dialog, shown before the call and dismissed first thing
 * in every callback.
 */
package com.mellatix.user_activities.history;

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
import com.mellatix.web_service.response.HistoryResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserHistoryFragment  extends Fragment implements UserHistoryAdapter.RemoveMenuItemListener {
    private RecyclerView mRecyclerView;
    /**
     * Replaced on every successful history load rather than updated in place.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_user_history, container, false);


        // Created here so that the first load in onResume can show it; onCreateView runs before
        // onResume.
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_history);
        // A fixed size lets the RecyclerView skip resizing itself when adapter contents change.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list each time the user returns to this screen, not
        // only on first display.
        callService();
    }

    private void callService() {
        progressDialog.show();
        EatAndShareApplication.getInstance().
                getApiService().
                UserGetHistory(
                        EatAndShareApplication.getInstance().getApplicationUser(getActivity()).getId()).
                enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        progressDialog.dismiss();

                        // A missing body, as with an HTTP error status, counts as failure and
                        // leaves any earlier adapter in place.
                        if(response == null || response.body() == null) {
                            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                            return;
                        }

                        HistoryResponse historyResponse = response.body();
                        // The fragment passes itself as the remove listener, so delete
                        // confirmations route back to callRemoveService.
                        mAdapter = new UserHistoryAdapter(historyResponse.getHistoryItems(), getActivity(), UserHistoryFragment.this);
                        mRecyclerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    }
                });
    }

    private void callRemoveService(int menuId) {
        progressDialog.show();

        EatAndShareApplication.getInstance().
                getApiService().
                UserDeleteRequest(
                        EatAndShareApplication.getInstance().getApplicationUser(getActivity()).getId(),
                        menuId).
                enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        progressDialog.dismiss();

                        if(response == null) {
                            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                            return;
                        }

                        // The Integer body is unboxed only after the null check. Any value other
                        // than 1 gets the error alert.
                        if(response.body() != null && response.body() == 1) {
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The reload waits until the success dialog invokes this
                                    // listener, so the deleted entry stays on screen until then.
                                    callService();
                                }
                            };
                            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.menu_delete_succesfull), dialogListener);
                        }
                        else
                            AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        progressDialog.dismiss();
                        AlertDialogUtil.showOneButtonAlert(getActivity(), getString(R.string.unexpected_error));
                    }
                });
    }


    @Override
    public void onRemoveRequest(int menuItemId) {
        // Adapter callback. The id is passed straight through, because the adapter has already
        // shown its confirm dialog.
        callRemoveService(menuItemId);
    }
}
