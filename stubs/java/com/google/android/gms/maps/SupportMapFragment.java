// Stand-in for Google Play services maps' SupportMapFragment: a support-v4 fragment whose view is
// a plain grey area, and whose map is the GoogleMap stand-in.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /**
     * Never null here, unlike Play services.
     */
    public GoogleMap getMap() {
        return map;
    }
}
