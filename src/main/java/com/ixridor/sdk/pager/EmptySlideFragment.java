/*
 * Fragment whose view is a plain red View, created from the hosting activity with no layout or
 * arguments.
 */
package com.ixridor.sdk.pager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EmptySlideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View slide = new View(getActivity());
        slide.setBackgroundColor(Color.RED);
        return slide;
    }


}
