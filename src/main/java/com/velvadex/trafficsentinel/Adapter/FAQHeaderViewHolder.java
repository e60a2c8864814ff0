/*
 * Wraps an inflated faq_header view for FAQAdapter's header type; it binds no fields.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FAQHeaderViewHolder extends RecyclerView.ViewHolder {

    public FAQHeaderViewHolder(View v) {
        super(v);
    }
}
