/*
 * Shows a static page by inflating its layout with no parent, so the layout root's XML layout
 * parameters are not applied and nothing else is wired up.
 */
package com.WelvoLin.DietTrackerAndroid.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.WelvoLin.DietTrackerAndroid.R;

public class RecepiesFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recepies, null);

        return rootView;
    }


}
