package com.dalratix.av.musiccastcontroller.activity

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.alexa.EndpointConfig
import app.analytics2.AnalyticsHelper
import artwork.AlbumArtCallback
import com.dalratix.av.musiccastcontroller.R
import app.device.ConnectionUtils
import app.nowplaying.RoomsFragment
import app.nowplaying.RoutineFragment
import app.parser.PayloadCipher
import app.reporting.LocationPrefs
import app.rooms.ShareImporter
import app.rooms.TunerScope
import app.search.AlertDialogFragment
import app.settings.DismissListener
import app.settings.Helpers
import app.tasks.ResultListener
import app.ui.AccountManageFragment
import app.ui.AlexaRegistrationDialogFragment
import app.ui.util.UiHelper
import org.json.JSONException
import org.json.JSONObject

// This excerpt of MainActivity covers handling of incoming intents: Alexa and CCS setup returns,
// account sign-in callbacks, debug settings from URLs, app links and the share import fallback.
// Members used here, declared in other parts:
//   fun rebootSelf()
class MainActivity : AppCompatActivity(), ResultListener, AlbumArtCallback, View.OnClickListener {

    var roomsFragment: RoomsFragment? = null
    var lastDeviceUdn: String? = null
    var retryCount2: Int = 0
    var isDeviceConnected: Boolean = false
    var favoriteRequested: Boolean = false
    var initialized = true
    var alexaSetupErrorReporter: AnalyticsHelper? = null
    var alexaSetupResultReporter: AnalyticsHelper? = null

