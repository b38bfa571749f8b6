// Stand-in for the Maps API map fragment: a support fragment whose view is a plain, empty View
// and whose map is the in-memory GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends android.support.v4.app.Fragment {

    private GoogleMap map;

    /**
     * Never null here, unlike Maps before view creation.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        getMap().setView(view);
        return view;
    }
}
