/*
 * Holds the areas parsed from a city-areas response and produces a list sorted by name that keeps
 * only areas with an id and a name.
 */
package com.renretix.services.cities;

import com.renretix.model.Area;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetAreasByCityIdResult extends ServiceResponse {

	/**
	 * Package-private so the parser in this package can fill it; filterAreas sorts it in place.
	 */
	ArrayList<Area> areas;
	
	public GetAreasByCityIdResult() {
		areas = new ArrayList<Area>();
	}

    /**
     * Sorting reorders the field itself, then only valid areas are copied, e.g. [null, "Norte",
     * "Centro"] becomes ["Centro", "Norte"].
     */
    public ArrayList<Area> filterAreas() {
        ArrayList<Area> result = new ArrayList<Area>();
        ArrayList<Area> sortedAreas = sortAreas();

        for (Area area : sortedAreas) {
            if (isValid(area))
                result.add(area);
        }

        return result;
    }

    private ArrayList<Area> sortAreas() {

        Collections.sort(areas, new Comparator() {
            @Override
            public int compare(Object object0, Object object1) {
                return compareAreas((Area)object0, (Area)object1);
            }

            // Invalid areas compare as smaller than valid ones and equal to each other;
            // filterAreas drops them afterwards anyway.
            public int compareAreas(Area area1, Area area2) {
                if(!isValid(area1)) return isValid(area2) ? -1 : 0;
                if(!isValid(area2)) return 1;
                // String.compareTo is case-sensitive, so "centro" sorts after "Norte".
                return area1.getName().compareTo(area2.getName());
            }
        });

        return areas;
    }

    private boolean isValid(Area area) {
        // A valid area is non-null and has both an id and a name.
        return area != null && area.getId() != null && area.getName() != null;
    }

	@Override
	public String toString() {
		return "GetAreasByCityIDResult [areas=" + areas + "]";
	}

}
