/*
 * Lists the rule_actions rows from the game content provider as two-line rows, with the name above
 * the points. It can be pushed over an activity's content with a back-stack entry. The cursor is
 * queried when the view is created and closed when the view is destroyed, so each view gets its
 * own cursor.
 */
package com.pelnenix.bearing.game;

import android.app.Activity;
import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.pelnenix.bearing.game.content.GameContentProvider;

/**
 * Lists the game's rule actions, each name with its points.
 */
public class RulesFragment extends ListFragment {

    /**
     * Shows the rules over the activity's content; Back returns to it.
     */
    public static void loadRulesPageDetail(Activity activity) {
        // add, rather than replace, leaves the activity's own content in place beneath the list.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new RulesFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sorting by _id shows rules in insertion order. The query runs on the main thread.
        Cursor cursor = getActivity().getContentResolver().query(
                GameContentProvider.getUri("rule_actions"), null, null, null, "_id");
        // With flags 0 the adapter registers no content observer, so the list does not refresh by
        // itself when rows change.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
                new String[]{"name", "points"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    public void onDestroyView() {
        ((CursorAdapter) getListAdapter()).getCursor().close();
        // The cursor is closed here because the next onViewCreated opens a new one.
        super.onDestroyView();
    }
}
