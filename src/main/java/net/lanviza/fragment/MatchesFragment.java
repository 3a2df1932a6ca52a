/*
 * Shows a filtered list of match entries downloaded as JSON from the address in
 * R.string.analyst_api plus "Maclar". The "dataCat" argument that newInstance stores chooses the
 * filter. onCreateView binds a MainAdapter to kategori_listesi and starts a JSONAsyncTask; a swipe
 * installs a fresh list and adapter and starts another task. Each task parses on a worker thread
 * into its own list. Then, on the main thread, it appends that list to the one it captured when it
 * was built and notifies whichever adapter the field holds at that moment. A failed load writes a
 * no-match text into the same view that otherwise offers the premium upgrade.
 */
package net.lanviza.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import net.lanviza.PremiumBuyActivity;
import net.lanviza.R;
import net.lanviza.adapter.MainAdapter;
import net.lanviza.adapter.MainModel;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment extends Fragment {

    private ListView listview;
    private MainAdapter adapter;
    private ArrayList<MainModel> kategori_listesi;
    /**
     * Filter key read from the "dataCat" argument and compared against each entry's durum in
     * doInBackground; it stays null when the fragment has no arguments.
     */
    private String category;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default, container, false);

        if (getArguments() != null) {
            // String.valueOf turns a missing or null "dataCat" value into the text "null", which
            // then only matches entries whose durum contains "null".
            category = String.valueOf(getArguments().getSerializable("dataCat"));
        }
        // Read once per view creation; further down it decides whether the upgrade text is hidden
        // or made clickable.
        boolean isAllPremium = AppSession.getInstance(getContext()).getBoolean(Preferences.USER_ISALLPREMIUM);
        listview = view.findViewById(R.id.liste);
        kategori_listesi = new ArrayList<>();
        // The adapter wraps kategori_listesi itself, so rows appear only once a task appends to
        // that very list and notifies the adapter.
        adapter = new MainAdapter(getContext(), R.layout.item_row_new, kategori_listesi, getActivity());
        // The first load starts after the list exists, because the task captures kategori_listesi
        // when it is constructed.
        listview.setAdapter(adapter);
        ///SWİPERELOAD///------------------------------------------------
        new JSONAsyncTask().execute(getString(R.string.analyst_api) + "Maclar");
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            try {
                // Any exception from clearing or detaching the old adapter is swallowed so the
                // refresh still goes on.
                adapter.clear();
                listview.setAdapter(null);
            } catch (Exception ignored) {
            }
            // Replaced before the task is created, because the task binds kategori_listesi at
            // construction; the adapter made two lines later wraps this same new list, so the
            // task's results reach it.
            kategori_listesi = new ArrayList<>();
            new JSONAsyncTask().execute(getString(R.string.analyst_api) + "Maclar");
            adapter = new MainAdapter(getContext(), R.layout.item_row_new, kategori_listesi, getActivity());
            listview.setAdapter(adapter);
            // The spinner is hidden as soon as the new task is started, not when its download
            // finishes.
            swipeRefreshLayout.setRefreshing(false);
        });

        TextView upgradeAccount = view.findViewById(R.id.upragade_account);
        // All-premium users never see the upgrade text; for others a tap opens PremiumBuyActivity
        // and finishes the host activity, so back does not return to it.
        if (isAllPremium) {
            upgradeAccount.setVisibility(View.GONE);
        } else {
            upgradeAccount.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), PremiumBuyActivity.class));
                Objects.requireNonNull(getActivity()).finish();
            });
        }
        return view;
    }

    /**
     * Packs category under "dataCat" for onCreateView to read; going through setArguments lets the
     * value survive the framework recreating the fragment.
     */
    public static MatchesFragment newInstance(String category) {
        MatchesFragment fragment = new MatchesFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataCat", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Downloads the whole response on a worker thread, keeps the entries that match category, and
     * publishes them from onPostExecute on the main thread.
     */
    class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {

        // Filled off the main thread; handed on the main thread to the list shown when the load began.
        private final ArrayList<MainModel> loaded = new ArrayList<>();
        /**
         * Bound when the task is constructed, so a task started before a swipe still appends to
         * the list of its own time, not to the list the swipe installs.
         */
        private final ArrayList<MainModel> shown = kategori_listesi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            openProg();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {


                BufferedReader reader;
                StringBuilder builder = new StringBuilder();
                // Only urls[0] is read; both calls to execute pass exactly one address.
                URL url = new URL(urls[0]);
                reader = new BufferedReader(
                        new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
                String line;
                // readLine drops line breaks, so the lines are joined with no separator; JSON text
                // still parses because its strings cannot hold raw newlines.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                JSONObject json = new JSONObject(builder.toString());
                // A response without a "maclar" array, or a kept entry missing any key read below,
                // throws JSONException and fails the whole load.
                JSONArray maclarJSONArray = json.getJSONArray("maclar");
                for (int i = 0; i < maclarJSONArray.length(); i++) {

                    JSONObject maclarJsonobj = maclarJSONArray.getJSONObject(i);
                    MainModel kategori = new MainModel();


                    // durum drives every filter below, and all checks are substring tests, so one
                    // value can satisfy several categories.
                    String durum = maclarJsonobj.getString("durum");
                    // For "all", entries whose durum mentions none of success, failed, free or
                    // paid are kept with their raw durum as type. An "all" entry that does mention
                    // one of them falls to the else branch, where it is kept only if durum also
                    // contains "all".
                    if (category.equals("all") && (!durum.contains("success") && !durum.contains("failed") && !durum.contains("free") && !durum.contains("paid"))) {
                        kategori.setoran(maclarJsonobj.getString("oran"));
                        kategori.setid(maclarJsonobj.getString("id"));
                        kategori.setsaat(maclarJsonobj.getString("saat"));
                        kategori.setsportipi(maclarJsonobj.getString("bransresim"));
                        kategori.settakim1(maclarJsonobj.getString("takim1"));
                        kategori.settakim1img(maclarJsonobj.getString("lig1resim"));
                        kategori.settakim2(maclarJsonobj.getString("takim2"));
                        kategori.settakim2img(maclarJsonobj.getString("lig2resim"));
                        kategori.settarih(maclarJsonobj.getString("tarih"));
                        kategori.setskor(maclarJsonobj.getString("skor"));
                        kategori.setcoin(maclarJsonobj.getString("coin"));
                        kategori.setiy(maclarJsonobj.getString("iy"));
                        kategori.setdurum(maclarJsonobj.getString("durum"));
                        kategori.setmatchcode(maclarJsonobj.getString("matchcode"));
                        kategori.setkod(maclarJsonobj.getString("playkodu"));
                        kategori.settahmin(maclarJsonobj.getString("tahmin"));
                        kategori.setlig(maclarJsonobj.getString("lig1"));
                        kategori.settype(durum);

                        loaded.add(kategori);

                    } else {

                        // The combined category keeps entries mentioning htft or under; htft is
                        // tested first, so a durum of "htft under" gets type "htft", not "under".
                        if (category.equals("htft, under")) {
                            if (durum.contains("htft")) {

                                kategori.setoran(maclarJsonobj.getString("oran"));
                                kategori.setid(maclarJsonobj.getString("id"));
                                kategori.setsaat(maclarJsonobj.getString("saat"));
                                kategori.setsportipi(maclarJsonobj.getString("bransresim"));
                                kategori.settakim1(maclarJsonobj.getString("takim1"));
                                kategori.settakim1img(maclarJsonobj.getString("lig1resim"));
                                kategori.settakim2(maclarJsonobj.getString("takim2"));
                                kategori.settakim2img(maclarJsonobj.getString("lig2resim"));
                                kategori.settarih(maclarJsonobj.getString("tarih"));
                                kategori.setskor(maclarJsonobj.getString("skor"));
                                kategori.setcoin(maclarJsonobj.getString("coin"));
                                kategori.setiy(maclarJsonobj.getString("iy"));
                                kategori.setdurum(maclarJsonobj.getString("durum"));
                                kategori.setmatchcode(maclarJsonobj.getString("matchcode"));
                                kategori.setkod(maclarJsonobj.getString("playkodu"));
                                kategori.settahmin(maclarJsonobj.getString("tahmin"));
                                kategori.setlig(maclarJsonobj.getString("lig1"));
                                kategori.settype("htft");
                                loaded.add(kategori);

                            } else {
                                if (durum.contains("under")) {
                                    kategori.setoran(maclarJsonobj.getString("oran"));
                                    kategori.setid(maclarJsonobj.getString("id"));
                                    kategori.setsaat(maclarJsonobj.getString("saat"));
                                    kategori.setsportipi(maclarJsonobj.getString("bransresim"));
                                    kategori.settakim1(maclarJsonobj.getString("takim1"));
                                    kategori.settakim1img(maclarJsonobj.getString("lig1resim"));
                                    kategori.settakim2(maclarJsonobj.getString("takim2"));
                                    kategori.settakim2img(maclarJsonobj.getString("lig2resim"));
                                    kategori.settarih(maclarJsonobj.getString("tarih"));
                                    kategori.setskor(maclarJsonobj.getString("skor"));
                                    kategori.setcoin(maclarJsonobj.getString("coin"));
                                    kategori.setiy(maclarJsonobj.getString("iy"));
                                    kategori.setdurum(maclarJsonobj.getString("durum"));
                                    kategori.setmatchcode(maclarJsonobj.getString("matchcode"));
                                    kategori.setkod(maclarJsonobj.getString("playkodu"));
                                    kategori.settahmin(maclarJsonobj.getString("tahmin"));
                                    kategori.setlig(maclarJsonobj.getString("lig1"));
                                    kategori.settype("under");
                                    loaded.add(kategori);
                                }
                            }
                        } else {
                            // Any other category is a plain substring test; for example category
                            // "htft" keeps durum "htft paid" and stores "htft paid" as its type.
                            if (durum.contains(category)) {
                                kategori.setoran(maclarJsonobj.getString("oran"));
                                kategori.setid(maclarJsonobj.getString("id"));
                                kategori.setsaat(maclarJsonobj.getString("saat"));
                                kategori.setsportipi(maclarJsonobj.getString("bransresim"));
                                kategori.settakim1(maclarJsonobj.getString("takim1"));
                                kategori.settakim1img(maclarJsonobj.getString("lig1resim"));
                                kategori.settakim2(maclarJsonobj.getString("takim2"));
                                kategori.settakim2img(maclarJsonobj.getString("lig2resim"));
                                kategori.settarih(maclarJsonobj.getString("tarih"));
                                kategori.setskor(maclarJsonobj.getString("skor"));
                                kategori.setcoin(maclarJsonobj.getString("coin"));
                                kategori.setiy(maclarJsonobj.getString("iy"));
                                kategori.setdurum(maclarJsonobj.getString("durum"));
                                kategori.setmatchcode(maclarJsonobj.getString("matchcode"));
                                kategori.setkod(maclarJsonobj.getString("playkodu"));
                                kategori.settahmin(maclarJsonobj.getString("tahmin"));
                                kategori.setlig(maclarJsonobj.getString("lig1"));
                                kategori.settype(durum);

                                loaded.add(kategori);
                            }
                        }
                    }
                }

                // Reached only after every entry has been checked, so loaded is complete.
                return true;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // On a network or parse error, entries already added to loaded are never published,
            // because onPostExecute only appends them when the result is true.
            return false;
        }

        /**
         * Runs on the main thread once doInBackground returns.
         */
        protected void onPostExecute(Boolean result) {
            closeProg();
            // The fragment's view is gone if the user left before the download finished; the
            // result is then dropped rather than touching views.
            if (getView() == null) {
                return;
            }

            // On failure the upgrade text is reused for the no-match message; a valid response
            // whose filter keeps nothing simply shows no rows.
            if (result == false) {

                TextView upgradeAccount = Objects.requireNonNull(getView()).findViewById(R.id.upragade_account);
                upgradeAccount.setText(getString(R.string.no_match));

            } else {
                // shown is the list that was current when this task was created, while adapter is
                // read now, so after a later swipe it is the newer adapter.
                shown.addAll(loaded);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Hook run on the main thread just before the download begins; closeProg is its counterpart
     * after the download ends.
     */
    private void openProg() {

    }

    private void closeProg() {

    }
}
