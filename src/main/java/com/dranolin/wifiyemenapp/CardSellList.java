/*
 * List adapter for selling cards. Each row shows a CardType's type, formatted amount, days, size,
 * hour, getUserAdd text, getCardUserPass text and logo, plus a send icon and a copy icon. The send
 * icon builds a message from the row's entry and opens showDialog, whose own send icon shares that
 * message through the system chooser. The copy icon puts only the digits of the getCardUserPass
 * text on the clipboard. Later binds and dialogs overwrite the shared selectedCard and dialog
 * fields, so handlers fetch the entry again by position and act on the latest dialog, and failures
 * are reported through showToast.
 */
package com.dranolin.wifiyemenapp;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

//<editor-fold title="Class CardSellList" defaultstate="collapsed">
public class CardSellList extends BaseAdapter {
    Context context;
    boolean sending;
    ArrayList<CardType> cardTypes;
    CardType selectedCard;
    private int success = 0;
    AlertDialog dialog = null;
    public CardSellList(Context context, ArrayList<CardType> cardTypes) {
        this.context = context;
        this.cardTypes = cardTypes;
    }
    /**
     * Each name is the card type and the getCardUserPass text joined by one space, so type A with
     * text B gives "A B". Order and length match the list.
     */
    public String[] GetCardTypeListName() {
        String[] names = new String[cardTypes.size()];
        for (int i = 0; i < cardTypes.size(); i++) {
            names[i] = cardTypes.get(i).getCardType() + " " + cardTypes.get(i).getCardUserPass();
        }
        return names;
    }
    /**
     * Locale.US fixes the symbols whatever the device locale. Output has commas every three
     * digits, at most four fraction digits and no trailing zeros, so 1000.0 gives 1,000.
     */
    String formatNumber(double number)
    {
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        numberFormat.applyPattern("#,###.####");

        return numberFormat.format(number);
    }
    /**
     * If the custom toast cannot be built or shown, a plain long toast shows the error message
     * instead of str.
     */
    void showToast(String str) {
        try {
            LayoutInflater myInflater = LayoutInflater.from(context);
            View toastLayout = myInflater.inflate(R.layout.activity_anwar_toast, null);
            TextView txtMsg = toastLayout.findViewById(R.id.txtToastMsg);
            txtMsg.setText(str);
            Toast mytoast = new Toast(context);
            mytoast.setDuration(Toast.LENGTH_LONG);
            mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mytoast.setView(toastLayout);
            mytoast.show();
        } catch (Exception ex) {
            Toast.makeText(context, "Show Toast Error :\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds a dialog from the custom layout that shows text, with OK, an optional Cancel, and a
     * send icon that shares the app name plus text through the chooser. The dialog is stored in
     * the dialog field, and OK and Cancel read that field when clicked, so a later showDialog call
     * makes them close the newer dialog. Any exception while building ends the method without
     * showing anything.
     */
    void showDialog(final String text, boolean showCancel) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_alert_dialog, null);
            TextView txtMessage = dialogLayout.findViewById(R.id.txtMessage);
            Button btnOK = dialogLayout.findViewById(R.id.btnOK);
            Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
            // With showCancel false only OK remains. Since the dialog is not cancelable and the
            // send icon does not close it, OK is then the only way out.
            if (!showCancel) btnCancel.setVisibility(View.GONE);
            else btnCancel.setVisibility(View.VISIBLE);
            ImageView imgSend = dialogLayout.findViewById(R.id.imgSend);
            imgSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + text);
                        shareIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(shareIntent, "إرسال محتوى رسالة " + context.getString(R.string.app_name) + " بواسطة"));
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            txtMessage.setText(text);
            builder.setView(dialogLayout);
            dialog = builder.create();
            // With setCancelable(false), back presses and outside touches leave the dialog open.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ex) {
        }
    }
    @Override
    public int getCount() {
        return cardTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return cardTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the CardType, not from the position.
        return cardTypes.get(position).getID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            View mView = convertView;
            // Inflate only when no recycled row is offered. A reused row already holds every child
            // looked up below.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                mView = layoutInflater.inflate(R.layout.list_card_sell, parent, false);
            }
            // selectedCard holds this row's entry only until the next bind, which is why both
            // click handlers below fetch it again by position.
            selectedCard = cardTypes.get(position);
            final TextView txtCardType = (TextView) mView.findViewById(R.id.txtCardType);
            final TextView txtAmount = (TextView) mView.findViewById(R.id.txtAmount);
            final TextView txtDays = (TextView) mView.findViewById(R.id.txtDays);
            final TextView txtSize = (TextView) mView.findViewById(R.id.txtSize);
            final TextView txtTheNumber = mView.findViewById(R.id.txtTheNumber);
            final TextView txtHour = (TextView) mView.findViewById(R.id.txtHour);
            final TextView txtUserAdd = (TextView) mView.findViewById(R.id.txtUserAdd);
            final TextView txtUserPasss = (TextView) mView.findViewById(R.id.txtUserPasss);
            final ImageView imgLogo = (ImageView) mView.findViewById(R.id.imgLogo);
            final ImageView imgCopy = (ImageView) mView.findViewById(R.id.imgCopy);

            txtUserAdd.setText(selectedCard.getUserAdd());
            txtUserPasss.setText(selectedCard.getCardUserPass());
            ImageView imgClock = (ImageView) mView.findViewById(R.id.imgClock);
            // The tint is applied on every bind, so reused and new rows match.
            imgClock.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            final ImageView imgSend = (ImageView) mView.findViewById(R.id.imgSend);
            txtTheNumber.setText((position + 1) + "");
            txtCardType.setText(selectedCard.getCardType());
            // The amount gets a trailing space, so 1500.0 shows as "1,500 ".
            txtAmount.setText(formatNumber( selectedCard.getAmount()) + " ");
            txtDays.setText(selectedCard.getDays());
            txtSize.setText(selectedCard.getCardSize());
            txtHour.setText(selectedCard.getHourTime());
            // A null logo, or a failure setting the bitmap, falls back to bg, which also replaces
            // any logo left on a recycled row.
            try {
                if (selectedCard.getImgLogo() == null)
                    imgLogo.setImageResource(R.drawable.bg);
                else imgLogo.setImageBitmap(selectedCard.getImgLogo());
            } catch (Exception ex) {
                imgLogo.setImageResource(R.drawable.bg);
            }

            // Listeners are replaced on every bind, so a recycled row's icons act on its current
            // position.
            imgSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedCard = cardTypes.get(position);
                        // The message lines are the agent name, the card type, the formatted
                        // amount followed by a fixed Arabic word, and then the getCardUserPass
                        // text; for example, an amount of 2000.0 appears as 2,000.
                        String text = selectedCard.getAgentName() + "\n"
                                + "كرت : " + selectedCard.getCardType() + "\n"
                                + "قيمة الكرت :" + formatNumber(selectedCard.getAmount()) + " ريال" + "\n"
                                + selectedCard.getCardUserPass();

                        showDialog(text, true);
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedCard = cardTypes.get(position);
                        // Keeps only the digits, joined together, so "User 123 Pass 45" becomes
                        // "12345". Text without digits copies an empty string.
                        String text = "" + selectedCard.getCardUserPass().replaceAll("[^0-9]","");
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", text);
                        // The new plain-text clip replaces the clipboard's current primary clip.
                        clipboard.setPrimaryClip(clip);
                        showToast("تم نسخ رقم الكرت");
                    } catch (Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
            });

            return mView;
        } catch (Exception ex) {
            showToast(ex.getMessage());
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_sell, parent, false);
        }
    }
}
//</editor-fold>
