/*
 * A list adapter that shows the choices of a competition question as numbered rows. Each row has
 * the choice text, an optional correct mark and an optional delete button. The adapter keeps the
 * caller's list itself, so deleting a row removes the choice from that same list and then
 * refreshes the view through the static instance.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ComititionChoiceList extends BaseAdapter {
    ArrayList<ComititionChoice> choices;
    public boolean isAgent = false, isNewQustion = true;
    /**
     * Delete clicks refresh through this static reference rather than through the adapter that
     * built the row. It must point at the adapter on screen before any delete is tapped.
     */
    public static ComititionChoiceList comititionChoiceList;

    public ComititionChoiceList(Context context, ArrayList<ComititionChoice> result) {
        this.choices = result;
    }

    public ComititionChoiceList(Context context, ArrayList<ComititionChoice> result, boolean isAgent) {
        this.choices = result;
        this.isAgent = isAgent;

    }

    @Override
    public int getCount() {
        return choices.size();

    }

    @Override
    public Object getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each choice's firstId, not from its position.
        return choices.get(position).firstId;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.list_card_agent_comitition_qustion_choice, parent, false);

        }
        final ComititionChoice choice = choices.get(position);

        TextView txtChoice = (TextView) v.findViewById(R.id.txtChoice);
        TextView txtTheNumber = (TextView) v.findViewById(R.id.txtTheNumber);
        ImageView imgCorrect = (ImageView) v.findViewById(R.id.imgCorrect);
        ImageView imgDelete = (ImageView) v.findViewById(R.id.imgDelete);

        txtChoice.setText(choice.text);
        // Positions start at zero, so one is added and the first choice reads "1".
        txtTheNumber.setText(position + 1 + "");
        // Both branches set visibility because a reused row may still carry the icon state of
        // another choice.
        if (isAgent && choice.isCorrect)
            imgCorrect.setVisibility(View.VISIBLE);
        else
            imgCorrect.setVisibility(View.GONE);

        // An agent viewing an existing question sees the correct mark but no delete button.
        if (isAgent && isNewQustion)
            imgDelete.setVisibility(View.VISIBLE);
        else
            imgDelete.setVisibility(View.GONE);

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by object, so the choice captured for this row goes even if the order
                // has shifted since binding.
                choices.remove(choice);
                comititionChoiceList.notifyDataSetChanged();
            }
        });

        return v;
    }
}
