/*
 * Shows a search-history list from AppPref in a RecyclerView, with a delete icon per row and
 * tap-to-search. The type passed in picks which history AppPref returns. For type 1 a "More...."
 * entry is appended, at most 6 rows are shown, and a tap on the list's last entry opens
 * HistoryActivity. Deleting removes the entry from AppPref and from the displayed list, and
 * records it in removeStrings. When the list empties inside HomeActivity, the adapter calls its
 * setMessageVisibility. Both kinds of tap start an activity for result with request code 103.
 */
package com.mirarix.imagesearch.download.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirarix.imagesearch.download.Activity.HistoryActivity;
import com.mirarix.imagesearch.download.Activity.HomeActivity;
import com.mirarix.imagesearch.download.Activity.MainActivity;
import com.mirarix.imagesearch.download.AppPref;
import com.mirarix.imagesearch.download.R;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    int type;
    ArrayList<String> strings;
    Activity activity;
    AppPref appPref;
    /**
     * Each entry deleted through a row's delete icon is appended here in deletion order.
     */
    ArrayList<String> removeStrings =new ArrayList<>();
    public HistoryAdapter(Activity activity, AppPref appPref, int type){
        this.activity=activity;
        this.type=type;
        this.appPref=appPref;
        strings=new ArrayList<>(appPref.getHistory(type));
        setStrings();
    }
    /**
     * Rebuilds from AppPref, dropping any local removals; for type 1 with history, e.g. 3 entries,
     * the list becomes 4 with "More...." last.
     */
    public void setStrings(){
        strings=new ArrayList<>(appPref.getHistory(type));
        if(type==1&&strings.size()>0){
            strings.add("More....");
        }
    }
    public ArrayList<String> getStrings() {
        return strings;
    }
    /**
     * Removes every occurrence of each given string but sends no change notification, so the
     * caller has to refresh the RecyclerView.
     */
    public void removeStrings(ArrayList<String> removeStrings){
        this.strings.removeAll(removeStrings);
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_holder,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, final int position) {
        holder.historyText.setText(strings.get(position));
        // Only type 1 changes style; rows of other types keep the typeface and icon state from
        // inflation.
        if(type==1){
            if(position==getItemCount()-1){
                holder.historyText.setTypeface(holder.historyText.getTypeface(),Typeface.BOLD);
                holder.deleteHistory.setVisibility(View.INVISIBLE);
            }else{
                // Resets recycled rows that were bolded when they last held the final position.
                holder.historyText.setTypeface(null);
                holder.deleteHistory.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int size=0;
        if(strings!=null){
           // e.g. type 1 with 9 strings shows 6 rows; any other type shows all 9.
           size= type==1&&strings.size()>6?  6 : strings.size();
        }
        return size;
    }
    public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView historyText;
        ImageView deleteHistory;
        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            historyText= itemView.findViewById(R.id.historyText);
            deleteHistory= itemView.findViewById(R.id.deleteHistory);
            // The row and its delete icon share one handler, which tells them apart by view id.
            itemView.setOnClickListener(this::onClick);
            deleteHistory.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.deleteHistory:
                    // The position is read before anything is removed, so the preference, the
                    // record and the local list all refer to the same entry.
                    appPref.removeHistory(strings.get(getAdapterPosition()));
                    removeStrings.add(strings.get(getAdapterPosition()));
                    strings.remove(getAdapterPosition());
                      notifyItemRemoved(getAdapterPosition());
                    // In type 1 a lone "More...." row is left over, and it goes too.
                    if(type==1&&strings.size()==1){
                        strings.clear();
                        notifyItemRemoved(0);
                    }
                    // Only a HomeActivity host is told the list is empty; other hosts get no
                    // callback.
                    if(strings.size()==0 && activity instanceof HomeActivity){
                        ((HomeActivity) activity).setMessageVisibility(strings);
                    }

                    break;
                    default:
                        // For type 1 the last list entry is the "More...." link, so it opens the
                        // full history instead of searching.
                        if(type==1&&getAdapterPosition()==strings.size()-1){
                            activity.startActivityForResult(new Intent(activity,HistoryActivity.class),103);
                        }
                        else
                            activity.startActivityForResult(
                                    new Intent(activity,MainActivity.class)
                                            .putExtra("SearchString",strings.get(getAdapterPosition())),103);
                        break;
            }
        }
    }

    public interface HistoryRecyclerClick{
        void onClick(String string);
    }
}
