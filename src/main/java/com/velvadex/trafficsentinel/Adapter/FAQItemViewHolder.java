/*
 * Holds an FAQ row's number and question text views, and sets their text and the number's badge
 * color.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvadex.trafficsentinel.R;

public class FAQItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView numberText;
    private final TextView questionText;

    public FAQItemViewHolder(View view, TextView numberText, TextView questionText) {
        super(view);
        this.numberText = numberText;
        this.questionText = questionText;
    }

    /**
     * Looks up both text views once in the inflated row, so binding only has to set text.
     */
    public static FAQItemViewHolder newInstance(View vg) {
        return new FAQItemViewHolder(vg, (TextView) vg.findViewById(R.id.number), (TextView) vg.findViewById(R.id.question_tv));
    }

    public void setNumber(int number) {
        this.numberText.setText(String.valueOf(number));
    }

    public void setItemText(CharSequence text) {
        this.questionText.setText(text);
    }

    /**
     * The number view's background must be a GradientDrawable; otherwise the cast throws
     * ClassCastException.
     */
    public void setcolor(int color){
        ((GradientDrawable) this.numberText.getBackground()).setColor(color);
    }
}
