/*
 * Lists the installed dictionaries in a drag-sort list where the user can reorder them, switch
 * each one on or off, and delete the ones that may be removed. The adapter is built over the list
 * DictionaryManager.getDicts returns. A drop moves the item in the adapter and then applies the
 * same move through moveDict; deletes go through removeDict, and refreshList then rebuilds the
 * adapter from the manager. DictBoxApp.savePreferences runs on every pause, after toggles and
 * reorders made on this screen.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class InstalledDictsFragment extends Fragment {
    DragSortListView listView;

    DictAdapter adapter;

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The item is read before it is removed; removing and then inserting at to places it
            // correctly, e.g. moving from 0 to 2 in [A,B,C] gives [B,C,A].
            DictionaryBase item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
            // The manager receives the same from and to indices, so its order has to match the
            // adapter's order before the drop.
            DictionaryManager.getInstance().moveDict(from, to);
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // The id is read from the current adapter before refreshList replaces it.
            DictionaryManager.getInstance().removeDict(adapter.getItem(which).getId());
            refreshList();
        }
    };

    /**
     * Asks first, as the delete button does; Yes hands the position back to the list, which then
     * calls removeListener. Dictionaries the delete button is hidden for are not removed.
     */
    private DragSortListView.ConfirmRemoveListener confirmRemoveListener = new DragSortListView.ConfirmRemoveListener() {
        @Override
        public void confirmRemove(final int position) {
            DictionaryBase item = adapter.getItem(position);
            if (item.isEnabled() || item.getId().equals("notedict"))
                return;
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.msg_confirm_delete_items) + item.getName() + "'?")
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.removeItem(position);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null).show();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DictBoxApp.logEvent("dicts_fragment_create", 1);

        DictsManagerActivity activity = (DictsManagerActivity) getActivity();
        getActivity().setTitle(getString(R.string.installed_dicts));
        activity.menuResId = R.menu.activity_dicts_manager;
        activity.supportInvalidateOptionsMenu();

        View view = inflater.inflate(R.layout.fragment_dicts_new, container,
                false);

        listView = (DragSortListView) view.findViewById(R.id.dragSortListView);
        DragSortController controller = new DragSortController(listView);
        // Sets how a drag is started, using the library's mode constant 0.
        controller.setDragInitMode(0);
        listView.setFloatViewManager(controller);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setConfirmRemoveListener(confirmRemoveListener);

        // Fills the list once when the view is created; later fills happen after removals.
        refreshList();

        return view;
    }

    /**
     * Builds a new adapter each time instead of notifying the old one. The listeners read the
     * adapter field when they run, so they always use the newest one.
     */
    public void refreshList() {
        List<DictionaryBase> dicts = DictionaryManager.getInstance().getDicts();

        adapter = new DictAdapter(getActivity(), R.layout.listview_item_dict,
                dicts);
        listView.setAdapter(adapter);
    }

    public class DictAdapter extends ArrayAdapter<DictionaryBase> {

        Context context;
        int layoutResId;
        List<DictionaryBase> items = null;

        public DictAdapter(Context context, int layoutResourceId,
                           List<DictionaryBase> data) {

            super(context, layoutResourceId, data);

            this.items = data;
            this.layoutResId = layoutResourceId;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
            }

            // The final reference lets the switch and delete handlers act on this row's item even
            // after the view is recycled.
            final DictionaryBase item = items.get(position);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(item.getName());
            textView.setTag(item.getId());

            SwitchCompat switchBtn = (SwitchCompat) view
                    .findViewById(R.id.switchButton);
            // The old listener belongs to whatever item this recycled row showed before, so it is
            // cleared before setChecked; otherwise that item's flag would be changed.
            switchBtn.setOnCheckedChangeListener(null);
            switchBtn.setChecked(false);
            // The switch is checked when the dictionary is not bookmarked.
            switchBtn.setChecked(!item.isBookmarked());

            switchBtn
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The switch shows enabled dictionaries, so its checked value is
                            // inverted before being stored as the disabled (bookmarked) flag.
                            item.setBookmarked(!isChecked);
                        }
                    });

            ImageButton buttonDelete = (ImageButton) view
                    .findViewById(R.id.buttonDelete);
            // Delete is offered only for dictionaries that are not enabled and are not "notedict".
            // INVISIBLE keeps the button's space, so rows stay aligned.
            if (!item.isEnabled() && !item.getId().equals("notedict"))
                buttonDelete.setVisibility(View.VISIBLE);
            else
                buttonDelete.setVisibility(View.INVISIBLE);
            // The listener is attached even when the button is hidden; an invisible view receives
            // no taps.
            buttonDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Yes button clicked
                                    DictionaryManager.getInstance().removeDict(item.getId());
                                    // Rebuilds the list from the manager so the removed dictionary
                                    // disappears.
                                    refreshList();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(
                            getString(R.string.msg_confirm_delete_items)
                                    + item.getName() + "'?")
                            .setPositiveButton(getString(R.string.yes),
                                    dialogClickListener)
                            .setNegativeButton(getString(R.string.no),
                                    dialogClickListener).show();
                }
            });

            return view;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when leaving this screen, after the toggles and reorders
        // made here.
        DictBoxApp.savePreferences();
    }

}
