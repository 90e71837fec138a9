/*
 * Hosts the settings screen for an edge mask overlay drawn by EdgeService, and keeps its switches,
 * size fields and colour swatches in step with the values stored in EdgeConfig and with the
 * overlay and notification-listener permissions. Each switch goes through onCheckedChanged, which
 * checks the permissions a feature needs, reverts the switch when they are missing, stores the
 * result and often restarts the service. updateSwitches rebuilds every switch from stored values
 * and live permission state without firing those handlers; onResume calls it at once and again 500
 * ms later. An interstitial ad loads first, and only when it closes or fails does setupAds load
 * the banner and the Korean-only campaign card. A Firebase "ad" node feeds a separate image
 * banner.
 */
package kim.uno.s8

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import kim.uno.app.util.DimenUtil
import kim.uno.app.util.EdgeConfig
import kim.uno.app.util.EdgeToast
import kim.uno.app.util.PermissionHelper
import kim.uno.app.util.ScreenInsets
import kim.uno.app.util.ToastHelper
import kim.uno.app.util.ValueListener
import kim.uno.s8.widget.colorpicker.ColorPickerDialog
import kr.co.belvavan.lib.Belvavan
import kr.co.belvavan.lib.listener.OnCampaignEnableChangedListener
import kr.co.belvavan.lib.listener.OnCampaignEnableSyncListener

/**
 * The activity is the one listener for all the feature switches, so onCheckedChanged tells them
 * apart by comparing the button with each switch found by id.
 */
class MainActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Reverting a switch here with isChecked = false calls this method again with isChecked false.
     * That second pass stores false, so a refused request still ends up stored as disabled.
     */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Starts a settings screen. If no activity can handle the intent, an Exception such as
        // ActivityNotFoundException shows a long toast, while an Error is swallowed with no
        // message.
        fun launchSettings(intent : Intent) {
            try {
                this.startActivity(intent)
            } catch (e: Exception) {
                ToastHelper.showWithDuration(this, R.string.can_not_find_app_settings_page, Toast.LENGTH_LONG)
            } catch (e: Error) {
            }
        }

        when (button) {
            // On API 23 and up, overlay permission is granted only on a system screen, opened here
            // with request code 0. Below API 23 the permission is requested through the runtime
            // permission API, and that result comes back in onRequestPermissionsResult.
            findViewById<SwitchCompat>(R.id.switch_permission) -> {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this.startActivityForResult(Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), 0)
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW), 0)
                    }
                } catch (e: Exception) {
                    // If the overlay screen cannot be opened, the app's own details page in system
                    // settings is opened instead, through launchSettings.
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:$packageName")
                    launchSettings(intent)
                } catch (e: Error) {
                }
            }
            // Turning the mask off always stops the service and stores false. Turning it on needs
            // overlay permission: the flag must be stored before restartEdgeService, because the
            // service that restarts reads that flag.
            findViewById<SwitchCompat>(R.id.switch_enable) -> {
                if (!isChecked) {
                    this.stopService(Intent(this, EdgeService::class.java))
                    EdgeConfig.getInstance(this).put("enable", false)
                } else if (hasOverlayPermission()) {
                    EdgeConfig.getInstance(this).put("enable", true)
                    restartEdgeService()
                } else {
                    ToastHelper.show(this, R.string.required_permission_default)
                    findViewById<SwitchCompat>(R.id.switch_enable).isChecked = false
                }
            }
            // Wake-up on notification needs both the overlay permission and notification-listener
            // access. The stored value is read back from the switch, so a revert here stores
            // false.
            findViewById<SwitchCompat>(R.id.switch_custom_notification_wakeup_enable) -> {
                if (isChecked) {
                    if (hasOverlayPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_default)
                        findViewById<SwitchCompat>(R.id.switch_custom_notification_wakeup_enable).isChecked = false
                    } else if (!hasNotificationPermission()) {
                        ToastHelper.show(this, R.string.required_permission_notification)
                        findViewById<SwitchCompat>(R.id.switch_custom_notification_wakeup_enable).isChecked = false
                    }
                }

                EdgeConfig.getInstance(this).put("notification_wakeup", findViewById<SwitchCompat>(R.id.switch_custom_notification_wakeup_enable).isChecked)
            }
            // This switch only mirrors listener access, which the app cannot grant itself.
            // Checking it without access, or unchecking it, opens the system listener settings,
            // and onResume later resets the switch from the real permission state.
            findViewById<SwitchCompat>(R.id.switch_notification_permission) -> {
                if (isChecked) {
                    if (hasOverlayPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_default)
                        findViewById<SwitchCompat>(R.id.switch_notification_permission).isChecked = false
                    } else if (hasNotificationPermission().not()) {
                        launchSettings(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
                    }
                } else {
                    launchSettings(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
                }
            }
            // After storing, updateSwitches runs because the heads-up switch and the default for
            // edge lighting both depend on notification_enable.
            findViewById<SwitchCompat>(R.id.switch_notification_enable) -> {
                if (isChecked) {
                    if (hasOverlayPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_default)
                        findViewById<SwitchCompat>(R.id.switch_notification_enable).isChecked = false
                    } else if (hasNotificationPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_notification)
                        findViewById<SwitchCompat>(R.id.switch_notification_enable).isChecked = false
                    }
                }
                EdgeConfig.getInstance(this).put("notification_enable", findViewById<SwitchCompat>(R.id.switch_notification_enable).isChecked)
                updateSwitches()
                if (findViewById<SwitchCompat>(R.id.switch_notification_enable).isChecked) {
                    EdgeToast.with(this).setText(R.string.enable_custom_notification).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_launcher_circle, null)).setIconVisible(true).setCancelable(true).setDuration(4000).build().show()
                }
            }
            // Preventing heads-up notifications needs overlay permission, listener access and the
            // custom notification switch. It also needs the app's own notifications to be allowed,
            // which is checked only when the first three checks pass.
            findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable) -> {
                if (isChecked) {
                    if (!hasOverlayPermission()) {
                        ToastHelper.show(this, R.string.required_permission_default)
                        findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).isChecked = false
                    } else if (!hasNotificationPermission()) {
                        ToastHelper.show(this, R.string.required_permission_notification)
                        findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).isChecked = false
                    } else if (findViewById<SwitchCompat>(R.id.switch_notification_enable).isChecked) {
                        // If the app's notifications are blocked, the switch is reverted, which
                        // stores false through the re-entry, and a dialog appears. Its positive
                        // button stores true and opens the notification settings. updateSwitches
                        // then shows the switch as on only after notifications are allowed.
                        if (!PermissionHelper.areNotificationsAllowed(this)) {
                            findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).isChecked = false
                            AlertDialog.Builder(this)
                                    .setMessage(R.string.msg_need_allow_notifications)
                                    .setPositiveButton(R.string.msg_need_allow_notifications_positive, DialogInterface.OnClickListener { _, _ ->
                                        EdgeConfig.getInstance(this).put("headsup_notification_prevent_enable", true)
                                        PermissionHelper.openNotificationSettings(this)
                                    })
                                    .setNegativeButton(R.string.msg_need_allow_notifications_negative, null)
                                    .create().show()
                            // Returning here skips the final store below, so this pass does not
                            // overwrite what the dialog's positive button may later store.
                            return
                        }
                    } else {
                        ToastHelper.show(this, R.string.required_permission_custom_notification)
                        findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).isChecked = false
                    }
                }

                EdgeConfig.getInstance(this).put("headsup_notification_prevent_enable", findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).isChecked)
                if (findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).isChecked) {
                    EdgeToast.with(this).setText(R.string.enable_headsup_notification_prevent).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_launcher_circle, null)).setIconVisible(true).setCancelable(true).setDuration(4000).build().show()
                }
            }
            // Edge lighting needs both permissions. updateSwitches runs afterwards because the
            // mixed switch shows as on only while edge lighting is on.
            findViewById<SwitchCompat>(R.id.switch_edge_lighting) -> {
                if (isChecked) {
                    if (hasOverlayPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_default)
                        findViewById<SwitchCompat>(R.id.switch_edge_lighting).isChecked = false
                    } else if (hasNotificationPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_notification)
                        findViewById<SwitchCompat>(R.id.switch_edge_lighting).isChecked = false
                    }
                }
                EdgeConfig.getInstance(this).put("edge_lighting_enable", findViewById<SwitchCompat>(R.id.switch_edge_lighting).isChecked)
                updateSwitches()
                if (findViewById<SwitchCompat>(R.id.switch_edge_lighting).isChecked) {
                    EdgeToast.with(this).setText(R.string.enable_edge_lighting).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_launcher_circle, null)).setIconVisible(true).setCancelable(true).setDuration(4000).build().show()
                }
            }
            // Mixed edge lighting also needs the plain edge lighting switch to be on already. For
            // example, checking it while edge lighting is off shows a toast and stores false.
            findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed) -> {
                if (isChecked) {
                    if (hasOverlayPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_default)
                        findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed).isChecked = false
                    } else if (hasNotificationPermission().not()) {
                        ToastHelper.show(this, R.string.required_permission_notification)
                        findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed).isChecked = false
                    } else if (findViewById<SwitchCompat>(R.id.switch_edge_lighting).isChecked.not()) {
                        ToastHelper.show(this, R.string.required_permission_edge_lighting)
                        findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed).isChecked = false
                    }
                }
                EdgeConfig.getInstance(this).put("edge_lighting_mixed_enable", findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed).isChecked)
                if (findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed).isChecked) {
                    EdgeToast.with(this).setText(R.string.enable_edge_lighting_mixed).setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_launcher_circle, null)).setIconVisible(true).setCancelable(true).setDuration(4000).build().show()
                }
            }
        }
    }

    /**
     * Request code 0 comes from the requestPermissions call below API 23. The service is restarted
     * only if overlay drawing is now allowed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0 && hasOverlayPermission()) {
            this.restartEdgeService()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The header and content get top padding equal to the status bar height, and the parent
        // gets bottom padding equal to the navigation bar height, so the layout clears the system
        // bars.
        findViewById<RelativeLayout>(R.id.rl_header).setPadding(0, ScreenInsets.getStatusBarHeight(this).toInt(), 0, 0)
        findViewById<LinearLayout>(R.id.ll_content).setPadding(findViewById<LinearLayout>(R.id.ll_content).paddingLeft, ScreenInsets.getStatusBarHeight(this).toInt(), findViewById<LinearLayout>(R.id.ll_content).paddingRight, findViewById<LinearLayout>(R.id.ll_content).paddingBottom)

        findViewById<RelativeLayout>(R.id.rl_parent).setPadding(0, 0, 0, ScreenInsets.getNavigationBarHeight(this))


        // The overlay permission card is shown only on API 23 and up, where the permission needs a
        // separate grant.
        findViewById<CardView>(R.id.card_default_permission).visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.VISIBLE else View.GONE
        findViewById<SwitchCompat>(R.id.switch_permission).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.switch_enable).setOnCheckedChangeListener(this)
        // The stored size, or 10 by default, is filled in before the watcher is attached, so
        // filling the field does not restart the service.
        findViewById<EditText>(R.id.et_size).setText("" + EdgeConfig.getInstance(this).getInt("size", 10))
        findViewById<EditText>(R.id.et_size).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Every edit restarts the service, and restartEdgeService parses and checks the field
            // itself. Partial text that is not a number is ignored there, but the restart still
            // happens.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                this@MainActivity.restartEdgeService()
            }
        })


        findViewById<View>(R.id.v_color).setBackgroundColor(EdgeConfig.getInstance(this).getInt("color", Color.parseColor("#000000")))
        // The picker starts from the stored colour, not from the swatch. A chosen colour updates
        // the swatch, stores it and restarts the service so the mask redraws.
        findViewById<View>(R.id.v_color).setOnClickListener {
            val color = EdgeConfig.getInstance(this).getInt("color", Color.parseColor("#000000"))
            val dialog = ColorPickerDialog(this@MainActivity, color)
            dialog.setOnColorChangedListener(object : ColorPickerDialog.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    findViewById<View>(R.id.v_color).setBackgroundColor(color)
                    EdgeConfig.getInstance(this@MainActivity).put("color", color)
                    this@MainActivity.restartEdgeService()
                }
            })
            dialog.setAlphaSliderVisible(true)
            dialog.show()
        }

        // Notification-listener features exist only on API 18 and up, so the whole edge lighting
        // card and its listeners are set up only there, and hidden below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById<CardView>(R.id.card_edge_lighting).visibility = View.VISIBLE
            findViewById<SwitchCompat>(R.id.switch_notification_permission).setOnCheckedChangeListener(this)
            findViewById<SwitchCompat>(R.id.switch_notification_enable).setOnCheckedChangeListener(this)

            // On API 23 exactly, the heads-up option is not a switch. The row instead opens the
            // app selection screen, with its own description text.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                findViewById<LinearLayout>(R.id.ll_prevent_heads_up_notification).setOnClickListener {
                    startActivity(Intent(this@MainActivity, ForceAppSelectionActivity::class.java))
                }
                findViewById<TextView>(R.id.tv_prevent_heads_up_notification_desc).setText(R.string.prevent_heads_up_notification_desc_23_1)
                findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_prevent_heads_up_notification_desc).setText(R.string.prevent_heads_up_notification_desc)
                findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).visibility = View.VISIBLE
            }
            // The listener is attached even when the switch is hidden, so updateSwitches can still
            // set its state and the handler still applies if it is ever shown.
            findViewById<SwitchCompat>(R.id.switch_headsup_notification_prevent_enable).setOnCheckedChangeListener(this)
            findViewById<SwitchCompat>(R.id.switch_custom_notification_wakeup_enable).setOnCheckedChangeListener(this)
            val nBoxColor = EdgeConfig.getInstance(this).getInt("box_color", Color.parseColor("#FFFFFF"))
            findViewById<View>(R.id.v_notification_box_color).setBackgroundColor(nBoxColor)
            // The notification box and message colours are only stored, with no service restart,
            // unlike the mask and edge lighting colours.
            findViewById<View>(R.id.v_notification_box_color).setOnClickListener {
                val boxColor = EdgeConfig.getInstance(this).getInt("box_color", Color.parseColor("#FFFFFF"))
                val dialog = ColorPickerDialog(this@MainActivity, boxColor)
                dialog.setOnColorChangedListener(object : ColorPickerDialog.OnColorChangedListener {
                    override fun onColorChanged(color: Int) {
                        findViewById<View>(R.id.v_notification_box_color).setBackgroundColor(color)
                        EdgeConfig.getInstance(this@MainActivity).put("box_color", color)
                    }
                })
                dialog.setAlphaSliderVisible(true)
                dialog.show()
            }
            val nMessageColor = EdgeConfig.getInstance(this).getInt("message_color", Color.parseColor("#000000"))
            findViewById<View>(R.id.v_notification_message_color).setBackgroundColor(nMessageColor)
            findViewById<View>(R.id.v_notification_message_color).setOnClickListener {
                val messageColor = EdgeConfig.getInstance(this).getInt("message_color", Color.parseColor("#000000"))
                val dialog = ColorPickerDialog(this@MainActivity, messageColor)
                dialog.setOnColorChangedListener(object : ColorPickerDialog.OnColorChangedListener {
                    override fun onColorChanged(color: Int) {
                        findViewById<View>(R.id.v_notification_message_color).setBackgroundColor(color)
                        EdgeConfig.getInstance(this@MainActivity).put("message_color", color)
                    }
                })
                dialog.setAlphaSliderVisible(true)
                dialog.show()
            }

            findViewById<SwitchCompat>(R.id.switch_edge_lighting).setOnCheckedChangeListener(this)
            findViewById<SwitchCompat>(R.id.switch_edge_lighting_mixed).setOnCheckedChangeListener(this)
            val edgeLightingColor = EdgeConfig.getInstance(this).getInt("edge_lighting_color", Color.parseColor("#E91E63"))
            findViewById<View>(R.id.v_edge_lighting).setBackgroundColor(edgeLightingColor)
            // Edge lighting colours default to the pink and purple shown here and restart the
            // service when they change, so the running overlay picks them up.
            findViewById<View>(R.id.v_edge_lighting).setOnClickListener {
                val edgeLightingColor = EdgeConfig.getInstance(this).getInt("edge_lighting_color", Color.parseColor("#E91E63"))
                val dialog = ColorPickerDialog(this@MainActivity, edgeLightingColor)
                dialog.setOnColorChangedListener(object : ColorPickerDialog.OnColorChangedListener {
                    override fun onColorChanged(color: Int) {
                        findViewById<View>(R.id.v_edge_lighting).setBackgroundColor(color)
                        EdgeConfig.getInstance(this@MainActivity).put("edge_lighting_color", color)
                        this@MainActivity.restartEdgeService()
                    }
                })
                dialog.setAlphaSliderVisible(true)
                dialog.show()
            }

            val edgeLightingMixedColor = EdgeConfig.getInstance(this).getInt("edge_lighting_mixed_color", Color.parseColor("#9C27B0"))
            findViewById<View>(R.id.v_edge_lighting_mixed).setBackgroundColor(edgeLightingMixedColor)
            findViewById<View>(R.id.v_edge_lighting_mixed).setOnClickListener {
                val edgeLightingMixedColor = EdgeConfig.getInstance(this).getInt("edge_lighting_mixed_color", Color.parseColor("#9C27B0"))
                val dialog = ColorPickerDialog(this@MainActivity, edgeLightingMixedColor)
                dialog.setOnColorChangedListener(object : ColorPickerDialog.OnColorChangedListener {
                    override fun onColorChanged(color: Int) {
                        findViewById<View>(R.id.v_edge_lighting_mixed).setBackgroundColor(color)
                        EdgeConfig.getInstance(this@MainActivity).put("edge_lighting_mixed_color", color)
                        this@MainActivity.restartEdgeService()
                    }
                })
                dialog.setAlphaSliderVisible(true)
                dialog.show()
            }
            findViewById<EditText>(R.id.et_edge_lighting_size).setText("" + EdgeConfig.getInstance(this).getInt("edge_lighting_size", 3))
            findViewById<EditText>(R.id.et_edge_lighting_size).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                }

                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }

                // The value is stored only when it is 20 or less. For example, typing 25 shows the
                // limit toast and keeps the old value. Text that is not a number, including an
                // empty field, is ignored. This field never restarts the service.
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    try {
                        val number = Integer.parseInt(findViewById<EditText>(R.id.et_edge_lighting_size).text.toString())
                        if (number <= 20) {
                            EdgeConfig.getInstance(this@MainActivity).put("edge_lighting_size", number)
                        } else {
                            ToastHelper.show(this@MainActivity, R.string.edge_lighting_size_limit)
                        }
                    } catch (e: Throwable) {
                    }
                }
            })

            // The app selection screen opens only when both permissions are held, and each missing
            // permission has its own toast.
            findViewById<LinearLayout>(R.id.ll_force_app_selection).setOnClickListener {
                if (!hasOverlayPermission()) {
                    ToastHelper.show(this, R.string.required_permission_default)
                } else if (!hasNotificationPermission()) {
                    ToastHelper.show(this, R.string.required_permission_notification)
                } else {
                    startActivity(Intent(this@MainActivity, ForceAppSelectionActivity::class.java))
                }
            }
        } else {
            findViewById<CardView>(R.id.card_edge_lighting).visibility = View.GONE
        }


        // The interstitial is created and loaded here. Its listener decides when setupAds runs, so
        // the banner and the campaign card wait for the interstitial to show, fail, or load
        // without being ready.
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
        interstitialAd = InterstitialAd(this)
        interstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                // Closing the interstitial goes on to the normal screen setup.
                setupAds()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                setupAds()
            }

            // The interstitial is shown as soon as it loads. If it is not ready despite the
            // callback, setup goes ahead without it.
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (interstitialAd?.isLoaded == true) {
                    interstitialAd?.show()
                } else {
                    setupAds()
                }
            }
        }
        interstitialAd?.loadAd(AdRequest.Builder().build())



        // The listener on the "ad" node stays attached, so every change to the node runs this
        // again. The node needs string "url" and "image" children, and any other outcome hides the
        // banner card.
        FirebaseDatabase.getInstance().getReference("ad").addValueEventListener(object : ValueListener() {
            override fun onResult(snapshot: DataSnapshot?, error: DatabaseError?) {
                if (error == null && snapshot != null) {
                    try {
                        // A missing child makes the cast to String throw. The catch below swallows
                        // that, and the code falls through to hide the card.
                        val url = snapshot.child("url").getValue() as String
                        val imageUrl = snapshot.child("image").getValue() as String
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl)) {
                            // The image width is the screen width minus the card's side margins
                            // and the side paddings of the card and its two containers. For
                            // example, a 1080 px screen with 16 px margins on each side and no
                            // padding gives 1048 px.
                            val adWidth = DimenUtil.getScreenWidth(this@MainActivity) - (findViewById<CardView>(R.id.card_top_banner).layoutParams as ViewGroup.MarginLayoutParams).leftMargin - (findViewById<CardView>(R.id.card_top_banner).layoutParams as ViewGroup.MarginLayoutParams).rightMargin - (findViewById<CardView>(R.id.card_top_banner).paddingLeft + findViewById<CardView>(R.id.card_top_banner).paddingRight) - (findViewById<LinearLayout>(R.id.ll_top_banner_container).paddingLeft + findViewById<LinearLayout>(R.id.ll_top_banner_container).paddingRight) - (findViewById<LinearLayout>(R.id.ll_top_banner_image_container).paddingLeft + findViewById<LinearLayout>(R.id.ll_top_banner_image_container).paddingRight)
                            findViewById<ImageView>(R.id.iv_affiliate_ad).setOnClickListener {
                                try {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                } catch (throwable: Throwable) {
                                }
                            }
                            findViewById<ImageView>(R.id.iv_affiliate_ad).layoutParams.width = adWidth
                            // The height is two ninths of the width, a 9:2 banner. For example, a
                            // width of 1048 gives 232 after truncating 232.9.
                            findViewById<ImageView>(R.id.iv_affiliate_ad).layoutParams.height = (adWidth * (2f / 9f)).toInt()

                            // The card's visibility follows the image load: hidden if the load
                            // fails, shown once the image is ready. Returning false lets Glide go
                            // on with its default handling and set the drawable into the view.
                            Glide.with(this@MainActivity).load(imageUrl).listener(object : RequestListener<String, GlideDrawable> {
                                override fun onException(exception: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                                    findViewById<CardView>(R.id.card_top_banner).visibility = View.GONE
                                    return false
                                }

                                override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                                    findViewById<CardView>(R.id.card_top_banner).visibility = View.VISIBLE
                                    return false
                                }
                            }).into(findViewById<ImageView>(R.id.iv_affiliate_ad))
                            // Returning skips the hide below, which runs only when a value is
                            // empty or missing or the setup threw.
                            return
                        }
                    } catch (e: Exception) {
                    }
                    findViewById<CardView>(R.id.card_top_banner).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Set in onCreate and read by its own ad listener, so it is non-null whenever a callback runs.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * Called from ad callbacks, so the work is posted to the UI thread. It hides the progress
     * overlay, loads the banner, and on Korean locales shows the campaign card and starts the
     * Belvavan library.
     */
    fun setupAds() {
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            findViewById<com.google.android.gms.ads.AdView>(R.id.ad_banner).loadAd(AdRequest.Builder().build())

            // The campaign card is shown only when isKoreanLocale returns true, and hidden
            // otherwise.
            if (isKoreanLocale()) {
                findViewById<CardView>(R.id.card_belvavan).visibility = View.VISIBLE
                // The init callback mirrors the campaign's enabled state onto its switch.
                Belvavan.init(this, true, object : OnCampaignEnableChangedListener() {
                    override fun onEnableChanged(isEnable: Boolean) {
                        super.onEnableChanged(isEnable)
                        findViewById<SwitchCompat>(R.id.switch_belvavan_enable).isChecked = isEnable
                    }
                })


                // Belvavan 소개 팝업
                if (!Belvavan.isIntroPopupShown(this)) {

                    // The intro popup is shown only until the library reports it has been shown
                    // once.
                    Belvavan.createIntroPopupBuilder(this)
                            .setTitle("새로운 기능")
                            .setSubTitle("알림바가 추가되었습니다!")
                            .setMessage("'EDGE MASK' 한국 사용자에게\n실시간 콘텐츠를 제공합니다.\n\n(초기화면 맨 밑에 설정 버튼이 있습니다)")
                            .show()
                }
            } else {
                findViewById<CardView>(R.id.card_belvavan).visibility = View.GONE
            }
        }
    }

    private var dialog: Dialog? = null

    override fun onDestroy() {
        // The banner view is destroyed before the activity is torn down, following the ad view
        // lifecycle, just as onPause and onResume pause and resume it.
        findViewById<AdView>(R.id.ad_banner).destroy()
        EdgeToast.with(this)
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        findViewById<AdView>(R.id.ad_banner).pause()
        super.onPause()
    }

    override fun onResume() {
        // Each time the screen returns, for example from a settings page, the switches are rebuilt
        // from live permission state and the service restarts if overlay drawing is allowed.
        super.onResume()
        findViewById<AdView>(R.id.ad_banner).resume()
        updateSwitches()
        if (hasOverlayPermission()) {
            restartEdgeService()
        }

        // The same refresh runs again 500 ms later, unless the activity is finishing. It uses a
        // Handler on the main thread, so the permission state is read a second time.
        Handler().postDelayed({
            if (!this@MainActivity.isFinishing()) {
                updateSwitches()
                if (hasOverlayPermission()) {
                    restartEdgeService()
                }
            }
        }, 500)

        syncBelvavanEnable()
    }

    /**
     * Syncs the campaign flag with the library. Only after the switch shows the synced value is a
     * listener attached, so showing that value does not send it back to the library.
     */
    fun syncBelvavanEnable() {
        // Belvavan 설정 동기화
        Belvavan.syncCampaignEnable(this, object : OnCampaignEnableSyncListener() {
            override fun onEnableChanged(isEnable: Boolean) {
                super.onEnableChanged(isEnable)
                findViewById<SwitchCompat>(R.id.switch_belvavan_enable).isChecked = isEnable
                findViewById<SwitchCompat>(R.id.switch_belvavan_enable).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                        // User toggles are sent to the library, and the switch is then set to
                        // whatever state the library reports back.
                        Belvavan.setCampaignEnable(this@MainActivity, isChecked, object : OnCampaignEnableChangedListener() {
                            override fun onEnableChanged(isEnable: Boolean) {
                                super.onEnableChanged(isEnable)
                                findViewById<SwitchCompat>(R.id.switch_belvavan_enable).isChecked = isEnable
                            }
                        })
                    }
                })

            }
        })
    }

    /**
     * Detaching the listener while setting the state keeps onCheckedChanged from reacting, which
     * would otherwise store values or open settings screens. The activity is then attached again
     * as the listener.
     */
    fun setSwitchCheckedSilently(switchCompat: SwitchCompat, checked: Boolean) {
        switchCompat.setOnCheckedChangeListener(null)
        switchCompat.isChecked = checked
        switchCompat.setOnCheckedChangeListener(this)
    }

    /**
     * Each switch shows on only when the permissions its feature needs are held and its stored
     * flag is on. Stored flags are never changed here.
     */
    fun updateSwitches() {

        val hasDefaultPermission = hasOverlayPermission()
        val hasNotificationPermission = hasNotificationPermission()
        val enable = EdgeConfig.getInstance(this).isEnabled("enable")
        // Some defaults follow other values. notification_enable defaults to having listener
        // access, and edge_lighting_enable defaults to notification_enable. For example, a fresh
        // install with listener access shows custom notification, edge lighting and wake-up all
        // on, and the mixed option off.
        val notificationEnable = EdgeConfig.getInstance(this).getBoolean("notification_enable", hasNotificationPermission)
        val headsupNotificationPreventEnable = EdgeConfig.getInstance(this).getBoolean("headsup_notification_prevent_enable", true)
        val edgeLightingEnable = EdgeConfig.getInstance(this).getBoolean("edge_lighting_enable", notificationEnable)
        val edgeLightingMixedEnable = EdgeConfig.getInstance(this).getBoolean("edge_lighting_mixed_enable", false)
        val notificationWakeupEnable = EdgeConfig.getInstance(this).getBoolean("notification_wakeup", hasNotificationPermission)
        val notificationsAllowed = PermissionHelper.areNotificationsAllowed(this)

        setSwitchCheckedSilently(findViewById(R.id.switch_permission), hasDefaultPermission)
        setSwitchCheckedSilently(findViewById(R.id.switch_enable), hasDefaultPermission && enable)

        setSwitchCheckedSilently(findViewById(R.id.switch_notification_permission), hasDefaultPermission && hasNotificationPermission)
        setSwitchCheckedSilently(findViewById(R.id.switch_notification_enable), hasDefaultPermission && hasNotificationPermission && notificationEnable)
        // The heads-up switch also needs the app's own notifications to be allowed, matching the
        // check in onCheckedChanged.
        setSwitchCheckedSilently(findViewById(R.id.switch_headsup_notification_prevent_enable), hasDefaultPermission && hasNotificationPermission && notificationEnable && notificationsAllowed && headsupNotificationPreventEnable)
        setSwitchCheckedSilently(findViewById(R.id.switch_edge_lighting), hasDefaultPermission && hasNotificationPermission && edgeLightingEnable)
        setSwitchCheckedSilently(findViewById(R.id.switch_edge_lighting_mixed), hasDefaultPermission && hasNotificationPermission && edgeLightingEnable && edgeLightingMixedEnable)
        setSwitchCheckedSilently(findViewById(R.id.switch_custom_notification_wakeup_enable), hasDefaultPermission && hasNotificationPermission && notificationWakeupEnable)


        // The animation-duration row appears only when developer options are on, read from the
        // development_settings_enabled setting where 1 means on. Otherwise the row is hidden and
        // the method returns before reading the animator scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                val developmentSettingsEnabled = Settings.Secure.getInt(this.contentResolver, "development_settings_enabled", 0)
                if (developmentSettingsEnabled != 1) {
                    findViewById<LinearLayout>(R.id.ll_check_your_system_animation_duration).visibility = View.GONE
                    return
                }
                findViewById<LinearLayout>(R.id.ll_check_your_system_animation_duration).visibility = View.VISIBLE
                // Tapping the row opens the developer settings screen, and a failure to open it
                // shows a general error toast.
                findViewById<LinearLayout>(R.id.ll_check_your_system_animation_duration).setOnClickListener {
                    try {
                        startActivityForResult(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0)
                    } catch (e: Exception) {
                        ToastHelper.show(this, R.string.msg_global_error)
                    }
                }
            } catch (e: Exception) {
                ToastHelper.show(this, R.string.msg_global_error)
                return
            }
            try {
                // The current animator duration scale is shown with an "x" prefix, for example
                // "x1.0" when the setting is missing and the default of 1 is used.
                val scale = Settings.Global.getFloat(this.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
                findViewById<TextView>(R.id.tv_animator_speed).setText("x" + scale)
            } catch (exception: Throwable) {
            }
        }
    }

    /**
     * Parses the mask size field and stores it only when it is 100 or less. For example, 150 shows
     * the limit toast and keeps the stored size, and text that is not a number is ignored. The
     * service is then stopped and started again in every case, so it rereads the config.
     */
    fun restartEdgeService() {
        try {
            val width = Integer.parseInt(findViewById<EditText>(R.id.et_size).text.toString())
            if (width <= 100) {
                EdgeConfig.getInstance(this).put("size", width)
            } else {
                ToastHelper.show(this, R.string.mask_size_limit)
            }
        } catch (e: Throwable) {
        }

        this.stopService(Intent(this, EdgeService::class.java))
        this.startService(Intent(this, EdgeService::class.java))
    }

    /**
     * Both permission checks are live queries through PermissionHelper and are never cached, so
     * each call sees the current grant.
     */
    fun hasOverlayPermission(): Boolean {
        return PermissionHelper.canDrawOverlays(this)
    }

    fun hasNotificationPermission(): Boolean {
        return PermissionHelper.hasNotificationListenerAccess(this)
    }

    /**
     * Reads the language of the first configured locale. API 24 and up use the locale list, and
     * older versions use the single locale field. It returns true for "ko" or "kr" in any case,
     * and false if reading the configuration throws.
     */
    fun isKoreanLocale(): Boolean {
        try {
            val lang: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = this.getResources().getConfiguration().locales.get(0).language
            } else {
                lang = this.getResources().getConfiguration().locale.language
            }
            val lang2 = lang.lowercase()
            return lang2.equals("ko", true) || lang2.equals("kr", true)
        } catch (e: Exception) {
            return false
        }
    }
}
