package com.zallaria.fake.data.request

/**
 * 获取图文动态列表
 */
data class MomentRequestBody(val id: Long, val pageSize: Int, val pageNum: Int = 1)
