/*
 * Turns each edit of an auto-complete field into a database search for users by first name and
 * offers the results as suggestions. Unless a text-change listener has been set, onTextChanged
 * passes non-empty text to searchForInput. Its callback rebuilds two parallel lists: the first
 * names for the inner adapter and the UserDetail objects in userDetailsList. The adapter's filter
 * shows the whole last result list without narrowing it. A tapped row reports its index, looked up
 * in both lists, to the OnSelectionListener.
 */
package com.branelio.avtar.gurtek.wisenger.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {
    private MAdapter mAdapter;
    private OnSelectionListener onSelectionListener;
    /**
     * When set, this listener takes over all text handling: onTextChanged calls it instead of
     * running its own search.
     */
    private onTextStartChanging onTextStartChangingg;
    /**
     * Path segments handed to the search; each constructor adds USER_REFERENCE as the only entry.
     */
    ArrayList<String> childs=new ArrayList<>();
    /**
     * Holds one UserDetail per suggestion, in the same order as the names given to the adapter, so
     * a single row index selects both.
     */
    ArrayList<UserDetail> userDetailsList;
    public CustomAutoCompleteView(Context context) {
        super(context);
        userDetailsList=new ArrayList<>();
        childs.add(FireBaseChilds.USER_REFERENCE);
        mAdapter=new MAdapter();
        setAdapter(mAdapter);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childs.add(FireBaseChilds.USER_REFERENCE);
        mAdapter=new MAdapter();
        setAdapter(mAdapter);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childs.add(FireBaseChilds.USER_REFERENCE);
        mAdapter=new MAdapter();
        setAdapter(mAdapter);
    }


    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if(onTextStartChangingg!=null){
            onTextStartChangingg.onTextChange(text.toString());
        }
        else {
            // Empty text, such as after clearing the field, starts no search and leaves the last
            // suggestions in place.
            if (!TextUtils.isEmpty(text)) {
                searchForInput(text.toString());
            }
        }
    }
    public interface onTextStartChanging{
        void onTextChange(String text);
    }
    /**
     * Searches the "firstname" field under the childs path through the shared
     * FireBaseDataRefrenceUtils instance, and handles the answer later in OnDataRecive.
     */
    private void searchForInput(final String input){
        FireBaseDataRefrenceUtils.getInstance().searchDataBy(childs,input,"firstname",new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snap) {
                // A snapshot with no value leaves both lists and the adapter as they were.
                if(snap.getValue()!=null){

                    ArrayList<String>list=new ArrayList<>();
                    // The list is replaced rather than appended to, so indexes restart at zero for
                    // each result; for three matching users both lists hold entries at indexes 0
                    // to 2.
                    userDetailsList=new ArrayList<>();
                    for (DataSnapshot snapshot:snap.getChildren()){

                        UserDetail userDetail=snapshot.getValue(UserDetail.class);
                            String name=userDetail.getFirstname();
                            list.add(name);
                            userDetailsList.add(userDetail);

                    }
                    mAdapter.add(list);
                    // Setting the same adapter again makes the view take up the new list, since
                    // add itself does not notify observers.
                    setAdapter(mAdapter);
                }
            }
        });
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.onSelectionListener = listener;
    }

    public void setTextChangeListner(onTextStartChanging listener) {
        this.onTextStartChangingg = listener;
    }

    public interface OnSelectionListener {
        void onSelect(int position, UserDetail userDetail, String name);
    }

    class MAdapter extends BaseAdapter implements Filterable {
        private List<String> originalData = new ArrayList<>();
        private ItemFilter mFilter = new ItemFilter();
        private ArrayList<String>mList = new ArrayList<>();

        public MAdapter() {
        }

        /**
         * Both references point to the same list, so the filter later copies exactly what the last
         * search returned.
         */
        public void add(ArrayList<String> val) {
            mList = val;
            originalData =val;
        }

        public void clearData() {
            mList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList == null ? 0 : mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, viewGroup, false);
            }
            ((TextView) view).setText(mList.get(i));
            // The listener reads the position from the view's tag at click time, so a recycled row
            // reports the index it was last bound to, not the one it was first inflated for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    if (onSelectionListener != null) {
                        onSelectionListener.onSelect(pos, userDetailsList.get(pos), mList.get(pos));
                    }
                }
            });
            view.setTag(i);
            return view;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            /**
             * Ignores the constraint and copies every entry of originalData into a new list, so
             * the suggestions are the whole result of the last search; before any search the copy
             * is empty.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<String> list = originalData;
                int count = list.size();
                final ArrayList<String> nlist = new ArrayList<String>(count);
                String filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    nlist.add(filterableString);
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering and swaps the shown list for the copy; row order is
                // kept, and so is the index match with userDetailsList.
                mList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
