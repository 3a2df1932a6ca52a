/*
 * Runs the signed-in main screen: a tab pager, a frame that can cover the pager with a
 * MatchesFragment list, and a left navigation drawer. onCreate checks the stored user id, wires
 * the header buttons, the bottom text or banner ad, the Google sign-in client and the tabs, then
 * builds the drawer through setNavigation. The pager and the frame take turns on screen: the
 * switch methods show the frame and push a back-stack entry, and checkFrameLayout, tab selection
 * and Back undo that. Logout asks first, signs out of Facebook or Google when either is active,
 * clears the stored session and returns to LoginActivity.
 */
package net.lanviza;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import net.lanviza.adapter.AdapterPager;
import net.lanviza.adapter.DrawerAdapter;
import net.lanviza.adapter.DrawerModel;
import net.lanviza.fragment.MatchesFragment;
import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

/**
 * Implements OnConnectionFailedListener because the Google client is auto-managed with this
 * activity as both its lifecycle owner and its failure listener.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shown while the list frame is hidden; the switch methods and checkFrameLayout keep exactly
     * one of viewPager and frameLayout visible.
     */
    private ViewPager viewPager;
    /**
     * Container that MatchesFragment lists are placed into; its visibility is how the other
     * methods tell whether a list is open.
     */
    private FrameLayout frameLayout;
    /**
     * Used only by logout, which signs out through it when it is connected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Drawer grid; its item positions map to actions in setNavigation.
     */
    GridView mDrawerListView;
    private DrawerLayout mDrawerLayout;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Kept as a field so that onDrawerOpened, inside the toggle's own subclass, can reach it.
     */
    ActionBarDrawerToggle toggle;
    /**
     * Stored user id read at start; an empty value sends the user back to login.
     */
    String userUUID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.main_viewpager);
        frameLayout = findViewById(R.id.frameLayout);
        mDrawerLayout = findViewById(R.id.main_drawer);
        mCoordinatorLayout = findViewById(R.id.main_coordinatorlayout);

        // An empty id means no session, so the stored preferences are wiped and the user is sent
        // to LoginActivity. Otherwise the account is handed to App.getUserAccount with this
        // activity.
        userUUID = AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID);

        if (!userUUID.isEmpty()) {
            App.getUserAccount(this);
        } else {
            AppSession.getInstance(getBaseContext()).removeAllPrefs();
            Toast.makeText(this, getString(R.string.login_again), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        ImageView openDrawer = findViewById(R.id.open_drawer);
        ImageView goSpin = findViewById(R.id.go_spin);
        ImageView goPremium = findViewById(R.id.go_premium);

        // The drawer is always opened from the left edge, whatever the locale.
        openDrawer.setOnClickListener(v -> mDrawerLayout.openDrawer(Gravity.LEFT));
        // Each of these navigation buttons finishes this activity, so Back from the target screen
        // does not return here.
        goSpin.setOnClickListener(v -> {
            Intent intent = new Intent(this, SpinActivity.class);
            startActivity(intent);
            finish();
        });
        goPremium.setOnClickListener(v -> {
            Intent intent = new Intent(this, PremiumBuyActivity.class);
            startActivity(intent);
            finish();
        });

        RelativeLayout vipLayout = findViewById(R.id.drawer_vip);
        RelativeLayout logoutLayout = findViewById(R.id.drawer_logout);

        vipLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, PremiumBuyActivity.class);
            startActivity(intent);
            finish();
        });
        logoutLayout.setOnClickListener(v -> {
            logout();
            mDrawerLayout.closeDrawers();
        });

        // Stored bottom text decides between two footers: a text line, tappable only when a URL is
        // also stored and begins with "https", or a banner ad placed in main_adView when the text
        // is empty or null.
        String bottomText = AppSession.getInstance(getBaseContext()).getString(Preferences.BOTTOM_TEXT);
        String bottomTextUrl = AppSession.getInstance(getBaseContext()).getString(Preferences.BOTTOM_TEXT_URL);
        TextView adsText = findViewById(R.id.ads_text);
        LinearLayout adsLayout = findViewById(R.id.ads_layout);
        if (bottomText != null && !bottomText.isEmpty()) {
            adsText.setText(bottomText);
            if (bottomTextUrl != null && !bottomTextUrl.isEmpty()) {
                if (bottomTextUrl.startsWith("https") && bottomTextUrl.startsWith("http")) {
                    // The tap opens the URL in whatever app handles ACTION_VIEW; with no such app
                    // the system throws ActivityNotFoundException and a toast is shown instead.
                    adsLayout.setOnClickListener(v -> {
                        Uri uri = Uri.parse(bottomTextUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, getString(R.string.no_browser_app), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } else {
            adsText.setVisibility(View.GONE);
            RelativeLayout adView = findViewById(R.id.main_adView);
            App.bannerAD(adView);
            adView.setVisibility(View.VISIBLE);
        }

        // Asks for the email scope with the default sign-in settings; logout uses this client to
        // sign out of Google.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // sends unresolved connection errors to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        TabLayout tabLayout = findViewById(R.id.main_tablayout);
        AdapterPager adapter = new AdapterPager(
                this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Selecting any of tabs 0 to 3 closes an open list and shows the pager again. The cases
        // fall through, but only the first call does any work, because checkFrameLayout does
        // nothing once the frame is hidden.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        checkFrameLayout();
                    case 1:
                        checkFrameLayout();
                    case 2:
                        checkFrameLayout();
                    case 3:
                        checkFrameLayout();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Run last, once the views it uses have been found.
        setNavigation();

    }

    /**
     * Puts the "under" list into frameLayout and adds it to the back stack, so checkFrameLayout
     * can pop it later. The pager is hidden and the frame shown only when the frame was hidden; if
     * a list is already open, the new one simply replaces it.
     */
    public void switchOver() {
        MatchesFragment fragment = MatchesFragment.newInstance("under");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        if (frameLayout.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as switchOver, but for the "htft" list.
     */
    public void switchHtft() {
        MatchesFragment fragment = MatchesFragment.newInstance("htft");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        if (frameLayout.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as switchOver, but for the "premium" list.
     */
    public void switchPremium() {
        MatchesFragment fragment = MatchesFragment.newInstance("premium");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        if (frameLayout.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides frameLayout and shows the pager again. The list and its back stack entry are removed
     * only while the frame is visible; otherwise nothing changes.
     */
    public void checkFrameLayout() {
        // Clears the frame's views before popping, so the frame is empty when it becomes visible
        // again. The pop is asynchronous, which is why the visibility swap is done here and not in
        // a back-stack listener.
        if (frameLayout.getVisibility() == View.VISIBLE) {
            frameLayout.removeAllViews();
            getSupportFragmentManager().popBackStack();
            frameLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the drawer toggle with a custom slide effect, then fills the drawer grid with five
     * fixed entries and up to four optional ones, and maps taps to actions.
     */
    private void setNavigation() {

        // The null argument means no toolbar is bound; the same string resource is used for the
        // open and close descriptions.
        toggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of the real offset keeps the toggle's indicator in its closed
                // state while the drawer moves.
                super.onDrawerSlide(drawerView, 0);
                // The content is pushed sideways by the drawer's visible width, in the direction
                // set by the locale. Example: a 300 px drawer at slideOffset 0.5 moves the
                // coordinator 150 px right in a left-to-right locale, or 150 px left otherwise.
                boolean isLTR = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR);

                if (isLTR) {
                    //Left Drawer
                    mCoordinatorLayout.setTranslationX(slideOffset * drawerView.getWidth());
                } else {
                    //Right Drawer
                    mCoordinatorLayout.setTranslationX(-slideOffset * drawerView.getWidth());
                }
                // Keeps the drawer drawn above the translated content while it slides.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On opening, focus moves into the drawer so its items take key input.
                toggle.setDrawerIndicatorEnabled(true);
                drawerView.requestFocus();
                mDrawerLayout.clearFocus();
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mDrawerListView = findViewById(R.id.navList);
        ArrayList<DrawerModel> items = new ArrayList<>();

        items.add(new DrawerModel(getString(R.string.drawer_1), R.drawable.ic_account, "", false));
        items.add(new DrawerModel(getString(R.string.drawer_2), R.drawable.ic_spin, "", false));

        items.add(new DrawerModel(getString(R.string.drawer_3), R.drawable.ic_contact, "", false));
        items.add(new DrawerModel(getString(R.string.drawer_4), R.drawable.ic_share, "", false));
        items.add(new DrawerModel(getString(R.string.drawer_5), R.drawable.ic_rate, "", false));

        // Each optional entry is added only when its stored value is non-empty, in the order
        // WhatsApp, Facebook, Instagram, website. The click handler below depends on this order
        // and on these icons.
        if (!AppSession.getInstance(getBaseContext()).getString(Preferences.WHATSAPP_NO).isEmpty()) {
            items.add(new DrawerModel(getString(R.string.drawer_6), R.drawable.ic_whatsapp, "", false));
        }
        if (!AppSession.getInstance(getBaseContext()).getString(Preferences.FACEBOOK_URI).isEmpty()) {
            items.add(new DrawerModel(getString(R.string.drawer_7), R.drawable.ic_facebook, "", false));
        }
        if (!AppSession.getInstance(getBaseContext()).getString(Preferences.INSTAGRAM_URI).isEmpty()) {
            items.add(new DrawerModel(getString(R.string.drawer_8), R.drawable.ic_instagram, "", false));
        }
        if (!AppSession.getInstance(getBaseContext()).getString(Preferences.WEBSITE_URI).isEmpty()) {
            items.add(new DrawerModel(getString(R.string.drawer_9), R.drawable.ic_website, "", false));
        }

        DrawerAdapter adapter = new DrawerAdapter(MainActivity.this, R.layout.item_row_drawer, items);

        mDrawerListView.setAdapter(adapter);
        // Worked example: with only the Instagram and website values stored, the grid has seven
        // entries. Position 6 holds ic_website, which is index 3 in the icon list, so entry is 5 +
        // 3 = 8 and the website branch runs.
        mDrawerListView.setOnItemClickListener((parent, view, position, id) -> {
            // The first five entries are always present; entries 5 to 8 only when their stored
            // value is non-empty, so an optional entry is told by its icon, not its position.
            int entry = position < 5 ? position : 5 + Arrays.asList(R.drawable.ic_whatsapp, R.drawable.ic_facebook,
                    R.drawable.ic_instagram, R.drawable.ic_website).indexOf(items.get(position).getImgResID());
            switch (entry) {
                case 0:
                    openUserDetail();
                    break;
                case 1:
                    Intent intent = new Intent(MainActivity.this, SpinActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    // The mailto URI sends to the support address resource. When no app resolves
                    // the intent, nothing opens and no message is shown.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_mail), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.app_name) + " " + getString(R.string.drawer_3)));
                    }
                    break;
                case 3:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The share text ends with the app's package name appended to the share_text
                    // resource.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    break;
                case 4:
                    // Opens this app's store page, built from the package name; with no handler a
                    // toast is shown instead.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(rateIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_browser_app), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5:
                    // The stored number is added to a WhatsApp send link. getPackageInfo throws
                    // NameNotFoundException when the "com.whatsapp" package is not installed, and
                    // that case shows a toast instead of opening the link.
                    String whatsappLink = "https://api.whatsapp.com/send?phone=" + AppSession.getInstance(getBaseContext()).getString(Preferences.WHATSAPP_NO);
                    try {
                        getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                        whatsappIntent.setData(Uri.parse(whatsappLink));
                        startActivity(whatsappIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        Toast.makeText(this, getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // The stored value is opened as given; entries 7 and 8 follow the same pattern
                    // for Instagram and the website.
                    Uri facebookUri = Uri.parse(AppSession.getInstance(getBaseContext()).getString(Preferences.FACEBOOK_URI));
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
                    try {
                        startActivity(facebookIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_browser_app), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 7:
                    Uri instagramUri = Uri.parse(AppSession.getInstance(getBaseContext()).getString(Preferences.INSTAGRAM_URI));
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, instagramUri);
                    try {
                        startActivity(instagramIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_browser_app), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 8:
                    Uri websiteUri = Uri.parse(AppSession.getInstance(getBaseContext()).getString(Preferences.WEBSITE_URI));
                    Intent websiteIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
                    try {
                        startActivity(websiteIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_browser_app), Toast.LENGTH_LONG).show();
                    }
                    break;

            }
            // Runs after every branch, so the drawer closes whichever entry was tapped.
            mDrawerLayout.closeDrawers();
        });
    }

    /**
     * Shows a no-title dialog of the stored account values: spin count, coin count, the user id
     * with a "UA-USR-" prefix, and four membership flags shown as active or passive text.
     */
    private void openUserDetail() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_account);
        dialog.setCancelable(true);

        String acc_spin = AppSession.getInstance(getBaseContext()).getString(Preferences.USER_SPIN);
        String acc_coin = AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN);
        String acc_uuid = AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID);
        // Each flag goes through String.valueOf, becoming "true" or "false". "true" is replaced
        // here with the active text, and any remaining "false" is replaced with the passive text
        // when the view is set. Example: a false flag gives "false", which becomes the passive
        // string.
        String acc_ishtft = String.valueOf(AppSession.getInstance(getBaseContext()).getBoolean(Preferences.USER_ISHTFT)).replace("true", getString(R.string.active));
        String acc_isover = String.valueOf(AppSession.getInstance(getBaseContext()).getBoolean(Preferences.USER_ISOVER)).replace("true", getString(R.string.active));
        String acc_ispremium = String.valueOf(AppSession.getInstance(getBaseContext()).getBoolean(Preferences.USER_ISPREMIUM)).replace("true", getString(R.string.active));
        String acc_allpremium = String.valueOf(AppSession.getInstance(getBaseContext()).getBoolean(Preferences.USER_ISALLPREMIUM)).replace("true", getString(R.string.active));

        TextView txt_acc_spin = dialog.findViewById(R.id.acc_spin);
        TextView txt_acc_coin = dialog.findViewById(R.id.acc_coin);
        TextView txt_acc_uuid = dialog.findViewById(R.id.acc_uuid);

        TextView txt_acc_ispremium = dialog.findViewById(R.id.acc_ispremium);
        TextView txt_acc_ishtft = dialog.findViewById(R.id.acc_ishtft);
        TextView txt_acc_isover = dialog.findViewById(R.id.acc_isover);
        TextView txt_acc_allpremium = dialog.findViewById(R.id.acc_isall);

        txt_acc_spin.setText(acc_spin);
        txt_acc_coin.setText(acc_coin);
        txt_acc_uuid.setText("UA-USR-" + acc_uuid);

        txt_acc_ispremium.setText(acc_ispremium.replace("false", getString(R.string.passive)));
        txt_acc_ishtft.setText(acc_ishtft.replace("false", getString(R.string.passive)));
        txt_acc_isover.setText(acc_isover.replace("false", getString(R.string.passive)));
        txt_acc_allpremium.setText(acc_allpremium.replace("false", getString(R.string.passive)));


        // The layout params are copied from the dialog window with the size set to wrap its
        // content. They are applied only after show(), once the window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(Objects.requireNonNull(window).getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View close = dialog.findViewById(R.id.acc_close);
        close.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Left empty, so a failed Google connection is only reflected in isConnected() staying false,
     * and logout then takes its last branch.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds a confirm dialog. On OK, the session is cleared and LoginActivity started in each of
     * three cases: a Facebook token present, a connected Google client, or neither.
     */
    public void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.logout_sure));

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            // A current Facebook token is checked first, so Google sign-out is skipped whenever a
            // Facebook session exists.
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                AppSession.getInstance(getBaseContext()).removeAllPrefs();
                Intent intentmain = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intentmain);
                finish();
            } else if (googleApiClient.isConnected()) {
                // Clearing the session and leaving the screen wait for the sign-out result
                // callback, so the activity stays open until Google answers.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(status -> {
                    AppSession.getInstance(getBaseContext()).removeAllPrefs();
                    Intent login = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(login);
                    finish();
                });
            } else {
                AppSession.getInstance(getBaseContext()).removeAllPrefs();
                Intent login = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(login);
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open list the same way a tab selection does. Only when the pager is
        // showing does it fall through to the default behaviour.
        if (frameLayout.getVisibility() == View.VISIBLE) {
            checkFrameLayout();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * These lifecycle overrides only forward to the superclass; the Google client's connection
     * follows the lifecycle through enableAutoManage, not through code here.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
