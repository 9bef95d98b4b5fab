/*
 * Shared constants: ad slot ids (the interstitial one is read by the ad helper), an ads flag,
 * request codes for scan and overlay-permission results, and device online or offline state
 * values.
 */
package cn.veldera.ctrl.utils

const val GDT_APPID="YOUR_GDT_APP_ID"
const val SPLASH_POS_ID="YOUR_SPLASH_POS_ID"
const val INTERSTITIAL_POS_ID="YOUR_INTERSTITIAL_POS_ID"
const val SEARCH_POS_ID="YOUR_SEARCH_POS_ID"
const val REMOTE_POS_ID="YOUR_REMOTE_POS_ID"
const val INPUT_POS_ID="YOUR_INPUT_POS_ID"
const val SKILL_POS_ID="YOUR_SKILL_POS_ID"
const val HOME_POS_ID="YOUR_HOME_POS_ID"
const val MIRROR_POS_ID="YOUR_MIRROR_POS_ID"


const val IsHasAd=true

/**
 * The two request codes differ so that result callbacks can tell a scan result from an
 * overlay-permission result.
 */
const val REQUEST_CODE_SCAN_ONE = 894613

const val REQUEST_ALERTWINDOW_PERMISSION_CODE = 894614

const val DEVICE_STATE_OFFLINE=0
const val DEVICE_STATE_ONLINE=1
