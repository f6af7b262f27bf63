/*
 * Request body that carries only the WeChat unionId for signing in.
 */
package com.zallaria.fake.data.request

data class WechatLoginRequestBody(val unionId: String)
