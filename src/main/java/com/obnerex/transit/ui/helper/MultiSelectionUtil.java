/*
 * Adds multi-selection to a ListView. The Controller installs itself as the list's long-click
 * listener. A long press calls startActionMode, which saves the list's own item-click listener,
 * puts the controller in its place, switches the list to multiple choice and starts the support
 * action mode. Each tap then reports the row's new checked state to the listener, and the last
 * uncheck finishes the mode. onDestroyActionMode undoes all of that. mActionMode is non-null
 * exactly while the mode is on, and saveInstanceState and tryRestoreInstanceState carry the
 * checked positions across recreation through a Bundle.
 */
package com.obnerex.transit.ui.helper;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Multi-selection of list rows in the support action mode: a long press starts it with that row
 * checked, taps then toggle rows, and unchecking the last row ends it.
 */
public class MultiSelectionUtil {
    /**
     * The Bundle key under which the checked positions are saved.
     */
    private static final String STATE_CHECKED_POSITIONS = "multi_selection_checked_positions";

    private MultiSelectionUtil() {
    }

    /**
     * Replaces whatever long-click listener the list already had.
     */
    public static Controller attachMultiSelectionController(ListView listView, ActionBarActivity activity,
                                                            MultiChoiceModeListener listener) {
        return new Controller(listView, activity, listener);
    }

    /**
     * The action mode's callbacks, and each change of a row's checked state while it is on.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    public static class Controller implements ActionMode.Callback, AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        private final ListView mListView;
        private final ActionBarActivity mActivity;
        private final MultiChoiceModeListener mListener;
        /**
         * Set in startActionMode and cleared in onDestroyActionMode; every other method checks it
         * to tell whether the mode is on.
         */
        private ActionMode mActionMode;
        /**
         * Put back on the list in onDestroyActionMode.
         */
        private AdapterView.OnItemClickListener mOldItemClickListener;

        private Controller(ListView listView, ActionBarActivity activity, MultiChoiceModeListener listener) {
            mListView = listView;
            mActivity = activity;
            mListener = listener;
            listView.setOnItemLongClickListener(this);
        }

        /**
         * Does nothing when the mode is off; otherwise ActionMode.finish leads to
         * onDestroyActionMode, which resets the list.
         */
        public void finish() {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }

        /**
         * @return true when there was a selection to save
         */
        public boolean saveInstanceState(Bundle outState) {
            if (mActionMode == null) {
                return false;
            }
            ArrayList<Integer> positions = new ArrayList<Integer>();
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            // The array can keep entries for rows that were unchecked again, so only true values
            // are saved; {2:true, 5:false, 7:true} saves [2, 7].
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions.add(checked.keyAt(i));
                }
            }
            outState.putIntegerArrayList(STATE_CHECKED_POSITIONS, positions);
            return true;
        }

        public void tryRestoreInstanceState(Bundle savedInstanceState) {
            // Nothing is restored if there is no saved state or a mode is already running.
            if (savedInstanceState == null || mActionMode != null) {
                return;
            }
            final ArrayList<Integer> positions = savedInstanceState.getIntegerArrayList(STATE_CHECKED_POSITIONS);
            // An empty or missing list starts no mode.
            if (positions != null && !positions.isEmpty()) {
                // Called while the list's view is being made: restore once the view is in place.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        startActionMode();
                        for (int position : positions) {
                            mListView.setItemChecked(position, true);
                            // The listener hears about each restored row as if it had just been
                            // checked, with the newly started mode.
                            mListener.onItemCheckedStateChanged(mActionMode, position,
                                    mListView.getItemIdAtPosition(position), true);
                        }
                    }
                });
            }
        }

        /**
         * Order matters: the old listener is captured before the controller replaces it, and the
         * choice mode is set before rows are checked.
         */
        private void startActionMode() {
            // While the mode is on, taps toggle rows instead of reaching the list's own listener.
            mOldItemClickListener = mListView.getOnItemClickListener();
            mListView.setOnItemClickListener(this);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mActionMode = mActivity.startSupportActionMode(this);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press while the mode is on is not consumed and starts nothing new.
            if (mActionMode != null) {
                return false;
            }
            startActionMode();
            // The row is checked before the listener hears of it, so the listener sees the list
            // already updated.
            mListView.setItemChecked(position, true);
            mListener.onItemCheckedStateChanged(mActionMode, position, id, true);
            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has already toggled the row.
            boolean checked = mListView.isItemChecked(position);
            mListener.onItemCheckedStateChanged(mActionMode, position, id, checked);
            // Unchecking the last row ends the mode, which triggers onDestroyActionMode.
            if (mListView.getCheckedItemCount() == 0) {
                mActionMode.finish();
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu callbacks pass straight through to the listener.
            return mListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The listener runs before clearChoices, so it can still read the checked rows.
            mListener.onDestroyActionMode(mode);
            mListView.clearChoices();
            // Returning the list to no choice mode and restoring the saved click listener lets
            // taps reach the list's own handler again.
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mListView.setOnItemClickListener(mOldItemClickListener);
            // Lays the rows out again so their checked look goes away.
            mListView.requestLayout();
            // Clearing the field lets the next long press start a fresh mode.
            mActionMode = null;
        }
    }
}