    var isVolumeLocked: Boolean = false
    var isPlaybackPaused: Boolean = false

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }

        setIntent(intent)
        lastDeviceUdn = intent.getStringExtra("com.dalratix.av.musiccastcontroller.udn")
        retryCount2 = intent.getIntExtra("com.dalratix.av.musiccastcontroller.zone", 0)
        isDeviceConnected = intent.getBooleanExtra("com.dalratix.av.musiccastcontroller.mainview", false)
        favoriteRequested = intent.getBooleanExtra("com.dalratix.av.musiccastcontroller.favorite", false)

        LocationPrefs.checkMessage("onNewIntent $lastDeviceUdn")

        if (Intent.ACTION_VIEW == intent.action && intent.data != null) {

            if ("musiccast" == intent.data!!.scheme) {

                if ("ccssetup" == intent.data!!.authority) {
                    val strErrorCode = intent.data!!.getQueryParameter("error_code")
                    var errorCode = -1
                    var errorCategory = -1
                    if(strErrorCode != null) {
                        try {errorCode = strErrorCode.toInt()} catch (ex: Exception) {}
                        errorCategory = errorCode / 100
                    }
                    val accessToken = intent.data!!.getQueryParameter("access_token")
                    val refreshToken = intent.data!!.getQueryParameter("refresh_token")
                    val uidNumber = intent.data!!.getQueryParameter("uid_number")
                    val uid = intent.data!!.getQueryParameter("uid")

                    LocationPrefs.checkMessage("ccs Intent $errorCode , $uid , $uidNumber")

                    val fm = supportFragmentManager
                    if (errorCode == 0) {
                        val baseUrl = if(ConnectionUtils.isConnected(this)) EndpointConfig.getLoginUrl(this) else "https://api.vendor.example/v1/"

                        val sp = this.getSharedPreferences("alexa_setup.dat", Context.MODE_PRIVATE)
                        val editor = sp.edit()
                        editor.putString("alexa_token",accessToken)
                        editor.putLong("updated_time",System.currentTimeMillis())
                        if(refreshToken != null) {
                            val cipher = PayloadCipher()
                            val json = JSONObject()
                            json.put("refresh_token", refreshToken)
                            val encRT = cipher.encrypt(json.toString())
                            editor.putString("refresh_token", Base64.encodeToString(encRT, Base64.DEFAULT) )
                        }
                        editor.commit()

                        if (isVolumeLocked) {
                            isVolumeLocked = false
                            val rf = fm.findFragmentByTag("RoutineFragment") as RoutineFragment?
                            rf?.sendPresetScenes(accessToken, baseUrl)
                        } else if (isPlaybackPaused) {
                            isPlaybackPaused = false
                            val rf = fm.findFragmentByTag("RoutineFragment") as RoutineFragment?
                            rf?.pushCcsPresets(accessToken, baseUrl)
                        } else if (uid != null){
                            val args = Helpers.createPairBundle("access_token",accessToken,"uid_number",uidNumber)
                            args.putString("uid", uid)
                            val df = AlexaRegistrationDialogFragment()
                            df.arguments = args
                            df.show(fm, "AlexaRegistrationFragment")
                        }
                    } else {  // Error of Access Token retrieval
                        val df = AlertDialogFragment(this)
                        var errorDialogText = R.string.text_alexa_setup_error
                        df.setTitle(R.string.text_alexa_setup_error)
                        when (errorCategory) {
                            10 -> errorDialogText = R.string.text_alexa_setup_error_signin_again
                            20 -> errorDialogText = R.string.text_alexa_setup_error_enabling_skill
                            90 ->  errorDialogText = R.string.text_alexa_setup_error_abnormal
                        }
                        df.setMessage(StringBuilder().append(resources.getString(errorDialogText)).append("(-4")
                            .append(errorCode).append(")").toString())
                        df.setPositiveButton(R.string.text_ok, DismissListener(2))
                        df.show(supportFragmentManager, null)

                        val errorCodeWithSign = "-4$errorCode"
                        alexaSetupErrorReporter!!.recordConnectError(errorCodeWithSign, null)
                        alexaSetupResultReporter!!.logCloudSetupFailure(errorCodeWithSign)
                     }

                } else if("airable-lwa" == intent.data!!.authority) {
                    val code: String? = intent.data!!.getQueryParameter("state")
                    LocationPrefs.checkMessage("AIRABLE_LWA state=$code")
                    val afd = supportFragmentManager.findFragmentByTag("AccountManageFragment") as AccountManageFragment?
                    afd?.onAuthResult(code!!, null)

                } else if("qobuz-oauth" == intent.data!!.authority) {
                    val code: String? = intent.data!!.getQueryParameter("code_autorisation")
                    LocationPrefs.checkMessage("QOBUZ_CODE_AUTORISATION code received=${code != null}")
                    val afd = supportFragmentManager.findFragmentByTag("AccountManageFragment") as AccountManageFragment?
                    afd?.onAuthResult("authorized", code)
                } else if("debug" == intent.data?.authority){
                    val objAsBase64 = intent.data?.getQueryParameter("object")
                    LocationPrefs.checkMessage("URL_SCHEME_HOST_DEBUG object. $objAsBase64")
                    if(objAsBase64 != null) {
                        val objAsByteArray: ByteArray? = try { Base64.decode(objAsBase64, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
                        catch (e: IllegalArgumentException) {null}
                         if(objAsByteArray != null) {
                             val cipher = PayloadCipher()
                             val obj: String? = cipher.decryptToString(objAsByteArray)
                             if( cipher.decryptStatus == 0 && obj != null){
                                 LocationPrefs.checkMessage("URL_SCHEME_HOST_DEBUG= $obj")
                                 val json: JSONObject?
                                 try { json = JSONObject(obj) } catch (e: JSONException) { return }

                                 var cloud = false
                                 try { cloud = json.getBoolean("cloud") } catch(e: Exception)  {  }  // if "cloud" ket not exists, Error occurr

                                 var itemList = false
                                 try { itemList = json.getBoolean("model_list") } catch(e: Exception)  { }  // if "model_list" ket not exists, Error occurr

                                 try {
                                     val sp = this.getSharedPreferences("debug_development", Context.MODE_PRIVATE)
                                     val editor = sp.edit()
                                     editor.putBoolean("cloud", cloud)
                                     editor.putBoolean("model_list", itemList)
                                     editor.commit()
                                 } catch (e: JSONException) {}
                             }
                        }
                    }
                }
            } else if(("api.vendor.example" == intent.data!!.host
                    || "cdn1.vendor.example" == intent.data!!.host
                    || "cdn2.vendor.example" == intent.data!!.host
                    || "cdn3.vendor.example" == intent.data!!.host)
                      && "/applink" == intent.data!!.path) {

                val code = intent.data!!.getQueryParameter("code")  // null when access_denied
                val state = intent.data!!.getQueryParameter("state")
                val error = intent.data!!.getQueryParameter("error")
                val errorDesc = intent.data!!.getQueryParameter("error_description")
                LocationPrefs.checkMessage("AlexaAppToAppLink code received= ${code != null}")
                LocationPrefs.checkMessage("AlexaAppToAppLink state= $state")
                LocationPrefs.checkMessage("AlexaAppToAppLink error= $error")
                LocationPrefs.checkMessage("AlexaAppToAppLink error_desc= $errorDesc")

                val afd = supportFragmentManager.findFragmentByTag("AlexaRegistrationFragment") as AlexaRegistrationDialogFragment?
                if (afd != null) {
                    if(code != null) {
                        afd.progressView!!.visibility = View.VISIBLE
                        // Invoke CCS API
                        val client = afd.ccsClient!!
                        val token = afd.accessToken

                        val dataObject = JSONObject()
                        try {dataObject.put("amazon_code", code)} catch (e: JSONException) {}
                        var paramsJsonStr = dataObject.toString()
                        LocationPrefs.checkMessage("CCS enableAmazonSmartSkill")
                        val scope = TunerScope(
                            client,
                            client.serviceName + "skill/smart/enable",
                            paramsJsonStr,
                            49416
                        )
                        scope.name = token  //task name as access token for argument
                        scope.launch()
                        return
                    } else {
                        var message : Int
                        var error2UserMessage : Int
                        when (error) {
                            null -> {
                                message = R.string.text_access_error
                                error2UserMessage = 0 // show error only
                            }
                            "access_denied" -> {
                                // Reject
                                return
                            }
                            "unsupported_response_type" , "invalid_scope" -> {
                                message = R.string.text_a2a_invalid_request
                                error2UserMessage = 1
                            }
                            "server_error" -> {
                                message = R.string.text_a2a_server_error
                                error2UserMessage = 1
                            }
                            "temporarily_unavailable" -> {
                                message = R.string.text_a2a_temp_unavailable
                                error2UserMessage = 1
                            }
                            "invalid_request" , "unauthorized_client" -> {
                                message = R.string.text_a2a_invalid_request
                                error2UserMessage = 1
                            }
                            else -> {
                                // do nothing here
                                return

                            }
                        }
                        UiHelper.showViewSnackbarRes(afd.snackbarView, message, error2UserMessage)
                    }
                }

            } else {
                // Shared Media File
                val uri = intent.data!!
                if ("com.dalratix.av.musiccastcontroller" == uri.scheme) {
                    return
                }

                if (!initialized) {
                    rebootSelf()
                }
                ShareImporter(this).importShareData(intent)
            }
        }
    }
}
