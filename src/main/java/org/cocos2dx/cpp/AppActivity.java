/*
 * Android activity that hosts the cocos2d-x game and connects its native code to Facebook login, a
 * Firebase Realtime Database "/Players" record, Remote Config, banner ads and online matchmaking.
 * onCreate builds the database reference and loads config, then either restores a saved Facebook
 * login and runs ProfilePicTask or calls the native refreshFBGame directly. Matchmaking starts in
 * initQuickGame or initMatch; FBStartGame runs when a match is made and starts native play through
 * initGame. FBEvents and onRealTimeMessageReceived turn matchmaker events and opponent messages
 * into calls to the native onChatReceived. The flags onGame, gameOver, iLeft and heLeft are shared
 * by these paths, and a static _appActivity lets the static helpers reach the running instance.
 */
package org.cocos2dx.cpp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solverel.onlinematch.FBConstants;
import com.solverel.onlinematch.FBMatchMaker;
import com.nortaren.card.ronda.INortarenMP;
import com.nortaren.card.ronda.R;
import com.nortaren.card.ronda.RondaOnlineImpl;
import com.nortaren.card.ronda.RondaPlayer;
import com.nortaren.genie.games.activity.RondaConsentActivity;
import com.nortaren.genie.games.util.AdManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ma.solverel.modules.app.INortarenMenuActivity;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.config.RondaGameConfig;
import ma.solverel.modules.online.FBMatchConst;
import ma.solverel.modules.utils.NetworkUtil;
import ma.solverel.modules.utils.RondaGameConstantes;
import ma.solverel.modules.utils.RondaJSON;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements INortarenMenuActivity {

    protected static final String TAG = "RondaOnline";
    /**
     * Assigned in onCreate only after the task-root check passes, so it stays null in an instance
     * that is not the task root. Most static helpers return early while it is null.
     */
    private static AppActivity _appActivity;
    private static String appPackageName = "";
    /**
     * Static Facebook profile fields, filled by nLoginFBIF, nLoginFB and getUserInfo. loadFBPlayer
     * reads them, and updatePlayerCoins puts name into the player record.
     */
    protected static String userfb_id;
    protected static String name;
    protected static String profilepic_url;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AdManager adManager;
    protected INortarenMP nortarenMPImpl;
    private boolean AppOpenStart = false;
    private FBMatchMaker fbMatchMaker;
    private CallbackManager callbackManager;
    private RelativeLayout pbWProgressLayout;
    /**
     * Points at the "/Players" node. The two child references below are created lazily and then
     * cached, by updatePlayerCoins for the stored ids and by loadFBPlayer for the current Facebook
     * id.
     */
    private DatabaseReference mDBPlayersRef;
    private DatabaseReference mDBCurrentPlayerRefFaceId;
    private DatabaseReference mDBCurrentPlayerRefUUID;
    protected String mMyId = null;
    protected boolean onGame = false;
    protected boolean gameOver = false;
    protected boolean iLeft = false;
    protected boolean heLeft = false;
    protected boolean moulRonda;
    /**
     * Random per instance. FBStartGame passes it to RondaOnlineImpl. onHeLeft and onILeft set it
     * to null, which onYouCanTakeIt treats as the opponent being gone.
     */
    protected String mRoomId = UUID.randomUUID().toString();
    protected boolean isDealer;
    /**
     * Reset to 0 by initGame at the start of each match.
     */
    private int gpgReplayPLayers = 0;
    private boolean replaying;
    private Date dateDebut;

    /**
     * appPackageName is empty until onCreate runs, so before then both URLs end with "id=".
     */
    public static void rateGame() {
        toPlayStore("market://details?id=" + appPackageName, "http://play.google.com/store/apps/details?id=" + appPackageName);
    }

    public static void moreGames() {
        toPlayStore("market://search?q=pub:Example Soft.", "https://play.google.com/store/search?q=pub:Example Soft.");
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so either value selects the default database
     * instance. Any other value is used as the database URL.
     */
    private static FirebaseDatabase getDatabasePlayersRef() {
        if (TextUtils.isEmpty(FBMatchConst.databaseRefPlayers)) {
            return FirebaseDatabase.getInstance();
        }
        return FirebaseDatabase.getInstance(FBMatchConst.databaseRefPlayers);
    }

    /**
     * The first URL is tried first. Only ActivityNotFoundException, thrown when no installed app
     * handles that scheme, leads to the second URL. A failure on the second URL is swallowed, so
     * the call never reports an error.
     */
    public static void toPlayStore(String url, String urlFirst) {
        if (_appActivity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            _appActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFirst));
                _appActivity.startActivity(intent1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the consent screen only when the stored in_eea preference is true, and does nothing
     * otherwise. It reads _appActivity without a null check, so it needs onCreate to have set the
     * activity first.
     */
    public static void consent() {
        if (BDGameConfig.getPrefBoolean(_appActivity, _appActivity.getString(com.nortaren.genie.games.R.string.in_eea), false)) {
            Intent intent = new Intent(_appActivity.getApplicationContext(), RondaConsentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _appActivity.startActivity(intent);
        }
    }

    /**
     * getPackageInfo throws when the Facebook app is not installed. The catch then opens the
     * mobile web page, and a failure there is ignored.
     */
    public static void toFBPage(AppActivity ctx) {
        if (ctx == null) {
            return;
        }
        try {
            ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"))); //Trys to make intent with FB's URI
        } catch (Exception e) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/Example-Page-100000000000001/"))); //catches and opens a url to the desired page
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Same flow as the overload above, but it uses the static activity and returns early when none
     * is set.
     */
    public static void toFBPage() {
        if (_appActivity == null) {
            return;
        }
        try {
            _appActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            _appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"))); //Trys to make intent with FB's URI
        } catch (Exception e) {
            try {
                _appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/Example-Page-100000000000001/"))); //catches and opens a url to the desired page
            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run before getGLSurfaceView is used later in this method. The
        // database reference is set before the task-root check, so it exists even in an instance
        // that returns early.
        AppEventsLogger.activateApp(getApplication());
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        FBConstants.init();
        mDBPlayersRef = AppActivity.getDatabasePlayersRef().getReference("/Players");
        // A second instance that is not the task root stops here, with adManager, callbackManager
        // and _appActivity left unset.
        if (!isTaskRoot()) {
            return;
        }
        // From API 28 on, the window may draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Remote Config is set up and fetched only when Play services report SUCCESS. Otherwise
        // mFirebaseRemoteConfig stays null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            fetchConfig();
        }
        adManager = new AdManager(this, FirebaseRemoteConfig.getInstance().getString(BDGameConfig.BANNER_SIZE), getAdIdBanner());

        setImmersiveSticky();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _appActivity = this;
        appPackageName = getPackageName();
        getGLSurfaceView().setMultipleTouchEnabled(false);
        callbackManager = CallbackManager.Factory.create();
        // Login is restored only when the FACEBOOK_CONNECT flag is on and "FB_AUTH_OK" was stored
        // as "true". fetchConfig has already copied that flag from default or previously activated
        // values, because its fetch completes later. With either condition false, userAuth is
        // "false" and the else branch runs.
        String userAuth = BDGameConfig.getInstance().getFacebookConnect() ? Cocos2dxHelper.getStringForKey("FB_AUTH_OK", "false") : "false";
        if ("true".equals(userAuth)) {
            nLoginFBIF();
            // ProfilePicTask runs loadFBPlayer in the background, then refreshFBGame once it finishes.
            new ProfilePicTask().execute();
        } else {
            // No saved login, so the native side is refreshed right away without loading a player
            // record.
            refreshFBGame();
        }
    }

    /**
     * Reads the cached SDK token and profile without starting a login. The static fields change
     * only when the token exists, has not expired and a profile is present. Otherwise they keep
     * their previous values.
     */
    public static void nLoginFBIF() {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn && Profile.getCurrentProfile() != null) {
                Profile profile = Profile.getCurrentProfile();
                userfb_id = profile.getId();
                name = profile.getName();
                Uri uri = profile.getProfilePictureUri(300, 300);
                profilepic_url = uri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the login flow with the "email" permission and registers the callback on
     * callbackManager. The result arrives through onActivityResult, which forwards it to
     * callbackManager, so registering after the login call still catches it. On success
     * getUserInfo loads id, name and picture.
     */
    public void nLoginFB() {
        try {
            LoginManager.getInstance().logInWithReadPermissions(_appActivity, Collections.singletonList("email"));
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            LoginManager.getInstance().registerCallback(_appActivity.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    getUserInfo(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                    exception.printStackTrace();
                }
            });
            // When a valid session already exists, the profile is copied at once, as nLoginFBIF
            // does.
            if (isLoggedIn && Profile.getCurrentProfile() != null) {
                Profile profile = Profile.getCurrentProfile();
                userfb_id = profile.getId();
                name = profile.getName();
                Uri uri = profile.getProfilePictureUri(300, 300);
                profilepic_url = uri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one RondaPlayer record holding the given coins and the ids and names stored by the
     * game. It goes to the node of the Android id and, when it is distinct, also to the node of
     * the Facebook id. For example "1500" becomes 1500L on both nodes.
     */
    public void updatePlayerCoins(String coins) {
        try {
            if (mDBPlayersRef == null) {
                return;
            }
            // Null or non-digit input returns without writing. An empty string passes
            // isDigitsOnly, but Long.parseLong then throws, and the outer catch absorbs it, as it
            // does for a value too large for a long.
            if (coins == null || !TextUtils.isDigitsOnly(coins)) {
                return;
            }
            NortarenConfig.log("FB DATABASE", "coins=" + coins);
            String playerIDAN = Cocos2dxHelper.getStringForKey("FPRFLID_AN_2", "RondaDefId");
            String playerNAN = Cocos2dxHelper.getStringForKey("FPRFLNM_AN_2", "RondaDefId");
            String playerIDFace = Cocos2dxHelper.getStringForKey("FPRFLID_FACE_2", "RondaDefId");
            String playerNFace = Cocos2dxHelper.getStringForKey("FPRFLNM_FACE_2", "RondaDefId");
            long coinsPlayer = Long.parseLong(coins);
            RondaPlayer rondaPlayer = new RondaPlayer(playerIDAN, playerNAN, playerIDFace, playerNFace, null, name, coinsPlayer);
            NortarenConfig.log("FB DATABASE", "playerIDFace = " + playerIDFace);
            // The Facebook id reference is created once. It is skipped when it equals the Android
            // id so the same node is not written twice, and when no Facebook id is stored.
            if (mDBCurrentPlayerRefFaceId == null && !TextUtils.isEmpty(playerIDFace) && !playerIDFace.equals(playerIDAN) && !"RondaDefId".equals(playerIDFace)) {
                mDBCurrentPlayerRefFaceId = mDBPlayersRef.child(playerIDFace);
            }
            // Cached after the first call, so later calls keep writing to the first Android id
            // even if the stored id changes.
            if (mDBCurrentPlayerRefUUID == null) {
                mDBCurrentPlayerRefUUID = mDBPlayersRef.child(playerIDAN);
            }
            NortarenConfig.log("FB DATABASE", "mDBCurrentPlayerRefUUID != NULL");
            mDBCurrentPlayerRefUUID.setValue(rondaPlayer);
            if (mDBCurrentPlayerRefFaceId != null) {
                NortarenConfig.log("FB DATABASE", "mDBCurrentPlayerRefFaceId != NULL");
                mDBCurrentPlayerRefFaceId.setValue(rondaPlayer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Current time in milliseconds since the epoch.
     */
    public long sysdatenow() {
        return new Date().getTime();
    }

    public String genUUIDRandom() {
        return UUID.randomUUID().toString();
    }

    /**
     * Native-generated name with a "G_" prefix.
     */
    public String genNameRandom() {
        return "G_" + Cocos2dxHelper.genNameRandom();
    }

    /**
     * Runs on ProfilePicTask's background thread. When the stored Facebook id differs from
     * userfb_id, it reads that player node once to restore coins or give a first-login reward. It
     * then stores id, name and the auth flag, and saves the profile picture as Base64 PNG under
     * "FPRFLPC".
     */
    private void loadFBPlayer() {
        try {
            String playerIDFace = Cocos2dxHelper.getStringForKey("FPRFLID_FACE_2", "RondaDefId");
            // This branch runs on a first login or a change of account. When the stored id already
            // matches, the database read is skipped.
            if (TextUtils.isEmpty(playerIDFace) || !playerIDFace.equals(userfb_id)) {
                mDBCurrentPlayerRefFaceId = mDBPlayersRef.child(userfb_id);
                mDBCurrentPlayerRefFaceId.addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                NortarenConfig.log("FB DATABASE", "dataSnapshot=" + dataSnapshot.getValue());
                                try {
                                    RondaPlayer rondaPlayer = dataSnapshot.getValue(RondaPlayer.class);
                                    NortarenConfig.log("FB DATABASE", "rondaPlayer=" + rondaPlayer);
                                    // A coin value of 0 still counts as an existing record. Only a
                                    // missing record or a negative value falls through to the
                                    // reward.
                                    if (rondaPlayer != null && rondaPlayer.coins > -1) {
                                        NortarenConfig.log("FB DATABASE", "rondaPlayer=" + rondaPlayer.coins);
                                        refreshFBCoins(rondaPlayer.coins);
                                    } else {
                                        // The reward comes from Remote Config and is granted only
                                        // when positive. With FACEBOOK_CONNECT_REWARD set to 500,
                                        // rewardcoins(500) is called.
                                        long coins = mFirebaseRemoteConfig.getLong("FACEBOOK_CONNECT_REWARD");
                                        if (coins > 0) {
                                            rewardcoins(coins);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                NortarenConfig.log("FB DATABASE", "databaseError.getCode()1=" + databaseError.getCode());
                            }
                        }
                );
            }
            // Stored after the listener is registered, so on the next run the id matches and the
            // read is skipped. The single-value listener still delivers its result after this
            // method returns.
            Cocos2dxHelper.setStringForKey("FPRFLID_FACE_2", userfb_id);
            Cocos2dxHelper.setStringForKey("FPRFLNM_FACE_2", name);
            Cocos2dxHelper.setStringForKey("FB_AUTH_OK", "true");
            // Without a picture URL the method stops here, and any earlier "FPRFLPC" image stays
            // as it was.
            if (TextUtils.isEmpty(profilepic_url)) {
                return;
            }
            URL url = new URL(profilepic_url);
            Cocos2dxHelper.setStringForKey("FPRFLPCURL", profilepic_url);
            Bitmap image;
            // try-with-resources closes the connection stream even when decoding throws.
            try (InputStream in = url.openConnection().getInputStream()) {
                image = BitmapFactory.decodeStream(in);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output. The same keys are read back by
            // initMatch.
            Cocos2dxHelper.setStringForKey("FPRFLPC", Base64.encodeToString(b, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image on the calling thread, so it must not be called from the main thread. It
     * returns the Base64 PNG, or the sentinel "NULL" for an empty URL or any failure. initMatch
     * tests for that sentinel.
     */
    public static String getFBImage(String urlPic) {
        try {
            if (TextUtils.isEmpty(urlPic)) {
                return "NULL";
            }
            URL url = new URL(urlPic);
            Bitmap image;
            try (InputStream in = url.openConnection().getInputStream()) {
                image = BitmapFactory.decodeStream(in);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NULL";
    }

    /**
     * Requests the "me" graph object asynchronously with id, name, gender and picture. In the
     * callback the SDK profile's 300x300 picture URL is preferred. The picture.data.url field of
     * the response is used only when no URL is set yet. ProfilePicTask then stores the player and
     * refreshes the game.
     */
    private void getUserInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            userfb_id = object.getString("id");
                            name = object.getString("name");
                            try {
                                Profile profile = Profile.getCurrentProfile();
                                if (profile != null) {
                                    Uri uri = profile.getProfilePictureUri(300, 300);
                                    profilepic_url = uri.toString();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(profilepic_url)) {
                                JSONObject pictureData = object.getJSONObject("picture").getJSONObject("data");
                                profilepic_url = pictureData.getString("url");
                            }
                            new ProfilePicTask().execute();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
        Bundle param = new Bundle();
        param.putString("fields", "id,name,gender,picture");
        request.setParameters(param);
        request.executeAsync();
    }

    /**
     * Only ends the SDK session, on the GL thread. The static fields and the stored "FB_AUTH_OK"
     * key are not changed here.
     */
    public static void nLogoutFB() {
        if (_appActivity == null) {
            return;
        }
        try {
            _appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().logOut();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no activity is set or when the network check throws.
     */
    public static boolean isConnected() {
        if (_appActivity == null) {
            return false;
        }
        try {
            return NetworkUtil.isNetworkAvailable(_appActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void fetchConfig() {
        // Defaults are set first and read at once, so BDGameConfig has values before any fetch
        // completes. The fetch may reuse cached values up to 43200 seconds (12 hours) old.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        getConfigParameters();
        mFirebaseRemoteConfig.fetch(43200L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The parameters are read again after the fetch whether it succeeded or not.
                // Activation runs only on success.
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activate();
                }
                getConfigParameters();
            }
        });
    }

    /**
     * Copies five Remote Config values into the BDGameConfig singleton, which onCreate and other
     * code read instead of Remote Config itself.
     */
    private void getConfigParameters() {
        Long currentVersionNumber = mFirebaseRemoteConfig.getLong("version");
        String ageRatingConfirm = mFirebaseRemoteConfig.getString("GDPR_AGE_CONFIRM");
        Boolean gdprAP = mFirebaseRemoteConfig.getBoolean("GDPR_ADMOB_PARTNERS");
        Boolean facebookConnect = mFirebaseRemoteConfig.getBoolean("FACEBOOK_CONNECT");
        BDGameConfig.getInstance().setFacebookConnect(facebookConnect);
        BDGameConfig.getInstance().setGDPRAgeConfirm(ageRatingConfirm);
        BDGameConfig.getInstance().setGDPRAdmobPartners(gdprAP);
        BDGameConfig.getInstance().setAdContentRating(mFirebaseRemoteConfig.getString("AD_CONTENT_RATING"));
        BDGameConfig.getInstance().setAppVersion(currentVersionNumber);
    }

    void setImmersiveSticky() {
    }

    /**
     * The opponent is notified only while a match is live: a matchmaker exists, it is not
     * finished, and none of the three end flags is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NortarenConfig.log("onResume:", "heLeft=" + heLeft + ", iLeft=" + iLeft + ", gameOver=" + gameOver);
        if (fbMatchMaker != null && fbMatchMaker.isFinished()) {
            return;
        }
        if (gameOver || iLeft || heLeft) {
            return;
        }
        if (fbMatchMaker != null) {
            fbMatchMaker.notifyOpponent();
        }
    }


    @Override
    public boolean showBannerAd() {
        NortarenConfig.log(" EXAMPLE ADS ", " mFirebaseRemoteConfig = " + mFirebaseRemoteConfig);
        // A banner shows only when the SHOW_ADS setting and the remote "SHOW_BANNER_AD" flag are
        // both true.
        return BDGameConfig.SHOW_ADS && mFirebaseRemoteConfig.getBoolean("SHOW_BANNER_AD");
    }

    /**
     * Posted to the UI thread because ad views must be changed there, whatever thread calls
     * loadBanner.
     */
    public void loadBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adManager.loadBanner();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the activity stops any running match as if the player left.
        leaveGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean isInEEA() {
        return BDGameConfig.getPrefBoolean(this, this.getString(com.nortaren.genie.games.R.string.in_eea), false);
    }

    /**
     * Request code 101 finishes the activity. The result is still passed to callbackManager so a
     * Facebook login result reaches the callback from nLoginFB.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            finish();
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the shown top-player name, gets a matchmaker for the room with FBStartGame as the
     * match-made callback and FBEvents as the event handler, and sets our identity from the stored
     * Facebook keys. findMatch is called last, after the id, name and picture are set.
     */
    public void initMatch(String RoomId) {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "initMatch");
        RondaGameConfig.getInstance().topPlayerName = "";
        FBConstants.init();
        fbMatchMaker = FBMatchMaker.getInstance(RoomId, new FBStartGame(), new FBEvents());
        String playerIdFace = Cocos2dxHelper.getStringForKey("FPRFLID_FACE_2", "RondaDefId");
        String playerNameFace = Cocos2dxHelper.getStringForKey("FPRFLNM_FACE_2", "RondaDefId");
        String playerPic = Cocos2dxHelper.getStringForKey("FPRFLPC", "NULL");
        fbMatchMaker.setmPlayerId(playerIdFace);
        fbMatchMaker.setmPlayerName(playerNameFace);
        // The picture is passed only when one was stored. An empty value or the "NULL" sentinel
        // from getFBImage is skipped.
        if (!TextUtils.isEmpty(playerPic) && !"NULL".equals(playerPic)) {
            fbMatchMaker.setmPlayerPicEnc(playerPic);
        }
        fbMatchMaker.findMatch();
    }

    /**
     * The end-state flags are cleared first so the new match is not blocked by the last one.
     * onResume and the event handlers test these flags, for example. Every quick game uses the
     * same fixed room name.
     */
    public void initQuickGame() {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "initQuickGame");
        gameOver = false;
        heLeft = false;
        iLeft = false;
        onGame = false;
        initMatch("Room_Mimouza");
    }

    /**
     * onGame is cleared even when there is no matchmaker, in which case the action is dropped.
     */
    public void gameAction(int type, int score1, int score2) {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "gameAction c=" + type);
        onGame = false;
        if (fbMatchMaker == null) {
            return;
        }
        fbMatchMaker.gameAction(type, score1, score2);
    }

    /**
     * Called from FBStartGame once a match is made. A null or blank opponent picture is replaced
     * by "NULL" so the native side always gets the sentinel and never an empty value. onGame is
     * set only after native play has been initialised.
     */
    public void initGame() {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "Activity.startGame - Dealer=" + isDealer);
        dateDebut = new Date();
        gpgReplayPLayers = 0;

        if (fbMatchMaker.getmOpponentPicEnc() == null || TextUtils.isEmpty(fbMatchMaker.getmOpponentPicEnc().trim())) {
            fbMatchMaker.setmOpponentPicEnc("NULL");
        }
        initGamePlay(fbMatchMaker.getmOpponentId(), fbMatchMaker.getmOpponentName(), fbMatchMaker.getmOpponentPicEnc(), isDealer);
        onGame = true;
    }

    /**
     * Sends a MOUL_RONDA message. The receiver's onRealTimeMessageReceived sets moulRonda to true
     * on getting it.
     */
    private void tellHimThatIsMe() {
        RondaJSON rondaJSON = new RondaJSON();
        rondaJSON.type = RondaGameConstantes.RONDA_GSERVICES_MOUL_RONDA;
        nortarenMPImpl.broadcast(rondaJSON, true);
    }

    /**
     * A null room id means onHeLeft or onILeft has already ended the match. The opponent is then
     * treated as gone and nothing is sent.
     */
    protected void onYouCanTakeIt() {
        if (mRoomId == null) {
            onGame = false;
            onHeLeft();
            return;
        }
        RondaJSON rondaJSON = new RondaJSON();
        rondaJSON.type = RondaGameConstantes.RONDA_GSERVICES_YOU_CAN_TAKE_IT_NOW;
        nortarenMPImpl.broadcast(rondaJSON, true);
    }

    /**
     * Maps matchmaker event codes to short status strings returned to FBMatchMaker: 9 gives "TO",
     * 10 gives "OK" or "ERR" by network state, 8 "EX", 7 "IL", 6 "UL", and other handled codes
     * keep "OK". Codes 0 to 5 are only logged. Any code not listed is handed to
     * onRealTimeMessageReceived as a game message.
     */
    class FBEvents implements FBMatchMaker.OnEventGameMoves {
        @Override
        public String onEvent(int type, RondaJSON rondaJSON) {
            NortarenConfig.log("MatchMaker.Matcher", " --- type=" + type);
            String event = "OK";
            if (type == 9) {
                event = "TO";
                NortarenConfig.log("MatchMaker.Matcher", " --- FB_EVENT_USER_TIMEOUT ");
            } else if (type == 10) {
                NortarenConfig.log("MatchMaker.Matcher", " --- FB_EVENT_IS_CONNECTED S ");
                if (NetworkUtil.isNetworkAvailable(AppActivity.this)) {
                    event = "OK";
                    NortarenConfig.log("MatchMaker.Matcher", " --- FB_EVENT_IS_CONNECTED OK ");
                } else {
                    event = "ERR";
                    NortarenConfig.log("MatchMaker.Matcher", " --- FB_EVENT_IS_CONNECTED ERR ");
                }
            } else if (type == 8) {
                event = "EX";
                // Acts only once an opponent id is known, so an exit before a match is made
                // changes no state.
                if (fbMatchMaker != null && !TextUtils.isEmpty(fbMatchMaker.getmOpponentId())) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher.MatchMaker.Matcher", " --- FB_EVENT_USER_EXIT ");
                    heLeft = true;
                    onGame = false;
                    // The gameOver check stops onHeLeft from running again after the game has
                    // already ended. The native side still gets a USER_LEFT message either way.
                    if (!gameOver) {
                        onHeLeft();
                    }
                    Map<String, String> params = new HashMap<>();
                    onChatReceived(RondaGameConstantes.RONDA_GSERVICES_USER_LEFT, "", params, "", "");
                }
            } else if (type == 7) {
                event = "IL";
                NortarenConfig.log("MatchMaker.Matcher", " --- FB_EVENT_I_LEFT 1");
                onGame = false;
                if (!gameOver) {
                    onILeft();
                }
            } else if (type == 6) {
                // Example: with gameOver false, code 6 calls onHeLeft, which sets gameOver, and
                // then sends USER_LEFT to native code. A repeated 6 sends USER_LEFT again but
                // skips onHeLeft.
                event = "UL";
                onGame = false;
                if (!gameOver) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher.FBEvents", "FBMatchConst.FB_EVENT_USER_LEFT");
                    onHeLeft();
                }
                Map<String, String> params = new HashMap<>();
                onChatReceived(RondaGameConstantes.RONDA_GSERVICES_USER_LEFT, "", params, "", "");
            } else if (type == 0) {
                NortarenConfig.log("onRealTimeMessageReceived", "FBMatchConst.FB_EVENT_REFRESH");
            } else if (type == 2) {
                // nothing to do for this event
            } else if (type == 3) {
                NortarenConfig.log("MatchMaker.Matcher", " waitingOpponent FB_EVENT_USER_TOOK_TIME 1 ");
            } else if (type == 4) {
                NortarenConfig.log("MatchMaker.Matcher", " waitingOpponent FB_EVENT_USER_IS_BACK 1 ");
            } else if (type == 5) {
                NortarenConfig.log("MatchMaker.Matcher", " * FB_EVENT_IS_ME_HERE");
            } else {
                onRealTimeMessageReceived(rondaJSON);
            }
            return event;
        }
    }

    /**
     * Skipped while the activity is finishing. Otherwise the matchmaker's round is marked over.
     */
    protected void onGameOver() {
        NortarenConfig.log("onGameOver", "onGameOver 1");
        if (isFinishing()) {
            return;
        }
        onlineRoundOver();
    }

    protected void onlineRoundOver() {
        if (fbMatchMaker != null) {
            fbMatchMaker.setRoundOver(true);
        }
    }

    /**
     * Clearing mRoomId and setting gameOver makes later leave events and onYouCanTakeIt treat the
     * match as ended. It then runs onGameOver, which marks the round over.
     */
    public void onHeLeft() {
        mRoomId = null;
        heLeft = true;
        iLeft = false;
        gameOver = true;
        onGame = false;
        onGameOver();
    }

    /**
     * Same state change as onHeLeft with the roles swapped, except that onGameOver is not called.
     */
    public void onILeft() {
        NortarenConfig.log("MatchMaker.Matcher", " --- FB_EVENT_I_LEFT 2");
        mRoomId = null;
        iLeft = true;
        heLeft = false;
        gameOver = true;
        onGame = false;
    }

    /**
     * Works on the static shared matchmaker rather than the fbMatchMaker field. It stops it with
     * ILEFT and then removes the shared instance.
     */
    protected void leaveGame() {
        onGame = false;
        if (FBMatchMaker.getInstance() != null) {
            FBMatchMaker.getInstance().stop(FBMatchConst.FBMoveAction.ILEFT);
            FBMatchMaker.removeInstance();
        }
    }

    /**
     * The message goes out with the flag set to true. START_GAME is sent a second time with the
     * opponent as sender and the flag set to false.
     */
    public void broadcast(int type, String params) {
        if (fbMatchMaker != null) {
            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " broadcast type=" + type + " sender = " + fbMatchMaker.getmPlayerId()
                    + " oppo=" + fbMatchMaker.getmOpponentId());
        }
        RondaJSON rondaJSON = new RondaJSON();
        rondaJSON.type = type;
        rondaJSON.params = params;
        // nortarenMPImpl exists only after FBStartGame has run, so this must not be called before a
        // match is made.
        nortarenMPImpl.broadcast(rondaJSON, true);
        if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_START_GAME) {
            rondaJSON = new RondaJSON();
            rondaJSON.type = RondaGameConstantes.RONDA_GSERVICES_START_GAME;
            rondaJSON.sender = fbMatchMaker.getmOpponentId();
            nortarenMPImpl.broadcast(rondaJSON, false);
        }
    }

    /**
     * Messages arriving after the matchmaker has finished are dropped. params is wrapped in a map
     * under the key "params". Types 17 and 18 and the named game types go to onChatReceived, and
     * 18 and GAME_OVER also end the game. Replay requests go to the replay hooks. Types not listed
     * are ignored.
     */
    public void onRealTimeMessageReceived(RondaJSON rondaJSON) {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " onRealTimeMessageReceived rondaJSON.type=" + rondaJSON.type);
        if (fbMatchMaker != null && fbMatchMaker.isFinished()) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("params", rondaJSON.params);

            if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_YOU_CAN_TAKE_IT_NOW) {
                // nothing to do for this message
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_MOUL_RONDA) {
                moulRonda = true;
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_CARD_C_TOUCHED) {
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == 17) {
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_START_GAME) {
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_NEW_DISPATCH) {
                NortarenConfig.log("MatchMaker.Matcher", "onRealTimeMessageReceived RONDA_GSERVICES_NEW_DISPATCH ");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_HEY_DISPATCH) {
                NortarenConfig.log("MatchMaker.Matcher", "onRealTimeMessageReceived RONDA_GSERVICES_HEY_DISPATCH ");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_GAME_OVER) {
                gameOver = true;
                onGame = false;
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == 18) {
                gameOver = true;
                onGame = false;
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_USER_LEFT) {
                onGame = false;
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher.onRealTimeMessageReceived", "RondaGameConstantes.RONDA_GSERVICES_USER_LEFT");
                if (!gameOver) {
                    onHeLeft();
                }
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_CARD_TOUCHED) {
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_DISPATCH_COMPLETED) {
                NortarenConfig.log("MatchMaker.Matcher", "RONDA_GSERVICES_DISPATCH_COMPLETED isDealer=" + isDealer);
                onChatReceived(rondaJSON.type, rondaJSON.origin, params, "", "");
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_ASK_REPLAY) {
                gpgAskReplay();
            } else if (rondaJSON.type == RondaGameConstantes.RONDA_GSERVICES_ASK_START_GAME) {
                gpgStartReplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gpgAskReplay() {
    }

    protected void gpgStartReplay() {
    }

    protected void gpgReplayNewGame() {
    }

    /**
     * The methods declared native here are implemented in the game's native library.
     * onChatReceived is the single path by which opponent messages and leave events reach the
     * game.
     */
    public native void onChatReceived(int messageType, String origin, Map<String, String> params, String extra1, String extra2);

    public native void initGamePlay(String opponentId, String opponentName, String opponentPic, boolean isDealer);

    public native void refreshFBGame();

    public native void refreshFBCoins(long coins);

    public native void rewardcoins(long coins);

    @Override
    public String positionBannerAd() {
        return null;
    }

    @Override
    public String getAdIdBanner() {
        return getString(R.string.banner_ad);
    }

    @Override
    public String getAdIdReward() {
        return null;
    }

    /**
     * Records that an app-open ad has started.
     */
    @Override
    public void onAdStart() {
        AppOpenStart = true;
    }

    @Override
    public void onAddToListener(String nameListener) {
    }

    public void onDisconnected(String message, boolean errorDetails) {

    }

    public void loginFB() {
    }

    /**
     * Returns null until an instance that is the task root has run onCreate.
     */
    public static AppActivity getActivity() {
        return _appActivity;
    }

    /**
     * Loaded, failed and dismissed all report "onOpenAdFinished", and only the shown case reports
     * "onOpenAdShowed". onAddToListener has no body in this class.
     */
    @Override
    public void onOpenAdLoaded() {
        onAddToListener("onOpenAdFinished");
    }

    @Override
    public void onOpenAdFailed() {
        onAddToListener("onOpenAdFinished");
    }

    @Override
    public void onOpenAdShowed() {
        onAddToListener("onOpenAdShowed");
    }

    @Override
    public void onOpenAdDismissed() {
        onAddToListener("onOpenAdFinished");
    }

    @Override
    public boolean isRewardEnabled() {
        return false;
    }

    @Override
    public void onHRewardedCall() {

    }

    @Override
    public void onHRewardedLoadedCall() {

    }

    /**
     * Returns the banner unit id from the string resource "hw_ad_id_banner".
     */
    @Override
    public String getHAdBannerId() {
        return getString(R.string.hw_ad_id_banner);
    }

    @Override
    public String getHAdInterstitialId() {
        return getString(R.string.hw_ad_id_interstitial);
    }

    @Override
    public String getYodo1AppKey() {
        return null;
    }

    @Override
    public String getHAdRewardIdId() {
        return null;
    }

    /**
     * loadFBPlayer runs on a background thread, and refreshFBGame runs on the UI thread after it
     * returns. The single-value database read that loadFBPlayer starts may finish later, so
     * refreshFBCoins or rewardcoins can follow refreshFBGame.
     */
    private class ProfilePicTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            loadFBPlayer();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            refreshFBGame();
        }
    }

    /**
     * Run when the matchmaker has paired two players. It takes the dealer role and our id from the
     * matchmaker, creates the messaging channel that broadcast needs, and starts native play
     * through initGame. Any exception is recorded in Crashlytics and not rethrown, and the game is
     * then not started.
     */
    class FBStartGame implements FBMatchMaker.OnMatchMadeCallback {
        @Override
        public void run() {
            try {
                isDealer = fbMatchMaker.isDealer();
                mMyId = fbMatchMaker.getmPlayerId();
                nortarenMPImpl = new RondaOnlineImpl(mRoomId, mMyId);
                initGame();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
