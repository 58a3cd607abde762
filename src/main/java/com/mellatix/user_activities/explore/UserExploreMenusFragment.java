/*
 * Shows the filtered menus as a vertical list; each onInit call builds a new UserMenusAdapter over
 * the list in UserExploreFragment.menusResponse.
 */
package com.mellatix.user_activities.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;

public class UserExploreMenusFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public UserExploreMenusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_user_explore_menus, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_menus);
        // Lets the RecyclerView skip measuring itself again when its items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        return v;
    }


    public void onInit(){
        // Does nothing until both the data and the view exist, for example when it is called
        // before onCreateView or before the first load. Each call replaces the adapter, so the
        // list is redrawn from the current filtered data.
        if (UserExploreFragment.menusResponse!=null && mRecyclerView != null){
            mAdapter = new UserMenusAdapter(UserExploreFragment.menusResponse.getMenuItems(), getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }
    }


}
