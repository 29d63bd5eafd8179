/*
 * Adapts a list of AnAccConstraint records to a ListView, drawing each row from
 * list_an_acc_constraint with an optional delete icon. Tapping that icon stores the row's record
 * in selectedConstraint and opens a confirmation dialog with action 1. The dialog's OK button
 * deletes the record and its details through ActivityAnAccMain.anAccDBAdapter, removes it from the
 * backing list and refreshes the static constraintList adapter. Errors in dialogs and rows are
 * caught and shown in a custom centred toast.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AnAccConstraintList  extends BaseAdapter {

    /**
     * Backing list held by reference, so a confirmed delete also shrinks the caller's list.
     */
    ArrayList<AnAccConstraint> constraints;
    Context context;
    private boolean showDeleteIcon=false;
    /**
     * Static adapter that the OK handler notifies after a delete; this class never assigns it, so
     * it must point at the visible adapter before a delete is confirmed.
     */
    public static AnAccConstraintList constraintList;
    /**
     * Record picked by the last delete-icon tap, read later by the OK handler.
     */
    AnAccConstraint selectedConstraint;
    /**
     * Last dialog built by showConfirmDialog; the Cancel and OK handlers close it through this
     * field.
     */
    AlertDialog dialog =null;


    public AnAccConstraintList(Context context, ArrayList<AnAccConstraint> constraints) {
        this.context = context;
        this.constraints = constraints;
        this.showDeleteIcon=true;
    }
    public AnAccConstraintList(Context context, ArrayList<AnAccConstraint> constraints,boolean showDeleteIcon) {
        this.context = context;
        this.constraints = constraints;
        this.showDeleteIcon=showDeleteIcon;
    }
    /**
     * Builds one label per record by joining details and notes with a space, so "Rent" and "May"
     * give "Rent May"; an empty list gives an empty array.
     */
    public String[] GetItemListName() {
        String[] s = new String[constraints.size()];
        for (int i = 0; i < constraints.size(); i++) {
            s[i] = constraints.get(i).details + " " + constraints.get(i).notes;
        }
        return s;
    }


    /**
     * Inflates activity_anwar_toast, puts msg in it and shows it vertically centred for the long
     * duration; if that fails, a plain toast shows the exception message instead.
     */
    void showToast(String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtToastMsg = (TextView) layout.findViewById(R.id.txtToastMsg);
            txtToastMsg.setText(msg);
            Toast toastMessage = new Toast(context);
            toastMessage.setDuration(Toast.LENGTH_LONG);
            toastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toastMessage.setView(layout);
            toastMessage.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a dialog from activity_anwar_alert_dialog that shows msg; Cancel appears only when
     * showBtnCancel is true. action picks what OK does: 1 deletes selectedConstraint and any other
     * value shows an error toast, and both paths then close the dialog.
     */
    void showConfirmDialog(final String msg, boolean showBtnCancel, final int action) {

        try {

            AlertDialog.Builder builder =new AlertDialog.Builder(this.context);
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View v = inflater.inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);
            Button btnOk = (Button) v.findViewById(R.id.btnOK);
            Button btnCancel = (Button) v.findViewById(R.id.btnCancel);

            if (!showBtnCancel) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }

            ImageView imgSend = (ImageView) v.findViewById(R.id.imgSend);
            // The send image shares the app name and msg as plain text through the system chooser;
            // it leaves the dialog open.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Send Message
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, AnAccConstraintList.this.context.getString(R.string.app_name) + "\n" + msg);
                        sendIntent.setType("text/plain");
                        AnAccConstraintList.this.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة " + AnAccConstraintList.this.context.getString(R.string.app_name) + " بواسطة"));

                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }// onClick
            });


            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field rather than a local because the dialog is only created after
                    // these listeners are attached.
                    dialog.cancel();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        switch (action) {
                            case 1: // delete the selected constraint


                                // Details are deleted and the row removed only when deleting the
                                // main record returns true; otherwise the list stays unchanged.
                                if (ActivityAnAccMain.anAccDBAdapter.DeleteConstraint(selectedConstraint.ID)) {
                                    ActivityAnAccMain.anAccDBAdapter.DeleteConstraintDetails(selectedConstraint.ID);
                                    constraints.remove(selectedConstraint);
                                    constraintList.notifyDataSetChanged();
                                }

                                break;
                            default:
                                showToast("خيار خاطئ");
                                break;
                        }
                        // An exception before this point skips closing the dialog and shows a
                        // toast instead.
                        dialog.cancel();
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }

                } // onClick
            });


            txtMessage.setText(msg);
            builder.setView(v);

            dialog = builder.create();
            // Back presses and outside taps cannot close the dialog, leaving Cancel and OK as the
            // ways out.
            dialog.setCancelable(false);
            dialog.show();


        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    @Override
    public int getCount() {
        return constraints.size();
    }

    @Override
    public Object getItem(int position) {
        return constraints.get(position);
    }

    /**
     * The row id is the record's ID, not its position.
     */
    @Override
    public long getItemId(int position) {
        return constraints.get(position).ID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            // Reuses a recycled row when one is given and inflates a new one only when convertView
            // is null.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.list_an_acc_constraint, parent, false);
            }

            final AnAccConstraint constraint = constraints.get(position);



            ImageView imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            ImageView imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            TextView txtTheNumber = (TextView) convertView.findViewById(R.id.txtTheNumber);
            TextView txtDocName = (TextView) convertView.findViewById(R.id.txtDocName);
            TextView txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
            TextView txtCurSymbol = (TextView) convertView.findViewById(R.id.txtCurSymbol);
            TextView txtDetails = (TextView) convertView
                    .findViewById(R.id.txtDetails);
            TextView txtTheDate = (TextView) convertView.findViewById(R.id.txtTheDate);
            TextView txtNotes = (TextView) convertView.findViewById(R.id.txtNotes);


            // Set on every bind because a recycled row keeps its last visibility.
            if (showDeleteIcon){
                imgDelete.setVisibility(View.VISIBLE);
            } else{
                imgDelete.setVisibility(View.GONE);
            }

            // The row number is 1-based, so position 0 shows "1".
            txtTheNumber.setText("" + (position + 1));
            txtDocName.setText(constraint.docName + " _ " + constraint.theNumber);
            txtAmount.setText(constraint.doubleToStringNoDecimal(constraint.amount));
            txtCurSymbol.setText(constraint.curSymbol);
            txtTheDate.setText(constraint.theDate);
            txtDetails.setText(constraint.details);
            txtNotes.setText(constraint.notes);

            // docID 1 and 2 get their own icons; any other value gets the transfer icon.
            if (constraint.docID == 1)
            {
                imgLogo.setImageResource(R.drawable.receivemoney) ;
            }
            else if (constraint.docID == 2)
            {
                imgLogo.setImageResource(R.drawable.sendmoney) ;
            }
            else  {
                imgLogo.setImageResource(R.drawable.moneytransfe) ;
            }


            // A fresh listener is attached on each bind, so a recycled row deletes the record now
            // at its position, not the one it showed before.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saved before the dialog opens because the OK handler reads this field,
                        // not the row.
                        selectedConstraint=constraint;
                        String msg = "هل تريد بالفعل حذف سند " + constraint.docName + " بالفعل؟";
                        showConfirmDialog(msg, true, 1);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }// onClick
            });


        } catch (Exception ex) {
            // On a binding error the possibly half-filled row is still returned, or an empty View
            // if none was inflated, so the list never receives null.
            return convertView != null ? convertView : new View(parent.getContext());
        }
        return convertView;
    }
}
