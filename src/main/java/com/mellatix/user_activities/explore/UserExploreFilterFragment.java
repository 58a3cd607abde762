/*
 * Collects an optional inclusive price range and a menu-text filter, keeps them in static fields,
 * and on submit asks UserExploreFragment to run its load-and-filter step again. The static fields
 * outlive this fragment's view: UserExploreFragment.filterMenus reads them, and onCreateView
 * writes them back into the checkboxes and inputs each time the view is rebuilt.
 */
package com.mellatix.user_activities.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.mellatix.R;
import com.mellatix.utils.AlertDialogUtil;

public class UserExploreFilterFragment extends Fragment {


    EditText etPriceStart, etPriceEnd, etMenuItems;
    CheckBox cbPrice, cbMenuItem;
    Button showResult;
    /**
     * Static filter state read by UserExploreFragment.filterMenus; the price bounds are only
     * applied while filterUsePrice is true. filterEndPrice has no initializer, so it starts at 0.
     */
    public static boolean filterUsePrice=false;
    public static int filterStartPrice=0,filterEndPrice;
    public static boolean filterUseMenuItems=false;
    public static String filterMenuItems="";


    public UserExploreFilterFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_user_explore_filter, container, false);

        etPriceStart=(EditText)v.findViewById(R.id.etPriceStart);
        etPriceEnd=(EditText)v.findViewById(R.id.etPriceEnd);
        etMenuItems=(EditText)v.findViewById(R.id.etMealContent);
        cbPrice=(CheckBox) v.findViewById(R.id.cbPrice);
        cbMenuItem=(CheckBox) v.findViewById(R.id.cbMenuItem);
        showResult=(Button) v.findViewById(R.id.btnShowResult);


        // Each checkbox only enables or disables its own inputs; the filter flags are not touched
        // until the button is pressed.
        cbPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    etPriceStart.setEnabled(true);
                    etPriceEnd.setEnabled(true);
                }else {
                    etPriceStart.setEnabled(false);
                    etPriceEnd.setEnabled(false);
                }
            }
        });

        cbMenuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    etMenuItems.setEnabled(true);
                }else {
                    etMenuItems.setEnabled(false);
                }
            }
        });

        showResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Both flags are cleared before validation, so a rejected submit leaves both
               // filters off, even ones that were on before.
               filterUsePrice=false;
               filterUseMenuItems=false;
                // A checked price filter needs both bounds filled in; if either is empty, an alert
                // is shown and the handler stops without reloading.
                if (cbPrice.isChecked() && ((etPriceStart.getText().length() < 1) || (etPriceEnd.getText().length() < 1))){
                    AlertDialogUtil.showOneButtonAlert(getActivity(),getString(R.string.filter_invalid_price));
                    return;
                }


                // Menu text must be at least 3 characters, so "ab" is rejected and "abc" is
                // accepted.
                if (cbMenuItem.isChecked() && etMenuItems.getText().length()<3){
                    AlertDialogUtil.showOneButtonAlert(getActivity(),getString(R.string.filter_invalid_menu));
                    return;
                }

                if (cbPrice.isChecked()){
                    filterUsePrice=true;
                    // The bounds are parsed as whole numbers; filterMenus keeps items whose price
                    // lies between them, with both ends included.
                    filterStartPrice=Integer.valueOf(etPriceStart.getText().toString());
                    filterEndPrice=Integer.valueOf(etPriceEnd.getText().toString());
                }
                if (cbMenuItem.isChecked()){
                    filterUseMenuItems=true;
                    filterMenuItems=etMenuItems.getText().toString();
                }
                // Passing true makes the explore fragment switch back to the first page after
                // filtering.
                UserExploreFragment.callService(true);

            }
        });

        // This runs after the listeners are attached, so setChecked fires the listener above and
        // enables the restored fields.
        if (filterUsePrice){
            cbPrice.setChecked(true);
            etPriceStart.setText(String.valueOf(filterStartPrice));
            etPriceEnd.setText(String.valueOf(filterEndPrice));
        }

        if (filterUseMenuItems){
            cbMenuItem.setChecked(true);
            etMenuItems.setText(filterMenuItems);
        }


        return v;
    }
}
