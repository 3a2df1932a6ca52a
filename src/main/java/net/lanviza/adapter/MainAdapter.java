/*
 * Fills list rows for match entries from MainModel items and controls what each row reveals. Rows
 * whose durum contains "locked" stay behind a lock view until a rewarded ad grants its reward;
 * unlocked ids are recorded in DatabaseAds. Rows with a coin price keep a paid panel until the
 * user taps with enough coins; saveUsedCoin then posts the spend, and on a success status it
 * lowers the stored balance and records the id in DatabasePaid. setItems fills the shared fields,
 * setTahmin turns known phrases in the tahmin text into localized labels, and setPaidItems reveals
 * the priced content.
 */
package net.lanviza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lanviza.CoinBuyActivity;
import net.lanviza.R;
import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.DatabaseAds;
import net.lanviza.utils.DatabasePaid;
import net.lanviza.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends ArrayAdapter<MainModel> {

    private LayoutInflater inflater;
    private int resource;
    private Activity activity;
    /**
     * The same list handed to the superclass; getView and the helpers read items from it by
     * position.
     */
    ArrayList<MainModel> mainModels;

    public MainAdapter(Context context, int resource, ArrayList<MainModel> objects, Activity activity) {
        super(context, resource, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        mainModels = objects;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root the inflated row gets no parent layout params; the list supplies
            // its own when the row is added.
            convertView = inflater.inflate(resource, null);

            holder.tarih = convertView.findViewById(R.id.tarih);
            holder.saat = convertView.findViewById(R.id.saat);
            holder.takim1 = convertView.findViewById(R.id.takim1);
            holder.takim2 = convertView.findViewById(R.id.takim2);
            holder.oran = convertView.findViewById(R.id.oran);
            holder.skor = convertView.findViewById(R.id.skor);
            holder.sonuc = convertView.findViewById(R.id.sonuc);
            holder.tahmin = convertView.findViewById(R.id.tahmin);
            holder.sportipi = convertView.findViewById(R.id.sportipi);
            holder.paid = convertView.findViewById(R.id.paidtext);
            holder.ligtipi = convertView.findViewById(R.id.ligler);
            holder.tahminrelative = convertView.findViewById(R.id.tahminrelative);
            holder.resultbg = convertView.findViewById(R.id.linersncbck);
            holder.paidLayout = convertView.findViewById(R.id.paidlayout);
            holder.cardContainer = convertView.findViewById(R.id.cardContainer);
            holder.locked = convertView.findViewById(R.id.lock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A reused row may come from a locked or priced one: start again from the layout's own state.
        holder.locked.setVisibility(View.GONE);
        holder.cardContainer.setVisibility(View.VISIBLE);
        holder.paidLayout.setVisibility(View.VISIBLE);
        holder.tarih.setVisibility(View.VISIBLE);
        holder.tahminrelative.setOnClickListener(null);

        // A null durum goes to the coin branch; only rows whose durum contains "locked" go through
        // the ad-gated path.
        if (mainModels.get(position).getdurum()!=null && mainModels.get(position).getdurum().contains("locked")){
            DatabaseAds databaseAds = new DatabaseAds(activity);
            // An id that chechPaid reports as recorded was unlocked earlier, so its card shows
            // without the lock.
            if (databaseAds.chechPaid(mainModels.get(position).getid())){
                holder.locked.setVisibility(View.GONE);
                holder.cardContainer.setVisibility(View.VISIBLE);
            } else {
                holder.cardContainer.setVisibility(View.GONE);
                holder.locked.setVisibility(View.VISIBLE);
                // Set on every bind of a locked row, replacing any listener this recycled view had
                // from an earlier item.
                holder.locked.setOnClickListener(v -> {
                    if (App.rewardedAd.isLoaded()) {
                        // Only onUserEarnedReward acts: it reveals the card at once and stores the
                        // id so later binds skip the lock, while closing the ad or a failed show
                        // leaves the row locked.
                        RewardedAdCallback adCallback = new RewardedAdCallback() {

                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                holder.locked.setVisibility(View.GONE);
                                holder.cardContainer.setVisibility(View.VISIBLE);
                                databaseAds.addValue(mainModels.get(position).getid());
                            }
                            @Override
                            public void onRewardedAdClosed() {
                            }
                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                            }
                            @Override
                            public void onRewardedAdOpened() {
                            }
                        };
                        App.rewardedAd.show(activity,adCallback);
                    } else {
                        // With no ad loaded, the user gets only a toast and the row stays locked.
                        Toast.makeText(activity,activity.getString(R.string.rewarded_noads),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Locked rows still get their fields, tarih and tahmin filled, so the card is complete
            // when the reward reveals it.
            setItems(holder,position);
            holder.tarih.setText(mainModels.get(position).gettarih());
            setTahmin(holder,position);
        } else {
            String coin = mainModels.get(position).getcoin();
            // A coin that is null, the text "null" or "0" marks the row as free and it goes
            // straight to setPaidItems; any other value, such as "5", is parsed as the price.
            if (coin!=null && !coin.equals("null") && !coin.equals("0")){
                final int _coin = Integer.parseInt(coin);
                // The balance is read when the row is bound and captured by the click listener
                // below, so a tap compares the price with the balance as it stood at bind time.
                int uCoin = Integer.parseInt(AppSession.getInstance(holder.tahminrelative.getContext()).getString(Preferences.USER_COIN));
                DatabasePaid databasePaid = new DatabasePaid(activity);
                if (databasePaid.chechPaid(mainModels.get(position).getid())) {
                    setPaidItems(holder,position);
                } else {
                    holder.tahminrelative.setOnClickListener(v -> {
                        // Example: a price of 5 and a balance of 12 reveal the row and send the
                        // spend; a price of 5 and a balance of 3 open CoinBuyActivity and finish
                        // this activity.
                        if (_coin<=uCoin) {
                            setPaidItems(holder,position);
                            // The content is shown before the server answers; the balance drops
                            // and the id reaches DatabasePaid only inside the success handler of
                            // saveUsedCoin.
                            saveUsedCoin(coin,mainModels.get(position).getid());
                        } else {
                            Intent coinIntent = new Intent(activity, CoinBuyActivity.class);
                            activity.startActivity(coinIntent);
                            activity.finish();
                        }
                    });
                    // Until it is paid, the row shows the price in the paid panel, hides tarih,
                    // and puts the paid_coin_msg text with the price into tahmin instead of the
                    // prediction.
                    holder.paid.setText(coin);
                    holder.tarih.setVisibility(View.GONE);
                    holder.tahmin.setText(String.format(activity.getString(R.string.paid_coin_msg), coin));
                }
            } else {
                setPaidItems(holder,position);
            }
            // Runs after either coin branch, so shared fields are filled whether or not the row
            // has been paid.
            setItems(holder,position);
        }
        return convertView;
    }

    /**
     * Fills the fields every row shows: saat, oran, lig, both team names, the image and the result
     * state; skor is built from iy, " / " and skor, so iy "A" and skor "B" show "A / B".
     */
    private void setItems(ViewHolder holder, int i){
        holder.saat.setText(mainModels.get(i).getsaat());
        holder.oran.setText(mainModels.get(i).getoran());
        String skor = mainModels.get(i).getiy() + " / " + mainModels.get(i).getskor();
        holder.skor.setText(skor);
        // Selecting the view is what lets a TextView that uses marquee ellipsizing scroll its
        // text.
        holder.ligtipi.setSelected(true);
        holder.ligtipi.requestFocus();
        holder.ligtipi.setText(mainModels.get(i).getlig());
        holder.takim1.setText(mainModels.get(i).gettakim1());
        holder.takim2.setText(mainModels.get(i).gettakim2());
        // The image comes from the first team image that starts with http, then the second, then
        // sportipi; for example, a takim1img with no http prefix and an http takim2img uses
        // takim2img.
        if (mainModels.get(i).gettakim1img().startsWith("http") || mainModels.get(i).gettakim1img().startsWith("https")) {
            holder.sportipi.setImageUrl(mainModels.get(i).gettakim1img());
        } else if (mainModels.get(i).gettakim2img().startsWith("http") || mainModels.get(i).gettakim2img().startsWith("https")) {
            holder.sportipi.setImageUrl(mainModels.get(i).gettakim2img());
        } else {
            holder.sportipi.setImageUrl(mainModels.get(i).getsportipi());
        }
        // The result text and colours are set only when type is non-null; otherwise sonuc and
        // resultbg are left as they are.
        if (mainModels.get(i).gettype()!=null){
            // durum is matched by substring, and success is checked before failed; anything else
            // shows the waiting state in yellow.
            if (mainModels.get(i).getdurum().contains("success") || mainModels.get(i).getdurum().contains(",success")){
                holder.sonuc.setText(holder.tahminrelative.getContext().getString(R.string.won));
                holder.sonuc.setTextColor(getContext().getResources().getColor(R.color.colorWon));
                holder.resultbg.setBackgroundColor(getContext().getResources().getColor(R.color.colorWon));
            } else if (mainModels.get(i).getdurum().contains("failed") || mainModels.get(i).getdurum().contains(",failed")){
                holder.sonuc.setText(holder.tahminrelative.getContext().getString(R.string.lose));
                holder.sonuc.setTextColor(getContext().getResources().getColor(R.color.colorLose));
                holder.resultbg.setBackgroundColor(getContext().getResources().getColor(R.color.colorLose));
            } else {
                holder.sonuc.setText(holder.tahminrelative.getContext().getString(R.string.waiting));
                holder.sonuc.setTextColor(getContext().getResources().getColor(R.color.colorYellow));
                holder.resultbg.setBackgroundColor(getContext().getResources().getColor(R.color.colorYellow));
            }
        }
    }

    /**
     * Rewrites known phrases in the row's tahmin into localized string resources and puts the
     * result in holder.tahmin.
     */
    private void setTahmin(ViewHolder holder, int i) {
        String oddText = mainModels.get(i).gettahmin();
        String newOddText = oddText;
        // Each check tests the original oddText but replaces in newOddText, and longer phrases
        // that contain "Maç Sonucu", such as "İlk Yarı / Maç Sonucu", are replaced before the
        // shorter phrase, so the shorter one cannot split them first.
        if (oddText.contains("Maç Skoru")) {
           newOddText = newOddText.replace("Maç Skoru",activity.getString(R.string.correct_score));
        }
        if (oddText.contains("İlk Yarı / Maç Sonucu")) {
            newOddText = newOddText.replace("İlk Yarı / Maç Sonucu",activity.getString(R.string.ht_ft_ss));
        }
        if (oddText.contains("Karşılıklı Gol KG Var")) {
            newOddText = newOddText.replace("Karşılıklı Gol KG Var",activity.getString(R.string.btts_yes));
        }
        if (oddText.contains("Karşılıklı Gol KG Yok")) {
            newOddText = newOddText.replace("Karşılıklı Gol KG Yok",activity.getString(R.string.btts_no));
        }
        if (oddText.contains("Toplam Gol Sayısı TG")) {
            newOddText = newOddText.replace("Toplam Gol Sayısı TG",activity.getString(R.string.total_goal));
        }
        if (oddText.contains("İlk Yarı Çifte Şans İY")) {
            newOddText = newOddText.replace("İlk Yarı Çifte Şans İY",activity.getString(R.string.ht_double));
        }
        if (oddText.contains("İlk Yarı Sonucu İY")) {
            newOddText = newOddText.replace("İlk Yarı Sonucu İY",activity.getString(R.string.ht_ss));
        }
        if (oddText.contains("Çifte Şans ÇŞ")) {
            newOddText = newOddText.replace("Çifte Şans ÇŞ",activity.getString(R.string.double_change));
        }
        if (oddText.contains("Maç Sonucu")) {
            newOddText = newOddText.replace("Maç Sonucu",activity.getString(R.string.match_result));
        }
        if (oddText.contains("Üst")) {
            newOddText = newOddText.replace("Üst",activity.getString(R.string.over_ss));
        }
        // "Alt" and "İlk Yarı" are replaced only if an earlier phrase already changed the text; a
        // tahmin with none of those phrases is shown unchanged even if it contains them.
        if (!newOddText.equals(oddText)){
            newOddText = newOddText.replace("Alt",activity.getString(R.string.under_ss));
            newOddText = newOddText.replace("İlk Yarı",activity.getString(R.string.ht_ss));
            holder.tahmin.setText(newOddText);
        } else {
            holder.tahmin.setText(oddText);
        }
    }

    /**
     * Reveals the priced content: fills tahmin, hides the paid panel, restores tarih, and picks
     * the image in the same http-first order as setItems.
     */
    private void setPaidItems(ViewHolder holder, int i) {
        setTahmin(holder,i);
        holder.paidLayout.setVisibility(View.GONE);
        holder.tarih.setVisibility(View.VISIBLE);
        holder.tarih.setText(mainModels.get(i).gettarih());
        if (mainModels.get(i).gettakim1img().startsWith("http") || mainModels.get(i).gettakim1img().startsWith("https")) {
            holder.sportipi.setImageUrl(mainModels.get(i).gettakim1img());
        } else if (mainModels.get(i).gettakim2img().startsWith("http") || mainModels.get(i).gettakim2img().startsWith("https")) {
            holder.sportipi.setImageUrl(mainModels.get(i).gettakim2img());
        } else {
            holder.sportipi.setImageUrl(mainModels.get(i).getsportipi());
        }
    }

    /**
     * Posts a coin spend to the CoinKayit endpoint as a JSON body holding the user id, the type
     * "minus", the price as ggcoin and the current balance as uucoin.
     */
    private void saveUsedCoin(String com, String id){
        RequestQueue queue = Volley.newRequestQueue(activity);
        Map<String, String> params = new HashMap<>();

        params.put(Preferences.USER_UID, AppSession.getInstance(activity.getBaseContext()).getString(Preferences.USER_UID));
        params.put("uutype","minus");
        params.put("ggcoin",com);
        params.put("uucoin",AppSession.getInstance(activity.getBaseContext()).getString(Preferences.USER_COIN));

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, activity.getString(R.string.analyst_api) + "CoinKayit", new JSONObject(params),
            response -> {
                try {
                    // status is matched by substring against SERVER_OK and then SERVER_FAIL; any
                    // other status does nothing.
                    if (response.getString("status").contains(Preferences.SERVER_OK)) {
                        int _com = Integer.parseInt(com);
                        int current = Integer.parseInt(AppSession.getInstance(activity.getBaseContext()).getString(Preferences.USER_COIN));
                        // Example: a stored balance of 12 and a price of 5 leave 7 in USER_COIN.
                        current = current - _com;
                        AppSession.getInstance(activity.getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(current));
                        DatabasePaid databasePaid = new DatabasePaid(activity);
                        databasePaid.addValue(id);
                    } else if (response.getString("status").contains(Preferences.SERVER_FAIL)) {
                        Toast.makeText(activity,activity.getString(R.string.went_wrong),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity,activity.getString(R.string.went_wrong),Toast.LENGTH_SHORT).show();
                }
            },
            error -> {
                Toast.makeText(activity,activity.getString(R.string.went_wrong),Toast.LENGTH_SHORT).show();
            }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built for each send; Authorization carries the value returned by
                // App.getAppCert.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization",App.getAppCert(activity.getBaseContext()));
                return params;
            }
        };
        // Passes 0 as the initial timeout in milliseconds, together with Volley's default retry
        // count and backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
    }

    /**
     * Child views of one row, cached as the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView tarih,saat,takim1,takim2,oran,skor,sonuc,tahmin,paid,ligtipi;
        SmartImageView sportipi;
        RelativeLayout tahminrelative, locked;
        LinearLayout resultbg, paidLayout,cardContainer;
    }
}
