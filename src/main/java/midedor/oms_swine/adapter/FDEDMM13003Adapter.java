/*
 * Binds UserLog records to list rows, and each row has three parts: a date header, a "View"
 * section and a capture section. The date header is shown only when an item's login date differs
 * from the one before it. Of the other two, only one is visible, chosen by the item's action
 * string. Each row is inflated once, and its child views are cached in a UserLogHolder kept in the
 * row's tag, so a recycled row only rebinds. The shared sdf formats the login time in both
 * sections. The context passed in must be an Activity, because inflation casts it.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.UserLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM13003Adapter extends ArrayAdapter<UserLog> {

    private Context context;
    private int itemLayoutId;
    private Locale currentLocale;
    private ArrayList<UserLog> userLogs = null;
    /**
     * Built once in the constructor and reused for every row's login time, in both the view and
     * capture sections.
     */
    private SimpleDateFormat sdf;

    public FDEDMM13003Adapter(Context context, int itemLayoutId, ArrayList<UserLog> userLogs, Locale currentLocale) {
        super(context, itemLayoutId, userLogs);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.userLogs = userLogs;
        this.currentLocale = currentLocale;
        sdf = Helper.getTimeSecFormat();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        UserLogHolder holder = null;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // views are looked up once. A reused row gets its holder back from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new UserLogHolder();
            holder.rowDate = row.findViewById(R.id.rowDate);
            holder.rowView = row.findViewById(R.id.rowView);
            holder.rowCapture = row.findViewById(R.id.rowCapture);

            holder.txtDate = row.findViewById(R.id.dateText);
            holder.txtTime = row.findViewById(R.id.timeText);
            holder.txtProgram = row.findViewById(R.id.programText);
            holder.txtPlant = row.findViewById(R.id.plantText);

            holder.txtPage = row.findViewById(R.id.pageText);
            holder.txtTime2 = row.findViewById(R.id.time2Text);
            holder.txtProgram2 = row.findViewById(R.id.program2Text);
            holder.txtPlant2 = row.findViewById(R.id.plant2Text);

            row.setTag(holder);
        } else {
            holder = (UserLogHolder) row.getTag();
        }

        UserLog userLog = userLogs.get(position);

        // The header is shown only at position 0 or when the date differs from the previous item.
        // Dates A, A, B show headers at rows 0 and 2 and hide the header at row 1. Both branches
        // set visibility, because a recycled row may still carry the previous item's state. Login
        // dates must be non-null for equals.
        if (position > 0){

            if (userLog.getLoginDate().equals(userLogs.get(position-1).getLoginDate())){
                holder.rowDate.setVisibility(View.GONE);
            }else {
                holder.txtDate.setText(userLog.getLoginDate());
                holder.rowDate.setVisibility(View.VISIBLE);
            }
        }else {
            holder.txtDate.setText(userLog.getLoginDate());
            holder.rowDate.setVisibility(View.VISIBLE);
        }

        // The match is exact and case-sensitive. Any other action string, including a differently
        // cased one, shows the capture section. The action must be non-null.
        if (userLog.getUserAction().equals("View")){
            holder.rowView.setVisibility(View.VISIBLE);
            holder.rowCapture.setVisibility(View.GONE);

            holder.txtTime.setText(sdf.format(userLog.getLoginTime()));
            holder.txtProgram.setText(userLog.getProgramName());
            holder.txtPlant.setText(userLog.getPlantName());

            Helper.setFontThai(getContext(), holder.txtProgram, userLog.getProgramName(), R.dimen.text_8);
            Helper.setFontThai(getContext(), holder.txtPlant, userLog.getPlantName(), R.dimen.text_8);
        }else {
            holder.rowView.setVisibility(View.GONE);
            holder.rowCapture.setVisibility(View.VISIBLE);

            // Takes the last character of the program code, so the code must be non-empty; an
            // empty code makes substring throw.
            String page = userLog.getProgramCode().substring(userLog.getProgramCode().length() - 1);

            try {
                // The parsed value is discarded; the call only tests that the character is a
                // digit. A code ending in "3" shows "P.3", and a code ending in a letter shows an
                // empty page.
                Integer.parseInt(page);
                holder.txtPage.setText("P." + page);
            } catch(NumberFormatException nfe) {
                holder.txtPage.setText("");
            }

            holder.txtTime2.setText(sdf.format(userLog.getLoginTime()));
            holder.txtProgram2.setText(userLog.getProgramName());
            holder.txtPlant2.setText(userLog.getPlantName());

            Helper.setFontThai(getContext(), holder.txtProgram2, userLog.getProgramName(), R.dimen.text_8);
            Helper.setFontThai(getContext(), holder.txtPlant2, userLog.getPlantName(), R.dimen.text_8);
        }

        return row;
    }

    /**
     * Caches every view the bind touches, so findViewById runs only when a row is inflated.
     */
    private static class UserLogHolder {

        TableRow rowDate, rowView, rowCapture;

        TextView txtDate, txtTime, txtProgram, txtPlant;
        TextView txtPage, txtTime2, txtProgram2, txtPlant2;
    }
}
