/*
 * An adapter for a shorter question row than ComititionQustionInfoList, showing number, text, end
 * date, end time and winner count. It shares the caller's list and takes row ids from each
 * question's ID.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ComititionQustionList extends BaseAdapter {
    ArrayList<ComititionQustion> questions;

    public ComititionQustionList(Context context, ArrayList<ComititionQustion> result) {
        this.questions = result;


    }

    @Override
    public int getCount() {
        return questions.size();

    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return questions.get(position).ID;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A fresh row is inflated only when the list view offers none to reuse; otherwise the
        // offered one is rebound.
        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.list_card_agent_comitition_qustion_user, parent, false);

        }


        final ComititionQustion question = questions.get(position);
        TextView txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);
        TextView txtTheNumber = (TextView) v.findViewById(R.id.txtTheNumber);
        TextView txtDateEnd = (TextView) v.findViewById(R.id.txtDateEnd);
        TextView txtTimeEnd = (TextView) v.findViewById(R.id.txtTimeEnd);
        TextView txtWinnerCount = (TextView) v.findViewById(R.id.txtWinnerCount);


        txtQuestion.setText(question.question);
        // Positions start at zero, so the shown number adds one and the first question reads "1".
        txtTheNumber.setText(position + 1 + "");
        txtDateEnd.setText(question.dateEnd);
        // The end time comes from the preformatted timeEndText, not from the hour and minute
        // fields.
        txtTimeEnd.setText("ينتهي الساعة : " + question.timeEndText);
        txtWinnerCount.setText("عدد الفائزين : " + question.countWiner);

        return v;
    }
}
