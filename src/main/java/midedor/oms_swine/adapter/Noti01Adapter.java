/*
 * Renders NotiView notifications as an icon, a title, a detail line and a creation timestamp, with
 * a next arrow only for two program codes. A row is inflated only when none is recycled, and its
 * views are cached in a holder kept in the tag. Each call rebinds every view, setting visibility
 * in both branches because recycled rows keep earlier state.
 */
package midedor.oms_swine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import midedor.oms_swine.R;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.NotiView;
import midedor.oms_swine.model.ProgramCode;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Noti01Adapter extends ArrayAdapter<NotiView> {
    private List<NotiView> notiViews = null;
    private int itemLayoutId;
    private Context context;
    private Locale currentLocale;

    public Noti01Adapter(Context context, int itemLayoutId,
                         List<NotiView> dataList, Locale currentLocale) {
        super(context, itemLayoutId, dataList);
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.notiViews = dataList;
        this.currentLocale = currentLocale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(itemLayoutId, parent, false);

            holder = new MenuHolder();

            holder.imgMenu = (ImageView) row.findViewById(R.id.icon_program);
            holder.txtMenuName = (TextView) row.findViewById(R.id.txt01);
            holder.txtMenuDetail = (TextView) row.findViewById(R.id.txt02);
            holder.txtMenuDate = (TextView) row.findViewById(R.id.txt03);
            holder.imgNext = (ImageView) row.findViewById(R.id.iconNext);

            row.setTag(holder);
        } else {
            holder = (MenuHolder) row.getTag();
        }

        // A fresh formatter is built from the adapter's locale on every getView call.
        SimpleDateFormat dateTimeFormatSec2 = Helper.getDateTimeFormatSec2(currentLocale);

        NotiView notiView = notiViews.get(position);

        // An icon id of 0 means no image, and GONE lets the texts take the icon's space.
        if (notiView.getIcon() == 0) {
            holder.imgMenu.setVisibility(View.GONE);
        } else {
            holder.imgMenu.setImageResource(notiView.getIcon());
            holder.imgMenu.setVisibility(View.VISIBLE);
        }

        // The arrow shows only for the OrderShrimp and ShrimpStockAging codes, compared with the
        // enum constants' toString; getProgramCode must not return null, or equals throws.
        if (notiView.getProgramCode().equals(ProgramCode.OrderShrimp.toString()) || notiView.getProgramCode().equals(ProgramCode.ShrimpStockAging.toString())) {
            holder.imgNext.setVisibility(View.VISIBLE);
        } else {
            holder.imgNext.setVisibility(View.GONE);
        }

        holder.txtMenuName.setText(notiView.getTitle());
        // A non-empty subtitle is joined to the text with one space, and an empty one leaves the
        // text alone; the subtitle must be non-null.
        if (!notiView.getSubTitle().equals("")) {
            holder.txtMenuDetail.setText(notiView.getSubTitle() + " " + notiView.getText());
        } else {
            holder.txtMenuDetail.setText(notiView.getText());
        }
        // getCreateDate must be a value the SimpleDateFormat can format.
        holder.txtMenuDate.setText(dateTimeFormatSec2.format(notiView.getCreateDate()));

        return row;
    }

    static class MenuHolder {
        ImageView imgMenu;
        TextView txtMenuName;
        TextView txtMenuDetail;
        TextView txtMenuDate;
        ImageView imgNext;
    }
}
