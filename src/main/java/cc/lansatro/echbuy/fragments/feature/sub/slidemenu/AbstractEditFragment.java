/*
 * Shows a list of named items with an edit button on each row, and through the remove button
 * switches the same list into a delete mode where each row can reveal and then confirm a delete
 * button. A subclass supplies the items through loadData and the add, edit and delete handlers.
 * load_data, setData and add2List all hand the fragment's list to refreshAdapter, which gives each
 * adapter its own shallow copy. The remove button swaps the ListView between the two adapters and
 * flips the delete adapter's edit flag, so the flag follows which adapter is shown as long as only
 * this button toggles it.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.EchbuyButton;
import cc.lansatro.echbuy.custom_ui.EchbuyCommonUIFactory;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;

import java.util.ArrayList;
import java.util.List;

import tw.com.eltafen.lib.commonforums_master.ui.UIFactory;

public abstract class AbstractEditFragment extends AccountBasicFragment{


    private ImageButton addBtn;

    private ImageButton removeBtn;

    /**
     * Root view inflated from edit_layout in setupView and returned by getSuccessView; the button
     * bar and the list view are looked up inside it.
     */
    private View v = null;

    private ListView listView;

    private LinearLayout editBtnsLayout;

    /**
     * The fragment's own list. The adapters hold only copies taken in refreshAdapter, so a row
     * deleted in the delete adapter stays here and in the edit adapter unless the delete listener
     * updates them, for example through setData.
     */
    private ArrayList<EditDataBinder> list = new ArrayList<EditDataBinder>();

    private EditableAdapter editableAdapter;
    private DeleteableAdapter deleteableAdapter;

    @Override
    protected void setupView(Activity activity) {

        // Inflated first because the button bar and list view below are looked up inside it.
        v = View.inflate(activity, R.layout.edit_layout, null);

        editableAdapter = new EditableAdapter(getActivity());
        deleteableAdapter = new DeleteableAdapter(getActivity(),listView);
        super.setupView(activity);
        editBtnsLayout = (LinearLayout) v.findViewById(R.id.edit_btn_layout);
        EchbuyCommonUIFactory.addHorizontalLine(activity, editBtnsLayout);

        // Right-aligned horizontal row between the two divider lines; it holds the add and remove
        // buttons, in that order.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        editBtnsLayout.addView(linearLayout);


        //add
        addBtn = UIFactory.createNavigationImageButton(activity);
        linearLayout.addView(addBtn);
        addBtn.setBackgroundResource(R.drawable.corner_white_line_orange_and_gray_selector);
        addBtn.setImageResource(R.drawable.ic_add);
        // What the add button does is left entirely to the subclass.
        addBtn.setOnClickListener(getOnAddClickListener());


        //remove
        removeBtn = UIFactory.createNavigationImageButton(activity);
        linearLayout.addView(removeBtn);
        removeBtn.setBackgroundResource(R.drawable.corner_white_line_orange_and_gray_selector);
        removeBtn.setImageResource(R.drawable.ic_remove);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode binds the list view to the delete adapter so its row
                // refreshes can reach rendered rows, shows that adapter, then sets the edit flag.
                // Leaving unbinds the list view, restores the edit adapter and clears the flag,
                // which also empties the set of revealed delete buttons.
                if(!deleteableAdapter.isEdit()){
                    deleteableAdapter.setListView(listView);
                    listView.setAdapter(deleteableAdapter);
                    deleteableAdapter.editSwitch();
                }else{
                    deleteableAdapter.setListView(null);
                    listView.setAdapter(editableAdapter);
                    deleteableAdapter.editSwitch();

                }
            }
        });

        EchbuyCommonUIFactory.addHorizontalLine(activity, editBtnsLayout);

        // The remove button's handler reads this field at click time, not when the handler is
        // built, so it sees the view assigned here.
        listView = (ListView) v.findViewById(R.id.listview);
        deleteableAdapter.setDeleteListener(getOnDeleteListener());
        // The list starts in normal mode with the edit adapter, which matches the delete adapter's
        // initial false edit flag.
        listView.setAdapter(editableAdapter);
        editableAdapter.setOnItemClickedListener(getOnEditClickListener());

    }

    protected abstract DeleteableAdapter.DeleteListener getOnDeleteListener();

    /**
     * Both adapters receive the same list and each clones it, so they show the same rows once this
     * runs; a null list leaves both unchanged.
     */
    protected void refreshAdapter(){
        // load_data calls this from worker threads; the shown list may change only on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editableAdapter.setItems(list);
                deleteableAdapter.setItems(list);
            }
        });
    }

    @Override
    protected void load_data() throws Exception {
        // The superclass call checks the requested account and loads the user first; if it throws,
        // loadData is never called.
        super.load_data();
        // Replaces the reference instead of filling the old list; if loadData returns null, later
        // add2List calls add nothing.
        list = loadData();
        refreshAdapter();

    }

    protected abstract ArrayList<EditDataBinder> loadData() throws Exception;

    @Override
    protected View getSuccessView() {
        return v;
    }


    protected abstract OnItemClickedListener getOnEditClickListener();

    protected abstract View.OnClickListener getOnAddClickListener();


    public void setData(ArrayList<EditDataBinder> list){
        this.list = list;
        refreshAdapter();
    }

    /**
     * With a null list the item is dropped and the refresh changes nothing, since both adapters
     * ignore null.
     */
    public void add2List(EditDataBinder object){
        if(list != null){
            list.add(object);
        }
        refreshAdapter();
    }





    /**
     * Normal-mode adapter: one row per item, showing the item's name and an edit button that
     * reports the row's position and binder.
     */
    public static class EditableAdapter extends BaseAdapter {

        private ArrayList<? extends EditDataBinder> list = new ArrayList<EditDataBinder>();

        private Context context;

        private OnItemClickedListener onItemClickedListener = null;
        public EditableAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached through the binder passed to the click listener instead; getItem
            // and getItemId return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view gets its button icon, label and colour once; recycled views keep
            // them, so only the name and click listener are rebound below.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.edit_item2, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.editBtn = (EchbuyButton) convertView.findViewById(R.id.edit_btn);
                viewHolder.editBtn.getIcon().setImageResource(R.drawable.ic_pan_white);
                viewHolder.editBtn.getText().setText("修改");
                viewHolder.editBtn.getText().setTextColor(context.getResources().getColor(android.R.color.white));
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final EditDataBinder binder = list.get(position);
            viewHolder.name.setText(binder.getName());
            // The listener is replaced on every bind, because a recycled view would otherwise
            // report the position and binder of the row it showed before.
            viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that happen before a listener is set are ignored.
                    if(onItemClickedListener!=null){
                        onItemClickedListener.onClick(v, position, binder);
                    }

                }
            });

            return convertView;
        }

        public class ViewHolder{
            TextView name;
            EchbuyButton editBtn;
        }

        public void setItems(ArrayList<? extends EditDataBinder> list){
            if(list != null){
                // Shallow copy: later adds or removes on the caller's list show only after the
                // next setItems. A null list keeps the current rows and skips the refresh.
                this.list = (ArrayList<EditDataBinder>)list.clone();
                this.notifyDataSetChanged();
            }

        }


        public ArrayList<EditDataBinder> getItems() {
            // Returns a copy, so callers cannot change the adapter's rows except through setItems.
            return (ArrayList<EditDataBinder>)this.list.clone();
        }


        public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
            this.onItemClickedListener = onItemClickedListener;
        }
    }

    /**
     * Row contract for both adapters: getName is the shown text, and getId is the key for revealed
     * delete buttons and the id passed to the delete adapter's item click listener.
     */
    public interface EditDataBinder extends AdapterBinder {

        public String getName();
        public String getId();

    }



    /**
     * Delete-mode adapter. Tapping a row's delete icon records the row's id in tags and reveals
     * its delete button; tapping that button removes the row from this adapter's copy and reports
     * the binder to the delete listener.
     */
    public static class DeleteableAdapter extends BaseAdapter {
        private OnClickListener onClickListener = null;

        public interface OnClickListener{
            /**
             * @param value the id of the clicked item
             */
            public void onClick(View view, int position, String value);
        }
        /**
         * This adapter's own copy from setItems; deletions change only this copy.
         */
        private List<EditDataBinder> names= new ArrayList<EditDataBinder>();;

        /**
         * Ids of rows whose delete button is revealed. openEdit reads it on each bind, so the
         * revealed state survives view recycling.
         */
        private List<String> tags = new ArrayList<String>();
        private LayoutInflater inflate;
        private Context context;
        private boolean isEdit = false;
        private DeleteListener deleteListener = null;
        private AddListener addListener = null;
        private EditSwitchListener editSwitchListener = null;
        /**
         * Non-null only while the delete adapter is shown; setupView needs it to reach rendered
         * rows and does nothing while it is null.
         */
        private ListView listView;
        private Handler handler;


        public DeleteableAdapter(Context context,ListView bindListView) {
            super();
            this.context = context;
            this.listView = bindListView;
            inflate = LayoutInflater.from(context);
            // Built on the looper of the constructing thread. Any message rebinds every row index;
            // rows that are not on screen are skipped inside setupView.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    for(int i = 0;i <names.size();i++){
                        setupView(i);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getCount() {
            return (names == null) ? 0 : names.size();
        }

        @Override
        public Object getItem(int position) {
            return (names == null) ? null : names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A view without a holder tag is treated as new and is inflated again.
            if(convertView == null || convertView.getTag() == null){
                viewHolder = new ViewHolder();
                convertView = inflate.inflate(R.layout.favorites_row, null);
                viewHolder.delete_icon = (ImageButton)convertView.findViewById(R.id.delete_btn1);
                viewHolder.name = (TextView)convertView.findViewById(R.id.name_text);
                viewHolder.delete_btn = (Button)convertView.findViewById(R.id.delete_btn2);
                itemInit(viewHolder,position);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rebinds the name and delete listeners for this position even on recycled views,
            // whose old listeners still capture the previous position and binder.
            itemInit(viewHolder,position);

            // Visibility follows the current mode and tags, not whatever the recycled view last
            // showed.
            openEdit(isEdit,viewHolder,position);

            //clicking the whole item passes its position and id to the listener
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(onClickListener!=null){
                        onClickListener.onClick(v, position, String.valueOf(names.get(position).getId()));
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder{
            ImageButton delete_icon;
            TextView name;
            Button delete_btn;
        }
        public void setItems(ArrayList<EditDataBinder> names){
            if(names != null){
                // The add listener fires before the rows are replaced.
                if(addListener != null){
                    addListener.add();
                }
                this.names = (ArrayList<EditDataBinder>)names.clone();
                // Notification is posted to the handler's looper instead of run inline, so the
                // list view learns of the new rows on a later turn.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
        public List<EditDataBinder> getItems(){
            // Returns the live list, unlike the edit adapter's getItems, so callers can see and
            // change this adapter's rows directly.
            return names;
        }

        public void editSwitch(){
            if(isEdit){
                setEdit(false);
            }else {
                setEdit(true);
            }
        }


        /**
         * Binds one row: the name, the delete icon and button label and colour, and the two click
         * listeners, which capture this position and binder.
         */
        private void itemInit(final ViewHolder holder, final int position){
            final EditDataBinder binder = names.get(position);
            holder.delete_icon.setImageResource(R.drawable.ic_delete);
            holder.delete_btn.setText(context.getString(R.string.delete));
            holder.delete_btn.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.name.setText(binder.getName());
            holder.delete_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = binder.getId();
                    // Ids are kept without duplicates, so tapping the icon twice leaves one entry.
                    if(!tags.contains(tag)){
                        tags.add(tag);
                    }
                    v.setVisibility(View.INVISIBLE);
                    holder.delete_btn.setVisibility(View.VISIBLE);
                    Log.d("viewHolder",holder.name.getText().toString() + " is checked");

                }
            });
            holder.delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time; for example, deleting the
                    // third of five rows leaves four, and the posted refresh rebinds the remaining
                    // rows with their new positions.
                    names.remove(position);
                    // The listener receives the removed binder; the fragment's list is not changed
                    // here, so this call is how it learns of the deletion.
                    if(deleteListener != null){
                        deleteListener.delete(binder);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                }
            });
        }


        /**
         * In edit mode, a row in tags shows the delete button and any other row shows the icon.
         * Outside edit mode both are hidden and the row's id leaves tags; setEdit(false) has
         * already emptied tags for the rows that are not rendered.
         */
        public void openEdit(boolean isOpen, ViewHolder holder, final int position){
            String tag = String.valueOf(names.get(position).getId());
            Log.d("ViewHolder",tag);
            if(isOpen){
                if(tags.contains(tag)){
                    holder.delete_icon.setVisibility(View.INVISIBLE);
                    holder.delete_btn.setVisibility(View.VISIBLE);
                }else {
                    holder.delete_icon.setVisibility(View.VISIBLE);
                    holder.delete_btn.setVisibility(View.INVISIBLE);
                }
            }else {
                if(tags.contains(tag)){
                    tags.remove(tag);
                }
                holder.delete_icon.setVisibility(View.INVISIBLE);
                holder.delete_btn.setVisibility(View.INVISIBLE);
            }

        }


        /**
         * Rebinds, in place, the rendered view of adapter position index. Children are counted
         * from the first visible position, so with position 10 at the top, index 12 is child 2.
         * ViewGroup.getChildAt returns null for an index outside the rendered children, and those
         * positions are skipped.
         */
        private void setupView(int index){
            if(listView != null){
                int visiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(index - visiblePosition);
                if(view != null){
                    ViewHolder holder = new ViewHolder();
                    holder.delete_icon = (ImageButton)view.findViewById(R.id.delete_btn1);
                    holder.name = (TextView)view.findViewById(R.id.name_text);
                    holder.delete_btn = (Button)view.findViewById(R.id.delete_btn2);
                    // A fresh holder replaces the tag, so later getView calls that reuse this view
                    // use the lookups just made.
                    view.setTag(holder);
                    itemInit(holder,index);
                    openEdit(isEdit,holder,index);
                }
            }

        }

        public void setDeleteListener(DeleteListener deleteListener){
            this.deleteListener = deleteListener;
        }
        public interface DeleteListener{
            public void delete(EditDataBinder binder);
        }

        public void setAddListener(AddListener addListener){
            this.addListener = addListener;
        }
        public interface AddListener{
            public void add();
        }

        public void setEditSwitchListener(EditSwitchListener editSwitchListener){
            this.editSwitchListener = editSwitchListener;
        }
        public interface EditSwitchListener{
            public void onSwitch(boolean isEdit);
        }

        /**
         * Sets the mode, informs the switch listener, then refreshes the rendered rows through the
         * handler.
         */
        public void setEdit(boolean isEdit){
            this.isEdit = isEdit;
            if(!isEdit){
                // Leaving edit mode hides every revealed delete button, rendered or not.
                tags.clear();
            }
            if(this.editSwitchListener != null){
                this.editSwitchListener.onSwitch(this.isEdit);
            }
            // The refresh message is sent from a posted runnable, so it runs only after the
            // current callback, such as the remove button's adapter swap, has returned and after
            // anything already queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            });
        }
        public boolean isEdit(){
            return isEdit;
        }
        public void setListView(ListView listView){
            this.listView = listView;
        }
        public void setOnClickListener(OnClickListener onClickListener){
            this.onClickListener = onClickListener;
        }




    }



}
