/*
 * Draws one card per Disease in a horizontal RecyclerView, showing the defect percentage, the
 * plant short name and a face icon tinted by grade name. FDEDMM190012Adapter builds this adapter
 * for each disease's sub-list. Tapping a card that has a cause code reads the program, date range,
 * user and business-unit orgs from the hosting FDEDMM19001Activity. It then finds the Org matching
 * the disease's plant code and opens FDEDMM19002Activity with these values as extras. The context
 * passed in must therefore be an FDEDMM19001Activity for taps to work.
 */
package midedor.oms_swine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.FDEDMM19001Activity;
import midedor.oms_swine.activity.FDEDMM19002Activity;
import midedor.oms_swine.custom.Helper;
import midedor.oms_swine.model.Disease;
import midedor.oms_swine.model.Menu;
import midedor.oms_swine.model.Org;

import java.util.ArrayList;
import java.util.Locale;

public class FDEDMM190013Adapter extends RecyclerView.Adapter<FDEDMM190013Adapter.ViewHolder> {


    private ArrayList<Disease> diseases = new ArrayList<>();

    private Typeface font;
    private Context mContext;
    private Locale currentLocale;

    public FDEDMM190013Adapter(Context context, ArrayList<Disease> list, Locale currentLocale) {
        // The list is stored as given, and getItemCount and onBindViewHolder read it directly.
        diseases = list;
        mContext = context;
        this.currentLocale = currentLocale;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/PSL244pro.otf");
    }

    @NonNull
    @Override
    public FDEDMM190013Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lv190013_cell, viewGroup, false);
        FDEDMM190013Adapter.ViewHolder holder = new FDEDMM190013Adapter.ViewHolder(view);

        return holder;
    }



    @Override
    public void onBindViewHolder(@NonNull FDEDMM190013Adapter.ViewHolder ViewHolder, int position) {

        // position indexes diseases, the list given to the constructor.
        Disease disease = diseases.get(position);
        ViewHolder.percentTextView.setText(Helper.formatNumber3(disease.getPercentDefect(), currentLocale));
        ViewHolder.factoryTextView.setText(disease.getPlantShortName());

        // Grades A and B get the good icon, and C, D and F get the bad icon, each with its own
        // tint: D uses colorful_9 and F uses grade_d. Any other grade name falls to the default,
        // which also blanks the percentage set just above. The percentage must therefore be set
        // before this switch.
        switch (disease.getGradeName()) {
            case "A" :
                ViewHolder.emotionImageView.setImageResource(R.drawable.ic_good);
                ViewHolder.emotionImageView.setColorFilter(mContext.getColor(R.color.grade_a), PorterDuff.Mode.SRC_ATOP);
                break;
            case "B" :
                ViewHolder.emotionImageView.setImageResource(R.drawable.ic_good);
                ViewHolder.emotionImageView.setColorFilter(mContext.getColor(R.color.grade_b), PorterDuff.Mode.SRC_ATOP);
                break;
            case "C" :
                ViewHolder.emotionImageView.setImageResource(R.drawable.ic_bad);
                ViewHolder.emotionImageView.setColorFilter(mContext.getColor(R.color.grade_c), PorterDuff.Mode.SRC_ATOP);
                break;
            case "D" :
                ViewHolder.emotionImageView.setImageResource(R.drawable.ic_bad);
                ViewHolder.emotionImageView.setColorFilter(mContext.getColor(R.color.colorful_9), PorterDuff.Mode.SRC_ATOP);
                break;
            case "F" :
                ViewHolder.emotionImageView.setImageResource(R.drawable.ic_bad);
                ViewHolder.emotionImageView.setColorFilter(mContext.getColor(R.color.grade_d), PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                ViewHolder.percentTextView.setText("");
                ViewHolder.emotionImageView.setImageResource(R.drawable.ic_no);
                ViewHolder.emotionImageView.setColorFilter(mContext.getColor(R.color.grade_f), PorterDuff.Mode.SRC_ATOP);
                break;
        }


        // The listener captures this bind's disease, so a recycled card opens the disease it was
        // last bound to.
        ViewHolder.diseaseCardView.setOnClickListener(v -> {
            // Cards without a cause code do nothing when tapped.
            if (disease.getCauseCode() != null) {
                Menu program = ((FDEDMM19001Activity) mContext).getProgram();
                ((FDEDMM19001Activity) mContext).getBuGroup();
                String startDate = ((FDEDMM19001Activity) mContext).getStrDate();
                String endDate = ((FDEDMM19001Activity) mContext).getEndDate();
                String user = ((FDEDMM19001Activity) mContext).getUserId_2();

                ArrayList<Org> orgs = ((FDEDMM19001Activity) mContext).getOrgsBu();

                // The first Org whose code equals the disease's plant code is used. get() throws
                // NoSuchElementException when that plant is missing from the activity's org list.
                Org org = orgs.stream().filter(x -> x.getOrgCode().equals(disease.getPlantCode()))
                        .findFirst().get();

                // The target activity receives these values under the keys "org", "startDate",
                // "endDate", "program", "user" and "disease".
                Intent intent = new Intent(mContext, FDEDMM19002Activity.class);
                intent.putExtra("org", org);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("program", program);
                intent.putExtra("user", user);
                intent.putExtra("disease", disease);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return diseases.size();
    }

    /**
     * Looks up the card's four views once for each inflated cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView percentTextView;
        ImageView emotionImageView;
        TextView factoryTextView;
        CardView diseaseCardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            percentTextView = itemView.findViewById(R.id.percentTextView);
            emotionImageView = itemView.findViewById(R.id.emotionImageView);
            factoryTextView = itemView.findViewById(R.id.factoryTextView);
            diseaseCardView = itemView.findViewById(R.id.diseaseCardView);
        }
    }
}
