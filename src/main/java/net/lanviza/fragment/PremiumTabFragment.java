/*
 * Shows three cards for the htft, over and premium options, reading each option's flag from
 * AppSession when the view is created. A card whose flag is set shows the active text and, when
 * tapped, asks the host MainActivity to switch to that option. Cards whose flag is unset keep
 * their layout text and get no click listener. Tapping the premium tab area opens
 * PremiumBuyActivity and finishes the host activity.
 */
package net.lanviza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import net.lanviza.MainActivity;
import net.lanviza.PremiumBuyActivity;
import net.lanviza.R;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

public class PremiumTabFragment extends Fragment {
    /**
     * Copied from AppSession on each onCreateView; they are not refreshed while the view lives.
     */
    boolean htftEnabled;
    boolean premiumEnabled;
    boolean overEnabled;

    public static PremiumTabFragment newInstance(String category) {
        PremiumTabFragment fragment = new PremiumTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataCat", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premiumtab, container, false);
        htftEnabled = AppSession.getInstance(getContext()).getBoolean(Preferences.USER_ISHTFT);
        overEnabled = AppSession.getInstance(getContext()).getBoolean(Preferences.USER_ISOVER);
        premiumEnabled = AppSession.getInstance(getContext()).getBoolean(Preferences.USER_ISPREMIUM);
        CardView over = view.findViewById(R.id.overLayout);
        CardView htft = view.findViewById(R.id.htftLayout);
        CardView premium = view.findViewById(R.id.premiumLayout);

        // overText, premiumText and htftText map to oran, oran2 and oran3 in that order.
        TextView overText = view.findViewById(R.id.oran);
        TextView premiumText = view.findViewById(R.id.oran2);
        TextView htftText = view.findViewById(R.id.oran3);

        if (htftEnabled) {
            htftText.setText(getString(R.string.active));
            // The cast needs the host activity to be a MainActivity; any other host throws
            // ClassCastException when the card is tapped.
            htft.setOnClickListener(v -> ((MainActivity) Objects.requireNonNull(getActivity())).switchHtft());
        }
        if (overEnabled) {

            overText.setText(getString(R.string.active));
            over.setOnClickListener(v -> ((MainActivity) Objects.requireNonNull(getActivity())).switchOver());
        }
        if (premiumEnabled) {
            premiumText.setText(getString(R.string.active));
            premium.setOnClickListener(v -> ((MainActivity) Objects.requireNonNull(getActivity())).switchPremium());
        }

        LinearLayout premiumTabLayout = view.findViewById(R.id.premium_tab);
        // Finishing the host right after starting the purchase screen takes it off the back stack.
        premiumTabLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), PremiumBuyActivity.class));
            Objects.requireNonNull(getActivity()).finish();
        });
        return view;
    }


}
