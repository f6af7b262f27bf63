package com.zallaria.fake.data.convert

//创建话题
data class BriefTopic(
    val hotKey: String,//热词/话题id
    val hotWord: String//话题名称
)
