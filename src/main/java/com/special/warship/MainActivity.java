/*
 * Unity host activity. On creation it records screen metrics, forwards a deep-link path to Unity,
 * sets up billing and photo helpers, and requests a one-shot GPS fix. It then moves the Unity view
 * into a wrapper that can be inset on Android 15. Its public methods forward to billing, photo,
 * permission and payment helper objects; the three payment helpers are created lazily on first
 * use. Results go back to Unity through LogUtil's UnitySendMessage wrapper. Location and screen
 * values sit in static fields, and billing is released in onDestroy.
 */
package com.special.warship;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.messaging.MessageForwardingService;
import com.special.warship.PermissionUtil.PermissionUtil;
import com.special.warship.Photo.PhotoUtil;
import com.special.warship.SDK.AliPayUtil;
import com.special.warship.SDK.OppoUtil;
import com.special.warship.SDK.WechatUtil;
import com.special.warship.googlebilling.BillingUtil;
import com.special.warship.googlebilling.GoogleBillingClient;
import com.special.warship.googlebilling.GoogleBillingSUBSCRIPTION;
import com.special.warship.push.AndAPIs;
import com.special.warship.push.ShowGooglePlayDetail;
import com.special.warship.util.AndroidInfor;
import com.special.warship.util.UaaBase;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity  extends UnityPlayerActivity implements LocationListener {

    private static String TAG = "TalriTia";

    private static String _base64key = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    public static int REQUEST_FLAG_SUCCESS = 10001;
    public GoogleBillingClient gpClient;

    public PhotoUtil photoUtil;

    GoogleApiClient client;

    private LocationManager locationManager;

    /**
     * Filled by onLocationChanged from the first fix and left at 0.0 until then.
     */
    public static Double latitude = 0.0;
    public static Double longitude = 0.0;
    public static Double altitude = 0.0;

    /**
     * Display size in pixels, written once in onCreate.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static float dpi = 0.0f;

    static final Integer LOCATION = 0x1;
    static final Integer PHONESTATE = 0x2;
    static final Integer WRITE_EXST = 0x3;
    static final Integer READ_EXST = 0x4;
    static final Integer CAMERA = 0x5;
    static final Integer ACCOUNTS = 0x6;
    static final Integer GPS_SETTINGS = 0x7;


    /**
     * Read from the launching intent's NotificationID extra; -1 means the extra was absent.
     */
    private int notificationID = -1;//通知id
    /**
     * Holds the Unity view after ClipSafeArea, so adjustSize can set margins around it.
     */
    FrameLayout wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any player left in this field is quit and cleared before super.onCreate sets up the
        // activity's own.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);

        AndroidInfor.SetContext(this);
        ShowGooglePlayDetail.SetContext(this);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }


        Intent intent = getIntent();
        notificationID = intent.getIntExtra("NotificationID",-1);

        Log.i(TAG," *****main activity get intextra "+notificationID);

        UaaBase.initUaa(this);
        Log.i(TAG," *****uaa base initUaa ");


        AndAPIs.GetInstance().StartPushService( );
        Log.i(TAG," *****and apis statPush service.... ");


        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // Density scale relative to 160 dpi: a 480 dpi screen gives 480 / 160 = 3.0.
        dpi = dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        if(intent!=null){

            Uri uri = intent.getData();
            if(uri!=null){
                String path = uri.getPath();

                // Only the path of a deep link is forwarded to Unity.
                if (path != null) {
                    GetTheDeepLinkWeb(path);
                }
            }
        }

        // The billing and photo helpers are created only if absent. GPS updates are requested with
        // zero interval and distance, and the listener methods below stop them after the first
        // callback. If any step throws, the remaining steps in this block are skipped; without
        // location permission, for example, no fix is requested.
        try{
            if (gpClient == null) {
                gpClient = new GoogleBillingClient(this);
            }

            if (photoUtil == null) {
                photoUtil = new PhotoUtil(this);
            }

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (Exception e) {
        }


        ClipSafeArea();


    }


    /**
     * Moves the Unity view from its parent into a black FrameLayout that becomes the content view.
     * Margins on the wrapper then show black bars and do not stretch the game. Any exception is
     * only logged.
     */
    public void ClipSafeArea() {
        try{
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            wrapper = new FrameLayout(this);
            wrapper.setBackgroundColor(Color.BLACK);

            // UnityPlayer の画面だけを別ビューに内包
            View gameView = mUnityPlayer.getView();
            ((ViewGroup) gameView.getParent()).removeView(gameView);
            wrapper.addView(gameView);
            setContentView(wrapper);
            adjustSize();
        }catch(Exception ex){
            LogUtil.logDebug("ClipSafeArea Error ===="+ex.getMessage());
        }
    }

    // レイアウトの余白でゲーム映像に影響しないスペースを表現
    void adjustSize() {
        // With a null safe area, as on every release below API 35, no margins are set and the
        // wrapper keeps its layout.
        Rect safeArea = getAndroid15SafeArea();
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if(safeArea!=null){
            // Each inset side becomes the matching margin: a 0, 120, 0, 0 inset moves the game 120
            // px down from the top.
            layoutParams.leftMargin = safeArea.left;
            layoutParams.topMargin = safeArea.top;
            layoutParams.rightMargin = safeArea.right;
            layoutParams.bottomMargin = safeArea.bottom;
            wrapper.setLayoutParams(layoutParams);
        }
    }

    // Android 15 のセーフエリアを取得する
    Rect getAndroid15SafeArea() {
        Insets statusBarGestureInset = null;

        WindowInsets insets = null;
        // Insets are read only on API 35 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM){
            insets = getWindowManager().getCurrentWindowMetrics().getWindowInsets();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {//android-35
            // Combines status bar and display cutout insets, taking the larger value per side.
            // Navigation bars are not included, so a bottom margin comes only from a cutout.
            statusBarGestureInset = insets.getInsets(WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout());
        }else{
            statusBarGestureInset = null;
        }


        Rect safeArea;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {//android-35
            if(statusBarGestureInset!=null){
                safeArea = new Rect(statusBarGestureInset.left, statusBarGestureInset.top,
                        statusBarGestureInset.right, statusBarGestureInset.bottom);
            }else{
                safeArea = null;
            }

            return safeArea;
        }
        // Below API 35 no safe area is returned.
        return null;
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
        try {
            // Billing is released before super.onDestroy tears down the Unity player.
            billingOnDestroy();
            super.onDestroy();
        }catch (Exception e){
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex loads the extra dex files when the context is attached, before code in them
        // runs.
        MultiDex.install(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtil.logDebug("   Firebase  onNewIntent   ");
        // Forwards the new intent to Firebase Messaging so that notification data opened from a
        // tap is handled; the activity's own intent becomes the new one.
        final Intent messagingIntent = new Intent(this, MessageForwardingService.class);
        messagingIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        messagingIntent.putExtras(intent);
        messagingIntent.setData(intent.getData());
        this.startService(messagingIntent);
    }

    public void InitPlayMad( ) {
        LogUtil.logDebug( " ----InitPlayMad-----" );



    }

    public void SendTransactEvent(String payname,String payvalue) {
        LogUtil.logDebug( " ----SendTransactEvent- productName :" + payname + " ,, productValue : "+payvalue );

    }

    /**
     * Asks for phone-state permission only if PermissionUtil still reports it denied; the outcome
     * arrives in onRequestPermissionsResult.
     */
    public void requestPermission( ) {
        if( !PermissionUtil.getDeniedPermissions( this, PermissionUtil.ReadPhoneState ).isEmpty() ) {
            PermissionUtil.askPermission( this, PermissionUtil.ReadPhoneState, PermissionUtil.READ_PHONE_STATE );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on to PermissionUtil along with photoUtil.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, photoUtil);
    }

    /**
     * Tells the Unity object set through InitGooglePay that phone-state permission was granted or
     * refused, with an empty message.
     */
    public void ReadPhoneStateOK() {
        LogUtil.DoAfterToUnityMessageNew("GetPhoneStateInfoOk","");
    }

    public void ReadPhoneStateError() {
        LogUtil.DoAfterToUnityMessageNew("GetPhoneStateInfoNo","");
    }

    public void GetTheDeepLinkWeb(String linkstr){
        LogUtil.DoAfterToUnityMessageNew("GetTheDeepLinkWeb",linkstr);
    }

    public void StartAppSettings () {
        LogUtil.logDebug( "---------StartAppSettings---------" );
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page in system settings.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    public int GetNotificationID() {
        Log.i(TAG," notificationID = "+notificationID);
        return notificationID;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Every activity result goes only to photoUtil.
        photoUtil.onActivityResult(requestCode, resultCode, data);
    }








    //alipay
    private AliPayUtil aliPayUtil;

    public void SetSandbox(String istrue) {
        getAliPayUtil().SetSandbox(istrue);
    }
    // ali
    public void AlipayToPay(String _orderinfo) {
        getAliPayUtil().AlipayToPay(_orderinfo);
    }

    /**
     * Created on first use and reused afterward, so AliPayUtil is built only when one of its
     * methods here is called.
     */
    private AliPayUtil getAliPayUtil() {
        if (aliPayUtil == null) {
            aliPayUtil = new AliPayUtil(this);
        }
        return aliPayUtil;
    }



    //weChat
    private WechatUtil wechatUtil;

    public void InitWeChat(String appid) {
        getWechatUtil().InitWeChat(appid);
    }
    public void WeChatToPay(String orderinfo) {
        getWechatUtil().WeChatToPay(orderinfo);
    }


    private WechatUtil getWechatUtil() {
        if (wechatUtil == null) {
            wechatUtil = new WechatUtil(this);
        }
        return wechatUtil;
    }


    //oppo
    private OppoUtil oppoUtil;

    /**
     * Lazily created in the same way as the other payment helpers.
     */
    private OppoUtil getOppoUtil() {
        if (oppoUtil == null) {
            oppoUtil = new OppoUtil(this);
        }
        return oppoUtil;
    }

    public boolean GetIsBumpScreen() {
        return getOppoUtil().GetIsBumpScreen();
    }

    public void InitOPPOSdk(String appkey) {
        getOppoUtil().InitOPPOSdk(appkey);
    }

    public void OPPO_Login() {
        getOppoUtil().OPPO_Login();
    }

    public void GetTokenAndSsoid() {
        getOppoUtil().GetTokenAndSsoid();
    }

    public void OPPO_LogOut() {
        getOppoUtil().OPPO_LogOut();
    }

    public void OPPOToPay(String orderinfo) {
        getOppoUtil().OPPOToPay(orderinfo);
    }


    /**
     * Schedules the launcher intent with AlarmManager for 2 ms from now, then finishes and kills
     * this process so the alarm starts a fresh one. RTC does not wake a sleeping device, so the
     * restart can wait until it wakes.
     */
    public void restartApp() {

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        int requestCode = 0;

        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2, pendingIntent);

        finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // getLocation
    @Override
    public void onLocationChanged(Location loc) {
        // The first fix is stored and updates are removed, so location is read once per activity
        // creation; the status and provider callbacks below also stop updates.
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        altitude = loc.getAltitude();

        locationManager.removeUpdates(this);

        Log.i(TAG,"   LocationListener onLocationChanged  : "+latitude+"  :  "+longitude+"   :   "+altitude );
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG,"   LocationListener onStatusChanged  : "+provider+"  :  "+status );

        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG,"   LocationListener onProviderEnabled  : "+provider );

        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG,"   LocationListener onProviderDisabled  : "+provider );

        locationManager.removeUpdates(this);
    }

    public void CopyTextToClipboard(final Context context, final String text) {
        Log.i(TAG,"   CopyTextToClipboard  : "+text );
        // The clipboard is set on the UI thread. The clip is labelled playerId, and the clipboard
        // service comes from the passed context.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("playerId", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }


    /**
     * Clears gpClient after release, so the guarded billing calls below do nothing until
     * CheckInventory makes a new client.
     */
    private void billingOnDestroy( ) {
        if (gpClient != null) {
            gpClient.billingOnDestroy();
            gpClient = null;
        }
    }

//---------------------------new sdk google -- ------------------



    public void CheckInventory(String productId, String devicetoken, String buytypestr) {

        // CheckInventory recreates a missing billing client. GooglePay, consume and the
        // subscription calls do nothing while gpClient is null.
        if (gpClient == null) {
            gpClient = new GoogleBillingClient(this);
        }
        // BillingUtil maps the caller's buy-type string, and the result picks which billing
        // handler checks the product.
        String _buyType = BillingUtil.GetBuyType(buytypestr);
        gpClient.GetBilling(_buyType).CheckInventory(productId, devicetoken);
    }


    public void GooglePay(String productId,String devicetoken,String buytypestr) {

        String _buyType = BillingUtil.GetBuyType(buytypestr);

        LogUtil.logDebug("---------Start purchase---"+ "productid ="+ productId + ",_buyType =" +_buyType+",payload ="+devicetoken);
        if (gpClient != null) {

            gpClient.GooglePay( productId, devicetoken, _buyType );
        }
    }

    public void ConsumeGoogleGoods(String productId , String prefname) {
        LogUtil.logDebug( "Billing 4.0.0 : unity ConsumeGoogleGoods :" + productId );
        if (gpClient != null) {
            gpClient.ConsumeByProductid(productId,prefname);
        }
    }


    public void UpdateSubscriptionCheck(String productId,String prefname) {
        if (gpClient != null) {
            // Subscription calls need both the client and its Subscription handler; if either is
            // null the request is dropped silently.
            if(gpClient.Subscription != null){
                gpClient.Subscription.updateSubscriptionCheck(productId,prefname);
            }
        }
    }
    public void UpdateSubscription(String productId,String prefname) {
        if (gpClient != null) {
            if(gpClient.Subscription != null){
                gpClient.Subscription.updateSubscription(this,productId,prefname);
            }
        }
    }

    public void SubsctiptionManager(String prefname) {
        if (gpClient != null) {
            if(gpClient.Subscription != null){
                gpClient.Subscription.SubsctiptionManager(prefname);
            }
        }
    }


    public void TakePhotoChoose() {
        // Photo actions do nothing if photoUtil was never created.
        if(null != photoUtil){
            photoUtil.TakePhotoChoose();
        }

    }

    public void TakePickChoose() {
        if(null != photoUtil){
            photoUtil.TakePickChoose();
        }
    }





    public void InitGooglePay(final String objName, String _base64key, String debug, String channel) {

        // Only configures LogUtil with the target object name and debug flag.
        LogUtil.InitLogState(objName,debug);

    }

//----------------------------- googel billing ------------------------


}
