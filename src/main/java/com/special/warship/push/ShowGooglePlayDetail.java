package com.special.warship.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

/**
 * 靜態類型，呼叫Google Play 商店app 詳細頁面
 * 使用方法：ShowGooglePlayDetail.SetContext(this);//設置呼叫context
 *          ShowGooglePlayDetail.Show(packageName); //呼叫app
 */
public class ShowGooglePlayDetail {
    /**
     * Holds the first context ever passed; later SetContext calls are ignored.
     */
    private static Context infoContext;
    public static void SetContext(Context context){
        if (infoContext == null){
            infoContext = context;
        }
    }

    /**
     * 呼叫Google Play 商店app 詳細頁面
     * @param packageName
     */
    static public void Show(String packageName) {
        Log.i(packageName, "ConnectGooglePlay.......................Start.......................");
        if (infoContext == null){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Try Google play
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // Restricting the intent to the Play Store package makes the market link resolve only if
        // that app is installed.
        intent.setPackage("com.android.vending");
        // Try Google Play
        if (intent.resolveActivity(infoContext.getPackageManager()) != null) {
            //check if google play app already installed in this device
            infoContext.startActivity(intent);
        }else{
            // Fallback keeps the same package, so the web link also opens only through the Play
            // Store app.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(infoContext.getPackageManager()) != null) {  //check if play store already installed in this device
                infoContext.startActivity(intent);
            }else {
                // Shows a short message when neither link can be opened.
                Toast.makeText(infoContext, "天啊，您没安装应用市场，连浏览器也没有，您买个手机干啥？", Toast.LENGTH_SHORT).show();
            }
        }
        Log.i(packageName, "ConnectGooglePlay-------------------------------End------------------------------");
    }
}
