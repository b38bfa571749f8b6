// Stand-in for NiceSupportMapFragment (a map fragment that draws well inside scrolling views):
// the Maps API fragment stand-in, whose view is a plain View and whose getMap() is the in-memory map.
package com.NYXDigital;

import com.google.android.gms.maps.SupportMapFragment;

public class NiceSupportMapFragment extends SupportMapFragment {
}
