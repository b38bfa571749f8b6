/*
 * Stand-in for the Android support library v4 android.support.v4.app.ListFragment: a support
 * Fragment showing an android.widget.ListView (its own, or the one with id android.R.id.list in the
 * view that onCreateView returns).
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {

    private ListAdapter adapter;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ListView, unlike the support class, whose default view also holds a progress
        // indicator and an empty-text view around the list.
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListView getListView() {
        ensureList();
        return list;
    }

    private void ensureList() {
        if (list != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View found = root instanceof ListView ? root : root.findViewById(android.R.id.list);
        if (!(found instanceof ListView)) {
            throw new RuntimeException("Content has no ListView with id android.R.id.list");
        }
        list = (ListView) found;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
        if (adapter != null) {
            list.setAdapter(adapter);
        }
    }
}
