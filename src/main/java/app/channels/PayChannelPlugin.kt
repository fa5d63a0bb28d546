/*
 * Bridges a Flutter method channel to native payment flows. A "pay" call stores its argument map
 * and the channel result. It then opens PayPal web checkout, an Alipay+ flow or an Octopus URL,
 * chosen by payMode and payMethod. Once a flow starts, the result is not answered here. It is kept
 * in pendingResult and answered later with a map of code, msg, payMode, payMethod, orderRef and
 * payRef, by PayPalWebCallback, AlipayPlusCallback or replyPayResult/replyPaySuccess. As this is
 * an object, the stored params and result are shared by every channel registered through it, and
 * each pay call replaces both.
 */
package app.channels

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.paypal.android.corepayments.Environment
import com.paypal.android.corepayments.PayPalSDKError
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutClient
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutFundingSource
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import w1.b_2

/** PayPlugin */
object PayChannelPlugin {
    /**
     * Result of the latest pay call; it is answered later by a callback or reply method, and the
     * next pay call overwrites it.
     */
    private var pendingResult: MethodChannel.Result? = null
    /**
     * Argument map of the latest pay call; the PayPal callbacks read it when they fire, so they
     * report whichever request was stored last.
     */
    private var payParams: Map<String, Any?>? = null
    fun getPayParams(): Map<String, Any?>? {
        return payParams;
    }
    /**
     * The activity is the one captured by registerChannel, so a null there makes every pay call
     * fail with NO_ACTIVITY and every install check answer false.
     */
    fun onMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        if (activity == null){
            Log.d("PayChannelPlugin", "activity == null");
        }
        when (call.method) {
            "pay" -> {
                // Stored before the activity check, so even a call answered with NO_ACTIVITY
                // replaces the previous pending result.
                pendingResult = result
                // only the argument keys are logged, the values may hold payment tokens
                Log.d("PayChannelPlugin", "pay: ${(call.arguments as? Map<*, *>)?.keys}");
                if (activity != null) {
                    // The map is read by string keys: payMethod, payMode, orderRef and payRef
                    // here, plus per-flow keys such as aLiPayPlus, octopusUri and payPalClientId.
                    payParams = call.arguments()
                    val payMethod = payParams?.get("payMethod") as String?
                    //payMode DIRECT：直连
                    val payMode = payParams?.get("payMode") as String?
                    Log.i("PayChannelPlugin", "----payMethod:"+payMethod+"----payMode:"+payMode)
                    // contains is a substring test, so payMode only has to include DIRECT and
                    // payMethod only has to include a name; e.g. payMethod "PAYPAL_WEB" still
                    // starts PayPal. The checks are separate ifs, and both Alipay names lead to
                    // the same Alipay+ flow.
                    if (payMode?.contains("DIRECT") == true) {
                        if (payMethod?.contains("PAYPAL") == true) {
                            startPayPal(activity)
                        }
                        if (payMethod?.contains("ALIPAY_HK") == true) {
                            startAlipayPlus(activity)
                        }
                        if (payMethod?.contains("ALIPAY_CN") == true){
                            startAlipayPlus(activity)
                        }
                        if (payMethod?.contains("OCTOPUS") == true) {
                            startOctopus(activity)
                        }
                    }
                    // Answers UNSUPPORTED_PAY when payMode lacks DIRECT or payMethod includes none
                    // of the four names, e.g. payMode "DIRECT" with payMethod "CARD"; in every
                    // other case the result stays pending for a callback.
                    if (payMode?.contains("DIRECT") != true || listOf("PAYPAL", "ALIPAY_HK", "ALIPAY_CN", "OCTOPUS").none { payMethod?.contains(it) == true }) {
                        result.error("UNSUPPORTED_PAY", "No payment for payMode $payMode and payMethod $payMethod", null)
                    }
                } else {
                    result.error("NO_ACTIVITY", "Activity is not attached", null)
                }
            }
            "isAliPayHKInstalled" -> {
                // Each install check answers at once with a Boolean and leaves pendingResult
                // untouched.
                replyAliPayHkInstalled(activity, result)
            }
            "isAliPayInstalled" -> {
                replyAliPayInstalled(activity, result)
            }
            "isOctopusInstalled" -> {
                replyOctopusInstalled(activity, result)
            }
            else -> result.notImplemented()
        }
    }
    ///查询app是否安装
    fun isAppInstalled(activity:Activity?,url:String):Boolean {
        // A null activity gives false without any query.
        val pm: PackageManager = activity?.packageManager ?: return false
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Lists the activities that can handle a VIEW intent for the URL; any match counts as
        // installed, so only the scheme has to resolve.
        val resolveInfoList = pm.queryIntentActivities(intent,PackageManager.GET_RESOLVED_FILTER)
        if (resolveInfoList.isNotEmpty()) {
            return true
        }
        return false
    }
    /*
      获取PendingResult
     */
    fun getPendingResult(): MethodChannel.Result? {
        return pendingResult
    }

    /*
     发送支付结果回调
     */
    fun replyPayResult() {
        // Answers the pending result with code 0 and the stored orderRef, payMethod, payMode and
        // payRef, each replaced by an empty string when missing or null.
        var orderRef = payParams?.get("orderRef") as String?
        if(orderRef == null){
            orderRef=""
        }
        var payMethod = payParams?.get("payMethod") as String?
        if(payMethod == null){
            payMethod=""
        }
        var payMode = payParams?.get("payMode") as String?
        if(payMode == null){
            payMode=""
        }
        var payRef = payParams?.get("payRef") as String?
        if(payRef == null){
            payRef=""
        }
        // An exception while building or sending the reply is printed and logged instead of being
        // passed to the caller.
        try{
            val resultMap = mapOf("code" to 0, "msg" to "","payMode" to payMode,"payMethod" to payMethod,"orderRef" to orderRef,"payRef" to payRef)
            // Does nothing when no pay call has stored a result yet.
            pendingResult?.success(resultMap)
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.i("PayChannelPlugin", "onPayPalWebSuccess Exception: "+ e.message)
        }
    }

    /**
     * Builds the same code 0 map as replyPayResult from the same stored fields, so both send an
     * identical reply.
     */
    fun replyPaySuccess(){
        var orderRef = payParams?.get("orderRef") as String?
        if(orderRef == null){
            orderRef=""
        }
        var payMethod = payParams?.get("payMethod") as String?
        if(payMethod == null){
            payMethod=""
        }
        var payMode = payParams?.get("payMode") as String?
        if(payMode == null){
            payMode=""
        }
        var payRef = payParams?.get("payRef") as String?
        if(payRef == null){
            payRef=""
        }
        try {
            val resultMap = mapOf("code" to 0, "msg" to "","payMode" to payMode,"payMethod" to payMethod,"orderRef" to orderRef,"payRef" to payRef)
            pendingResult?.success(resultMap)
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.i("PayChannelPlugin", "onPayPalWebSuccess Exception: "+ e.message)
        }
    }

    /*
     检测是否安装AliPayHk
     */
    fun replyAliPayHkInstalled(activity:Activity?, result: MethodChannel.Result){
        result.success(isAppInstalled(activity,"alipayhk://"))
    }

    /*
  检测是否安装AliPay
  */
    fun replyAliPayInstalled(activity:Activity?, result: MethodChannel.Result){
        result.success(isAppInstalled(activity,"alipays://"))
    }

    /*
     检测是否安装Octopus
     */
    fun replyOctopusInstalled(activity:Activity?, result: MethodChannel.Result){
        val isInstalled = isAppInstalled(activity,"octopus://mer")
        // The answer is logged before it is sent back to Flutter.
        Log.d("PayChannelPlugin", "isOctopusInstalled: $isInstalled");
        result.success(isInstalled)
    }


    fun registerChannel(activity:Activity?,flutterPluginBinding: FlutterPlugin.FlutterPluginBinding){
        // The handler lambda keeps the activity given here, so every call on this channel sees
        // that activity, not a later one.
        val channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter.channel.pay")
        channel.setMethodCallHandler { call, result -> onMethodCall(activity,call, result) }
    }


    // AlipayPlus支付
    class AlipayPlusCallback(
        private val payMode: String,
        private val payMethod:String,
        private val orderRef:String,
        private val payRef:String
    ): u1.a_2 {
        /**
         * Maps the event code to a result code. Only SDK_PAYMENT_FAIL gives 1, the five other
         * listed codes give 0, and an empty, null or unlisted code sends nothing. The reply uses
         * the payMode, payMethod, orderRef and payRef captured when the callback was built, not
         * the current payParams.
         */
        override fun a(eventCode: String?, eventResult: v1.a_2) {
            try {
                Log.e("PayChannelPlugin", "onEventCallback eventCode=$eventCode  eventResult=$eventResult")
                if (!TextUtils.isEmpty(eventCode)) {
                    var code: Int? = when (eventCode) {
                        "SDK_PAYMENT_SUCCESSFUL" -> {
                            0
                        }
                        "SDK_PAYMENT_CANCEL", "SDK_PAYMENT_ERROR" -> {
                            0
                        }
                        "SDK_PAYMENT_FAIL" -> {
                            1
                        }
                        "SDK_PAYMENT_PROCESSING" -> {
                            0
                        }
                        "SDK_FORM_VERIFICATION_FAILED" -> {
                            0
                        }
                        else -> {
                            null
                        }
                    }
                    if (code != null){
                        val resultMap = mapOf("code" to code, "msg" to "","payMode" to payMode,"payMethod" to payMethod,"orderRef" to orderRef,"payRef" to payRef)
                        getPendingResult()?.success(resultMap)
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
                Log.i("PayChannelPlugin", "onEventCallback Exception: "+ e.message)
            }
        }
    }

    // startAlipayPlus
    fun startAlipayPlus(activity:Activity){
        try {
            // The as? cast yields null for a missing or non-map aLiPayPlus entry, which leaves
            // both url and paymentSessionData empty below.
            val alipayPlus = payParams?.get("aLiPayPlus") as? Map<String, Any?>

            var redirectUrl = alipayPlus?.get("url") as String?
            if (redirectUrl == null) redirectUrl = ""

            var paymentSessionData = alipayPlus?.get("paymentSessionData") as String?
            if (paymentSessionData == null) paymentSessionData = ""

            var orderRef = payParams?.get("orderRef") as String?
            if(orderRef == null){
                orderRef=""
            }
            var payMethod = payParams?.get("payMethod") as String?
            if(payMethod == null){
                payMethod=""
            }
            var payMode = payParams?.get("payMode") as String?
            if(payMode == null){
                payMode=""
            }
            var payRef = payParams?.get("payRef") as String?
            if(payRef == null){
                payRef=""
            }
            // A redirect URL takes precedence over session data; when both are empty nothing is
            // launched and the pending result is not answered here.
            if (redirectUrl.isNotEmpty()) {
                val uri: Uri = Uri.parse(redirectUrl)
                // Request code 20000 tells this launch apart from the Octopus one (10000) when the
                // activity receives onActivityResult.
                activity.startActivityForResult(Intent(Intent.ACTION_VIEW, uri), 20000)
            }
            else if (paymentSessionData.isNotEmpty()) {
                //Alipay+
                val config = b_2()
                config.h(Locale("en", "US"))
                config.j("showLoading", "false")
                config.j("sandbox", "false") // 是否使用测试环境
                // The callback captures the stored fields now, so a later pay call that replaces
                // payParams does not change what this flow reports.
                config.i(AlipayPlusCallback(payMode,payMethod,orderRef,payRef))
                w1.a_2.a_3(activity, config).a().i0(activity, paymentSessionData)
            }
        }catch (e: Exception){
            // Any exception, such as ActivityNotFoundException when no app handles the redirect
            // URL, is only logged.
            Log.i("PayChannelPlugin", "startAlipayPlus error: " + e.message)
        }
    }


    // startOctopus
    fun startOctopus(activity:Activity){
        val orderId = payParams?.get("token") as String?
        val loadingUrl = payParams?.get("loadingUrl") as String?
        var payUrl = payParams?.get("octopusUri") as String?
        if(payUrl == null){
            payUrl=""
        }
        val appScheme = payParams?.get("appScheme") as String?

        Log.i("PayChannelPlugin", "startOctopus---payUrl:"+payUrl)

        val uri: Uri = Uri.parse(payUrl)
        // The octopusUri value is opened as a VIEW intent; request code 10000 identifies it in
        // onActivityResult.
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW, uri), 10000)

    }


    // Paypal 支付初始化
    fun startPayPal(activity:Activity){
        // Only a FragmentActivity can start PayPal checkout; any other activity returns without
        // launching anything or answering the result.
        if (activity is FragmentActivity) {
            var payPalClientId = payParams?.get("payPalClientId") as String?
            if(payPalClientId == null){
                payPalClientId=""
            }
            // The client ID from payParams is used with the LIVE environment.
            val config = yb.c_2(payPalClientId, Environment.LIVE)
            val payPalWebCheckoutClient = PayPalWebCheckoutClient(activity, config, "com.example.channels.paypal")
            // The callback is handed to i before j is called with payRef and the PAYPAL funding
            // source.
            payPalWebCheckoutClient.i(PayPalWebCallback())
            var payRef = payParams?.get("payRef") as String?
            if(payRef == null){
                payRef=""
            }
            payPalWebCheckoutClient.j(
                ac.c_2(payRef, PayPalWebCheckoutFundingSource.PAYPAL)
            )
        }
    }

    /**
     * Implementation of [ac.b_2].
     * Listens for the PayPal web checkout callbacks.
     */
     class PayPalWebCallback : ac.b_2 {
        // failure
        override fun a(error: PayPalSDKError) {
            try {

                // Read through getPayParams when the callback fires, so a pay call made while
                // checkout is open changes what is reported.
                var orderRef = getPayParams()?.get("orderRef") as String?
                if (orderRef == null) {
                    orderRef = ""
                }
                var payMethod = getPayParams()?.get("payMethod") as String?
                if (payMethod == null) {
                    payMethod = ""
                }
                var payMode = getPayParams()?.get("payMode") as String?
                if (payMode == null) {
                    payMode = ""
                }

                Log.i(
                    "PayChannelPlugin",
                    "onPayPalWebFailure: "+ error.a() +"---payParams:orderRef:"+orderRef+"--payMode:"+payMode+"--payMethod:"+payMethod
                )


                // Failure and cancel both send code 999 with an empty payRef, so the Dart side
                // tells them apart only by msg: error.a() here, "USER CANCELED" on cancel.
                val resultMap = mapOf(
                    "code" to 999,
                    "msg" to error.a(),
                    "payMode" to payMode,
                    "payMethod" to payMethod,
                    "orderRef" to orderRef,
                    "payRef" to ""
                )
                getPendingResult()?.success(resultMap)
            }
            catch (e: Exception) {
                e.printStackTrace()
                Log.i("PayChannelPlugin", "onPayPalWebFailure Exception: "+ e.message)
            }
        }

        // canceled by the user
        override fun b() {
            try {


                var orderRef = getPayParams()?.get("orderRef") as String?
                if (orderRef == null) {
                    orderRef = ""
                }

                var payMethod = getPayParams()?.get("payMethod") as String?
                if (payMethod == null) {
                    payMethod = ""
                }


                var payMode = getPayParams()?.get("payMode") as String?
                if (payMode == null) {
                    payMode = ""
                }


                Log.i("PayChannelPlugin", "User cancelled ---payParams:orderRef:"+orderRef+"--payMode:"+payMode+"--payMethod:"+payMethod)

                val resultMap = mapOf("code" to 999, "msg" to "USER CANCELED","payMode" to payMode,"payMethod" to payMethod,"orderRef" to orderRef,"payRef" to "")
                // Like the other replies, this does nothing when no pending result is stored.
                getPendingResult()?.success(resultMap)
            }
            catch (e: Exception) {
                e.printStackTrace()
                Log.i("PayChannelPlugin", "onPayPalWebCanceled Exception: "+ e.message)
            }
        }

        // success
        override fun c(result: ac.d) {
            try {
                var orderRef = getPayParams()?.get("orderRef") as String?
                if (orderRef == null) {
                    orderRef = ""
                }
                var payMethod = getPayParams()?.get("payMethod") as String?
                if (payMethod == null) {
                    payMethod = ""
                }
                var payMode = getPayParams()?.get("payMode") as String?
                if (payMode == null) {
                    payMode = ""
                }
                Log.i(
                    "PayChannelPlugin",
                    "onPayPalWebSuccess: orderId:"+result.a() +" ---payParams: orderRef:"+orderRef+"--payMode:"+payMode+"--payMethod:"+payMethod
                )

                // Here payRef comes from result.a(), which replaces the payRef sent in the
                // request; the log line above prints the same value as orderId.
                val resultMap = mapOf(
                    "code" to 0,
                    "msg" to "success",
                    "payMode" to payMode,
                    "payMethod" to payMethod,
                    "orderRef" to orderRef,
                    "payRef" to result.a()
                )
                getPendingResult()?.success(resultMap)

            }
            catch (e: Exception) {
                e.printStackTrace()
                Log.i("PayChannelPlugin", "onPayPalWebSuccess Exception: "+ e.message)
            }
        }

    }












}
