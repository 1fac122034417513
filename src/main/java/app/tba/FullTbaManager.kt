/*
 * Builds analytics reports for install, first open, session start, session, ad and named events,
 * and posts them as JSON to one endpoint. Each report method merges buildBaseParams with its own
 * fields, serializes the result with Gson and sends it through postReport, which runs
 * asynchronously on OkHttp. A newly built report that fails is sent once more after 10 seconds
 * with the same body and key; if that retry also fails, it is stored in the matching TbaEvent
 * cache. The flush methods read those caches and send the entries as one JSON array. They then
 * reschedule themselves every 65 seconds, putting entries back when a send fails.
 */
package app.tba

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.bean.TbaAd
import com.android.installreferrer.api.ReferrerDetails
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.Job
import storage.Prefs
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID

object FullTbaManager{
    var cachedConfig:Job?=null
    /**
     * Read by postReport on every send, so a new value applies to every later request, including
     * retries and flushes.
     */
    var reportUrl="https://derelict.report.example/aisle/crummy/olson/usurp"
    var uploadCount=0
    /**
     * Counts first-open successes and cached failures. It is changed from OkHttp callback threads
     * and coroutines, and after each success it is copied to Prefs under "first_open_count".
     */
    var firstOpenCount=0

    /**
     * With an empty logKey a new body is built from refer. With a non-empty logKey, data is sent
     * unchanged and refer is not read.
     */
    fun reportInstall(
        refer: ReferrerDetails,
        data:String = "",
        logKey:String = "") {
        // The first install report time is kept in Prefs, so every later build of this report
        // reuses the same ds value and key prefix, even across restarts.
        var uniqueTime=0L
        if(Prefs.contains("refer_log_time")){
            uniqueTime=Prefs.getPreferences().getLong("refer_log_time",uniqueTime)
        }
        // If nothing is stored, or the stored value is 0, the current time is taken and saved. A
        // stored time of 1234 gives the key "1234#install".
        if(uniqueTime==0L){
            uniqueTime=System.currentTimeMillis()
            Prefs.put("refer_log_time",uniqueTime)
        }
        var currentData=data
        var currentKey="$uniqueTime#install"
        if(logKey.isEmpty()){
            val par=buildBaseParams(uniqueTime)
            par.addProperty("riyadh","myers")
            par.addProperty("updraft","build/"+Build.ID)
            par.addProperty("mossy",refer.installReferrer)
            par.addProperty("modulate",refer.installVersion)
            // user_agent and limit_track come from Prefs and fall back to "" and 0 when absent.
            par.addProperty("monogamy",
                if (Prefs.contains("user_agent")) Prefs.getPreferences().getString("user_agent", "") else "")
            par.addProperty("fiducial",
                if (Prefs.contains("limit_track")) Prefs.getPreferences().getInt("limit_track", 0) else 0)
            // The four referrer timestamps are in seconds, as ReferrerDetails reports them, unlike
            // ds, which is in milliseconds.
            par.addProperty("previous",
                refer.referrerClickTimestampSeconds)
            par.addProperty("ethernet",
                refer.installBeginTimestampSeconds)
            par.addProperty("stilt",
                refer.referrerClickTimestampServerSeconds)
            par.addProperty("another",
                refer.installBeginTimestampServerSeconds)
            // firstInstallTime and lastUpdateTime are PackageInfo values in milliseconds since the
            // epoch.
            par.addProperty("absentee",
                FullApplication.mContext.packageManager.getPackageInfo(
                    FullApplication.mContext.packageName,
                    0
                ).firstInstallTime)
            par.addProperty("trodden",
                FullApplication.mContext.packageManager.getPackageInfo(
                    FullApplication.mContext.packageName,
                    0
                ).lastUpdateTime)
            // The instant-app parameter is added as a string when present and as an explicit
            // JsonNull otherwise.
            if(refer.googlePlayInstantParam!=null) {
                par.add("earwig",JsonPrimitive(refer.googlePlayInstantParam))
            } else {
                par.add("earwig",JsonNull.INSTANCE)
            }
            currentData= Gson().toJson(par)
        } else {
            currentKey=logKey
        }
        postReport("INSTALL",currentData,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    // A cached entry that fails again goes back to the cache; a new one is retried
                    if(logKey.isNotEmpty()) {
                        TbaEvent.INSTALL.addEntry(currentData, currentKey)
                    } else {
                        // The retry passes currentKey as logKey, so the next call skips building
                        // and resends the same JSON, with the same ds and "misery" UUID. A second
                        // failure then takes the cache branch instead of retrying again.
                        delay(10000L)
                        reportInstall(refer, currentData,currentKey)
                    }
                }
            }
            // A response of any status ends this report; nothing is cached or retried here.
            override fun onResponse(call: Call, response: Response) {

            }
        })
    }

    /**
     * name is used twice: as the "riyadh" value and as the key of the nested object that holds the
     * bundle. For name "tap" and a bundle {x=3}, the body gains "riyadh":"tap" and
     * "tap":{"x&waddle":"3"}.
     */
    fun reportFirebase( data:String = "",logKey:String = "", name:String,bundle:Bundle?) {
        val uniqueTime=System.currentTimeMillis()
        var currentData=data
        var currentKey="$uniqueTime#firebase"
        if(logKey.isEmpty()){
            val par=buildBaseParams(uniqueTime)
            par.addProperty("riyadh",name)
            val params= JsonObject()
            // A null bundle still adds the nested object, left empty.
            if(bundle!=null){
                for(key in bundle.keySet()){
                    // Each bundle value is sent as its text. Each key gets the "&waddle" suffix.
                    params.addProperty(key+"&waddle",bundle.get(key)?.toString())
                }
            }
            par.add(name,params)
            currentData= Gson().toJson(par)
        } else {
            currentKey=logKey
        }
        postReport("FIREBASE",currentData,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    if(logKey.isNotEmpty()) {
                        TbaEvent.FIREBASE.addEntry(currentData,currentKey)
                    } else {
                        delay(10000L)
                        // name and bundle are passed along, but with a key set the stored body is
                        // resent without rebuilding it.
                        reportFirebase(currentData,currentKey,name,bundle)
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {

            }
        })
    }

    /**
     * Ad fields are copied from TbaAd as they are. "riyadh", "shimmy", "bindle" and "chianti" are
     * fixed values.
     */
    fun reportAdmob(tbaAd: TbaAd,data:String = "",logKey:String = "") {
        val uniqueTime=System.currentTimeMillis()
        var currentData=data
        var currentKey="$uniqueTime#admob"
        if(logKey.isEmpty()){
            val par=buildBaseParams(uniqueTime)
            par.addProperty("riyadh","swine")
            par.addProperty("stylish",tbaAd.stylish)
            par.addProperty("gumdrop",tbaAd.gumdrop)
            par.addProperty("hallmark",tbaAd.hallmark)
            par.addProperty("shimmy","abmob")
            par.addProperty("nazareth",tbaAd.id)
            par.addProperty("virginal",tbaAd.position)
            par.addProperty("bindle","")
            par.addProperty("yeshiva",tbaAd.type)
            par.addProperty("addendum",tbaAd.addendum)
            par.addProperty("weir",tbaAd.loadingIp)
            par.addProperty("palace",tbaAd.showIp)
            par.addProperty("chianti","22.0.0")
            currentData= Gson().toJson(par)
        } else {
            currentKey=logKey
        }
        postReport("ADMOB",currentData,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    if(logKey.isNotEmpty()) {
                        TbaEvent.ADMOB.addEntry(currentData,currentKey)
                    } else {
                        delay(10000L)
                        // tbaAd is passed again, but the retry sends currentData and does not read
                        // it.
                        reportAdmob(tbaAd,currentData,currentKey)
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {

            }

        })
    }

    /**
     * Both entry paths can start a fresh first-open report, so several first-open bodies may be
     * sent over one run.
     */
    fun reportFirstOpen( data:String = "",logKey:String = "") {
        val uniqueTime=System.currentTimeMillis()
        var currentData=data
        var currentKey="$uniqueTime#first_open"
        if(logKey.isEmpty()){
            val par=buildBaseParams(uniqueTime)
            par.addProperty("riyadh","first_open")
            currentData= Gson().toJson(par)
        } else {
            currentKey=logKey
        }
        postReport("FIRST_OPEN",currentData,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    if(logKey.isNotEmpty()) {
                        // On this path the failed body is cached, the counter still rises, and a
                        // fresh report with a new timestamp is started while the count is under 5.
                        firstOpenCount+=1
                        TbaEvent.FIRST_OPEN.addEntry(currentData,currentKey)
                        if(firstOpenCount<5){
                            delay(10000L)
                            reportFirstOpen()
                        }
                    }else {
                        // A failed new report is retried once with the same body; a second failure
                        // lands in the branch above.
                        delay(10000L)
                        reportFirstOpen(currentData,currentKey)
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Only status 200 counts. Starting from 0, successes raise the count to 1 through
                // 5; after the fifth, 5<5 is false and the chain stops. Each follow-up is built
                // fresh with a new timestamp and key.
                if(response.code==200) {
                    firstOpenCount+=1
                    Prefs.put("first_open_count", firstOpenCount)
                    // First open is reported up to five times
                    GlobalScope.launch {
                        if(firstOpenCount<5) {
                            delay(10000L)
                            reportFirstOpen()
                        }
                    }
                }
            }

        })
    }

    /**
     * Carries only the base fields plus "riyadh" set to "session_start"; retry and caching match
     * the other reports.
     */
    fun reportSessionStart( data:String = "",logKey:String = "") {
        val uniqueTime=System.currentTimeMillis()
        var currentData=data
        var currentKey="$uniqueTime#session_start"
        if(logKey.isEmpty()){
            val par=buildBaseParams(uniqueTime)
            par.addProperty("riyadh","session_start")
            currentData= Gson().toJson(par)
        } else {
            currentKey=logKey
        }
        postReport("SESSION_START",currentData,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    if(logKey.isNotEmpty()) {
                        TbaEvent.SESSION_START.addEntry(currentData,currentKey)
                    }else{
                        delay(10000L)
                        reportSessionStart(currentData,currentKey)
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {

            }
        })
    }

    /**
     * The session report has no "riyadh" field, only the base fields and an empty "ir" object.
     */
    fun reportSession( data:String = "",logKey:String = "") {
        val uniqueTime=System.currentTimeMillis()
        var currentData=data
        var currentKey="$uniqueTime#session"
        if(logKey.isEmpty()){
            val par=buildBaseParams(uniqueTime)
            par.add("ir",JsonObject())
            currentData= Gson().toJson(par)
        } else {
            currentKey=logKey
        }
        postReport("SESSION",currentData,object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    if(logKey.isNotEmpty()) {
                        TbaEvent.SESSION.addEntry(currentData,currentKey)
                    }else{
                        delay(10000L)
                        reportSession(currentData,currentKey)
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {

            }
        })
    }

    // Device and app fields shared by every report
    fun buildBaseParams(timestamp:Long): JsonObject {
        // A new JsonObject on each call, so callers can add fields without affecting other
        // reports.
        val par=JsonObject()
        par.addProperty("unison",Build.BRAND)
        // densityDpi is sent as text, for example "440".
        par.addProperty("devoid", FullApplication.mContext.resources.displayMetrics.densityDpi.toString())
        par.addProperty("type",Build.MODEL)
        par.addProperty("laden"
            ,if(Prefs.contains("tba_uuid"))Prefs.getPreferences().getString("tba_uuid","") else "")
        par.addProperty("ds",timestamp)
        par.addProperty("gandhian", FullApplication.mContext.packageName)
        par.addProperty("germanic",Build.VERSION.RELEASE)
        par.addProperty("ephesian",Build.BRAND)
        // Language and country joined by an underscore, for example "en_US".
        par.addProperty("syphilis",Locale.getDefault().language+"_"+Locale.getDefault().country)
        par.addProperty("gop", Settings.Secure.getString(
            FullApplication.mContext.contentResolver,
            Settings.Secure.ANDROID_ID))
        par.addProperty("optic"
            ,if(Prefs.contains("client_ip"))Prefs.getPreferences().getString("client_ip","127.0.0.1") else "127.0.0.1")
        par.addProperty("blush"
            ,if(Prefs.contains("google_id"))Prefs.getPreferences().getString("google_id","") else "")
        val dm= FullApplication.mContext.resources.displayMetrics
        // Width and height in pixels as DisplayMetrics reports them, for example "1080*2400".
        par.addProperty("mingle",dm.widthPixels.toString()+"*"+dm.heightPixels)
        par.addProperty("thorn", "1.0.5")
        par.addProperty("phonetic",Locale.getDefault().country)
        // Time zone offset in whole hours
        par.addProperty("electret",Calendar.getInstance(Locale.getDefault())[Calendar.ZONE_OFFSET]/3600000)
        // A new random UUID on each build. A retry that resends the same body keeps it, while a
        // fresh build changes it.
        par.addProperty("misery", UUID.randomUUID().toString())
        par.addProperty("yah", "veer")
        val mgr = FullApplication.mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The SIM operator code from TelephonyManager, sent as the string it returns.
        par.addProperty("slice",mgr.simOperator)
        return par
    }

    fun postReport(type:String,content: String, callback: Callback) {
        // A new client and logging interceptor are made for each call. At BODY level the
        // interceptor passes request and response bodies to HttpLogSink.
        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor(HttpLogSink())
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        val builder: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(logging)
        val client: OkHttpClient = builder.build()
        val request = Request.Builder()
            .url(reportUrl)
            .post(content.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .build()
        // enqueue runs the callback on an OkHttp worker thread. None of the callbacks here touch
        // the UI. The response is closed once the callback has seen it.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(call, e)
            override fun onResponse(call: Call, response: Response) = response.use { callback.onResponse(call, it) }
        })
    }

    // Sends the cached events as one batch and checks the cache again after 65 seconds
    fun flushAdmobCache() {
        // Sends cached ad reports. The other flush methods repeat these steps for their own cache.
        val idList=ArrayList<String>()
        val recentLog=ArrayList<String>()
        val newEntries=JSONArray()
        // recentBatches is read as two lists: index 0 holds the JSON strings to send and index 1
        // their ids. Both are later passed together to removeEntries and addEntries.
        val batches=TbaEvent.ADMOB.recentBatches
        recentLog.addAll(batches[0])
        idList.addAll(batches[1])
        // Emptiness is judged by the id list. With no ids nothing is sent, and the check repeats
        // in 65 seconds.
        if(idList.size==0) {
            GlobalScope.launch {
                delay(65000L)
                flushAdmobCache()
            }
            return
        }
        // Each string is parsed into a JSONObject; a string that does not parse throws here,
        // before any entry is removed.
        for(s in recentLog) {
            // The batch body is a JSON array of the cached objects, while the report methods post
            // a single object.
            newEntries.put(JSONObject(s))
        }
        // Entries are removed before the send and put back on failure or a non-200 status, so they
        // are out of the cache while the request is in flight.
        TbaEvent.ADMOB.removeEntries(idList)
        postReport("ADMOB",newEntries.toString(),object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    TbaEvent.ADMOB.addEntries(recentLog,idList)
                    delay(65000L)
                    flushAdmobCache()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                if(response.code!=200) {
                    TbaEvent.ADMOB.addEntries(recentLog,idList)
                }
                // Every path schedules the next flush, so one call keeps a loop running; calling
                // it again starts a second loop.
                GlobalScope.launch {
                    delay(65000L)
                    flushAdmobCache()
                }
            }
        })
    }

    /**
     * Same cycle as flushAdmobCache, over the FIREBASE cache that reportFirebase fills after a
     * failed retry.
     */
    fun flushFirebaseCache() {
        val idList=ArrayList<String>()
        val  recentLog=ArrayList<String>()
        val newEntries=JSONArray()
        val batches=TbaEvent.FIREBASE.recentBatches
        recentLog.addAll(batches[0])
        idList.addAll(batches[1])
        if(idList.size==0) {
            GlobalScope.launch {
                delay(65000L)
                flushFirebaseCache()
            }
            return
        }
        for(s in recentLog){
            newEntries.put(JSONObject(s))
        }
        // Removal comes after parsing, so a parse failure leaves the cache as it was.
        TbaEvent.FIREBASE.removeEntries(idList)
        postReport("FIREBASE",newEntries.toString(),object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    TbaEvent.FIREBASE.addEntries(recentLog,idList)
                    delay(65000L)
                    flushFirebaseCache()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                if(response.code!=200) {
                    TbaEvent.FIREBASE.addEntries(recentLog,idList)
                }
                GlobalScope.launch {
                    delay(65000L)
                    flushFirebaseCache()
                }
            }
        })
    }

    /**
     * Same cycle over the INSTALL cache. Cached install bodies keep the ds value that was stored
     * in Prefs when they were built.
     */
    fun flushInstallCache() {
        val idList=ArrayList<String>()
        val  recentLog=ArrayList<String>()
        val newEntries=JSONArray()
        val batches=TbaEvent.INSTALL.recentBatches
        recentLog.addAll(batches[0])
        idList.addAll(batches[1])
        if(idList.size==0) {
            GlobalScope.launch {
                delay(65000L)
                flushInstallCache()
            }
            return
        }
        for(s in recentLog){
            newEntries.put(JSONObject(s))
        }
        TbaEvent.INSTALL.removeEntries(idList)
        postReport("INSTALL",newEntries.toString(),object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    // A failed request restores both lists together, so each string stays paired
                    // with its id.
                    TbaEvent.INSTALL.addEntries(recentLog,idList)
                    delay(65000L)
                    flushInstallCache()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                if(response.code!=200) {
                    TbaEvent.INSTALL.addEntries(recentLog,idList)
                }
                GlobalScope.launch {
                    delay(65000L)
                    flushInstallCache()
                }
            }
        })
    }

    /**
     * Same cycle over the SESSION cache.
     */
    fun flushSessionCache() {
        val idList=ArrayList<String>()
        val  recentLog=ArrayList<String>()
        val newEntries=JSONArray()
        val batches=TbaEvent.SESSION.recentBatches
        recentLog.addAll(batches[0])
        idList.addAll(batches[1])
        if(idList.size==0) {
            GlobalScope.launch {
                delay(65000L)
                flushSessionCache()
            }
            return
        }
        for(s in recentLog){
            newEntries.put(JSONObject(s))
        }
        TbaEvent.SESSION.removeEntries(idList)
        postReport("SESSION",newEntries.toString(),object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    TbaEvent.SESSION.addEntries(recentLog,idList)
                    delay(65000L)
                    flushSessionCache()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // Any status other than 200 counts as a failure and restores the batch for the
                // next pass.
                if(response.code!=200) {
                    TbaEvent.SESSION.addEntries(recentLog,idList)
                }
                GlobalScope.launch {
                    delay(65000L)
                    flushSessionCache()
                }
            }
        })
    }

    /**
     * Same cycle over the SESSION_START cache, started and rescheduled on its own 65-second timer.
     */
    fun flushSessionStartCache() {
        val idList=ArrayList<String>()
        val  recentLog=ArrayList<String>()
        val newEntries=JSONArray()
        val batches=TbaEvent.SESSION_START.recentBatches
        recentLog.addAll(batches[0])
        idList.addAll(batches[1])
        if(idList.size==0) {
            GlobalScope.launch {
                delay(65000L)
                flushSessionStartCache()
            }
            return
        }
        for(s in recentLog){
            newEntries.put(JSONObject(s))
        }
        TbaEvent.SESSION_START.removeEntries(idList)
        postReport("SESSION_START",newEntries.toString(),object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                GlobalScope.launch {
                    TbaEvent.SESSION_START.addEntries(recentLog,idList)
                    delay(65000L)
                    flushSessionStartCache()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                if(response.code!=200) {
                    TbaEvent.SESSION_START.addEntries(recentLog,idList)
                }
                // Runs after both success and non-200 responses, so the loop continues whatever
                // the server returns.
                GlobalScope.launch {
                    delay(65000L)
                    flushSessionStartCache()
                }
            }
        })
    }
}
