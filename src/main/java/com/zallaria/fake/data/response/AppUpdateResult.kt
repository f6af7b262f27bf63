/*
 * Holds an app update response: a nested update-info record plus an integer upgrade flag.
 */
package com.zallaria.fake.data.response

data class AppUpdateResult(
    val data: AppUpdateInfo,
    val isUpgrade: Int
) {
    data class AppUpdateInfo(
        val upgradeMsg: String,
        val downUrl: String,
        val isForce: Int,
        val version: String
    )
}
