/*
 * Lists FAQ question strings as numbered rows and opens WebViewActivity for the tapped question,
 * passing its position and text.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.trafficsentinel.Activity.WebViewActivity;
import com.velvadex.trafficsentinel.R;

import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_HEADER = 2;
    private final int TYPE_ITEM = 1;
    Context context;
    private Intent intent;
    private List<String> list;
    private int lastPosition;

    public FAQAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // getItemViewType is not overridden and neither type constant is 0, so RecyclerView's
        // default type 0 reaches the final return and every row gets an item holder.
        if (viewType == TYPE_ITEM) {
            return FAQItemViewHolder.newInstance(
                    LayoutInflater.from(context).inflate(R.layout.faq_item_list, parent, false));
        }
        if (viewType == TYPE_HEADER) {
            return new FAQHeaderViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.faq_header, parent, false));
        }
        return FAQItemViewHolder.newInstance(
                LayoutInflater.from(context).inflate(R.layout.faq_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder built in onCreateViewHolder for the default type is
        // an FAQItemViewHolder.
        FAQItemViewHolder itemHolder = (FAQItemViewHolder) holder;
        String question = list.get(position);
        // Numbers are shown starting from 1, so position 0 displays 1.
        itemHolder.setNumber(position + 1);
        itemHolder.setItemText(question);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FAQAdapter.this.context, WebViewActivity.class);
                // The position extra is zero-based, one less than the number shown on the row.
                intent.putExtra("position", position);
                intent.putExtra("title", list.get(position));
                context.startActivity(intent);
            }
        });
    }

    public int getBasicItemCount() {
        // Returns 0 for a null list instead of throwing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so the list must not be null here.
        return list.size();
    }
}
