/*
 * Shows one page of a paged series: the image resource and page number come from the fragment's
 * arguments, and only page 5 reveals a start button that opens LoginActivity.
 */
package midedor.oms_swine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import midedor.oms_swine.R;
import midedor.oms_swine.activity.LoginActivity;

public class FirstFragment extends Fragment {

    /**
     * Both stay 0 until onCreate reads them.
     */
    private int image = 0;
    private int page = 0;

    public FirstFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; Bundle.getInt returns 0 for an absent key, leaving no valid image
        // and no button.
        image = getArguments().getInt("image");
        page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the image id read in onCreate, so arguments must be in place before the view is
        // built.
        ImageView icon = (ImageView) getView().findViewById(R.id.imgTip);
        icon.setImageResource(image);

        // Only page 5 shows and wires the button; on other pages it keeps its layout visibility
        // and has no click handler.
        if(page==5) {
            Button btn = (Button) getView().findViewById(R.id.btnStart);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens LoginActivity on top of the host; the host is not finished here.
                    Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(myIntent);
                }
            });
        }
    }
}
