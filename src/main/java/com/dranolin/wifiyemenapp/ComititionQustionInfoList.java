/*
 * An adapter showing detailed question rows: number, text, start and end dates and times, an ended
 * marker, winner count, prize amount and answer totals. Rows are inflated once and then reused.
 * Every bind looks up all child views again and rewrites each of them, so nothing stays behind
 * from a reused row's earlier question. Numbers go through formatNumber, which groups thousands in
 * US style.
 */
package com.dranolin.wifiyemenapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ComititionQustionInfoList extends BaseAdapter {
    ArrayList<ComititionQustion> questions;

    public ComititionQustionInfoList(Context context, ArrayList<ComititionQustion> result) {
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
        // The id is the question's ID, which is -1 for one built with the default constructor.
        return questions.get(position).ID;
    }

    /**
     * Same pattern as in ComititionQustion: 1234.56789 shows as "1,234.5679", rounded at the
     * fourth decimal.
     */
    String formatNumber(double val) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");


        return formatter.format(val);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates only when no view is offered for reuse. Passing the parent with false applies
        // its layout params without attaching the row.
        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.list_card_agent_comitition_qustion_info, parent, false);

        }


        final ComititionQustion question = questions.get(position);
        TextView txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);
        TextView txtTheNumber = (TextView) v.findViewById(R.id.txtTheNumber);
        TextView txtDateStart = (TextView) v.findViewById(R.id.txtDateStart);
        TextView txtDateEnd = (TextView) v.findViewById(R.id.txtDateEnd);
        ImageView imgEnd = (ImageView) v.findViewById(R.id.imgEnd);
        TextView txtTimeStart = (TextView) v.findViewById(R.id.txtTimeStart);
        TextView txtTimeEnd = (TextView) v.findViewById(R.id.txtTimeEnd);
        TextView txtWinnerCount = (TextView) v.findViewById(R.id.txtWinnerCount);
        TextView txtPrizeAmount = (TextView) v.findViewById(R.id.txtPrizeAmount);
        TextView txtCountAnswer = (TextView) v.findViewById(R.id.txtCountAnswer);
        TextView txtCountATrue = (TextView) v.findViewById(R.id.txtCountATrue);
        TextView txtCountAFalse = (TextView) v.findViewById(R.id.txtCountAFalse);

        txtTheNumber.setText(position + 1 + "");
        txtQuestion.setText(question.question);
        txtDateStart.setText(question.dateStart);
        txtDateEnd.setText(question.dateEnd);


        // The marker is hidden explicitly as well as shown, since a reused row may still show it
        // from an ended question.
        if (question.isEnd) {
            imgEnd.setVisibility(View.VISIBLE);
        } else {
            imgEnd.setVisibility(View.GONE);
        }
        txtTimeStart.setText("يبدأ " + question.timeStartTxt);
        txtTimeEnd.setText("ينتهي " + question.timeEndText);
        txtWinnerCount.setText("عدد الفائزين : " + question.countWiner);
        txtPrizeAmount.setText(formatNumber(question.prizeAmount));


        // Integer counts widen to double for formatNumber, so 12500 answers show as "12,500".
        txtCountAnswer.setText(formatNumber(question.countAnswer) + "");
        txtCountATrue.setText(formatNumber(question.countAnswerTrue));
        txtCountAFalse.setText(formatNumber(question.countAnswerFalse));


        return v;
    }
}
