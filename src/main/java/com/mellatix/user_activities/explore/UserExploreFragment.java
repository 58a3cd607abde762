/*
 * Hosts a three-tab pager for the explore screen and owns the menu data those tabs show.
 * callService either fetches all menus or, when the last successful fetch is less than
 * cacheDuration old, reuses it. Either way, serviceSuccess rebuilds menusResponse from
 * originalMenusResponse, drops items that fail the static filters of UserExploreFilterFragment,
 * and tells the adapter's tab1 and tab2 to re-initialize. Most state is static so that the filter
 * tab can start a reload through the static callService; onDestroyView nulls the view-bound
 * statics, and the network callbacks check progressDialog before touching them.
 */
package com.mellatix.user_activities.explore;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.user_activities.base.UserPagerAdapter;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.web_service.response.MenusResponse;

import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserExploreFragment extends Fragment {

    /**
     * originalMenusResponse holds the last fetched body; menusResponse is the filtered result that
     * the tabs read.
     */
    public static MenusResponse originalMenusResponse;
    public static MenusResponse menusResponse;
    private static ViewPager viewPager;
    private static ProgressDialog progressDialog;
    private static UserPagerAdapter adapter;

    /**
     * The cache window is 60,000 ms. lastTime starts at 0, so the first callService always
     * fetches.
     */
    public static long cacheDuration = 1 * 60 * 1000;
    public static long lastTime = 0;
    private static FragmentActivity context;




    public UserExploreFragment() {
        // Required empty public constructor
    }

    static long start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_explore, container, false);
        context=getActivity();
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.user_explore_tab_menus)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.user_explore_tab_maps)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.user_explore_tab_filter)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        progressDialog=AlertDialogUtil.getLoadingProgressDialog(getActivity());

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        // A limit of 2 keeps all three pages alive, so the tab fragments stay created while the
        // user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        adapter = new UserPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Child 0 of the TabLayout holds the tab views; this runs after the three tabs are added,
        // so each tab already has its TextView.
        changeTabsFont((ViewGroup) tabLayout.getChildAt(0));
        return v;
    }


    /**
     * Walks two levels down, from the tab strip to each tab and then to that tab's direct
     * children, and sets the app typeface on every TextView it finds.
     */
    private void changeTabsFont(ViewGroup vg){
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(EatAndShareApplication.getTypeface());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume; inside the cache window this only re-applies the filters to
        // the cached data.
        callService(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are rebuilt in onCreateView; drop them so the old views can go.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        viewPager = null;
        adapter = null;
        context = null;
    }


    /**
     * Removes items in place through the iterator, which avoids a concurrent-modification error.
     * Both filters run in turn, so an item must pass each active one.
     */
    private static void filterMenus(){
        if (UserExploreFilterFragment.filterUsePrice){
            Iterator<MenuItem> it=menusResponse.getMenuItems().iterator();
            while (it.hasNext()){
                MenuItem item=it.next();
                // The range is inclusive: with bounds 10 and 20, prices 10 and 20 stay and 25 is
                // removed.
                if (item.getPriceFloat()<UserExploreFilterFragment.filterStartPrice || item.getPriceFloat() > UserExploreFilterFragment.filterEndPrice){
                    it.remove();
                }
            }

        }

        if (UserExploreFilterFragment.filterUseMenuItems){
            Iterator<MenuItem> it=menusResponse.getMenuItems().iterator();
            while (it.hasNext()){
                MenuItem item=it.next();
                // This is a case-sensitive substring test: the text "rice" keeps "rice and beans"
                // but drops "Rice".
                if (!(item.getMenuItems().contains(UserExploreFilterFragment.filterMenuItems))){
                    it.remove();
                }
            }
        }
    }

    private static boolean getInRangeDistanceDiff(LatLng one, LatLng two, int start, int end){
        Location locationA = new Location("locationA");
        locationA.setLatitude(one.latitude);
        locationA.setLongitude(one.longitude);
        Location locationB = new Location("locationB");
        locationB.setLatitude(two.latitude);
        locationB.setLongitude(two.longitude);
        double distance = locationA.distanceTo(locationB)*.62F;
        return (distance>=start && distance<=end);
    }

    public static void serviceSuccess(boolean willFilter){
        // Rebuilds menusResponse from originalMenusResponse on each call instead of filtering the
        // previous menusResponse again.
        menusResponse=new MenusResponse(originalMenusResponse);
        filterMenus();
        // Needs the adapter created in onCreateView; filtering runs first, so the tabs read the
        // new list.
        adapter.tab1.onInit();
        adapter.tab2.onInit();
        // true comes from the filter tab's button, and in that case the pager jumps back to the
        // first page.
        if (willFilter)
            viewPager.setCurrentItem(0);
        Log.e("test",String.valueOf(start-System.currentTimeMillis()));

    }

    public static void callService(final boolean willFilter){
        start = System.currentTimeMillis();
        // Example: with lastTime 10,000 and now 50,000 the difference is 40,000, which is not
        // above 60,000, so the cached body is reused with no network call.
        if (System.currentTimeMillis() - lastTime> cacheDuration){
            progressDialog.show();
            EatAndShareApplication.getInstance().getApiService().GetAllMenus().enqueue(new Callback<MenusResponse>() {
                @Override
                public void onResponse(Call<MenusResponse> call, Response<MenusResponse> response) {
                    // progressDialog is null once onDestroyView has run, so a reply that arrives
                    // after the view is gone is dropped.
                    if (progressDialog == null) {
                        return;
                    }
                    progressDialog.dismiss();
                    // A missing body shows an error and leaves lastTime unchanged, so the next
                    // call fetches again.
                    if (response == null || response.body() == null) {
                        AlertDialogUtil.showOneButtonAlert(context, context.getString(R.string.unexpected_error));
                        return;
                    }
                    originalMenusResponse=response.body();
                    // Only a successful body restarts the cache window; failures leave it as it
                    // was.
                    lastTime= System.currentTimeMillis();
                    serviceSuccess(willFilter);
                }

                @Override
                public void onFailure(Call<MenusResponse> call, Throwable t) {
                    if (progressDialog == null) {
                        return;
                    }
                    progressDialog.dismiss();
                    AlertDialogUtil.showOneButtonAlert(context, context.getString(R.string.unexpected_error));

                }
            });
        }else {
            serviceSuccess(willFilter);
        }
    }


}
